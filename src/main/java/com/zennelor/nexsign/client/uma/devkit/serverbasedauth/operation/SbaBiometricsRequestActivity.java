package com.zennelor.nexsign.client.uma.devkit.serverbasedauth.operation;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;

import com.zennelor.nexsign.client.templatemanager.operation.TemplateInfoManager;
import com.zennelor.nexsign.client.uaf.R;
import com.zennelor.nexsign.client.uma.devkit.messages.serverbasedauth.UmaSbaParameters;
import com.zennelor.nexsign.client.uma.devkit.util.UAFAuthenticatorChecker;
import com.zennelor.nexsign.client.uma.sdk.util.CryptoUtil;

/**
 * The type Sba biometrics request activity.
 */
public class SbaBiometricsRequestActivity extends Activity {

    public String bioType = null;

    /**
     * Read in startBiometricsRequest and used again in onActivityResult to decide whether to roll
     * back a registration.
     */
    public String operationType = null;

    /**
     * Kept from startBiometricsRequest so onActivityResult can delete the info of a failed
     * registration.
     */
    public String templateId;

    /**
     * Start biometrics request.
     */
    public final void startBiometricsRequest() {
        bioType = getIntent().getStringExtra("SBA_BIO_TYPE");
        operationType = getIntent().getStringExtra("SBA_USR_OP_TYPE");
        UmaSbaParameters parameters = (UmaSbaParameters) getIntent().getSerializableExtra("SBA_PARAMETERS");

        Intent intent = null;

        // Without both type extras nothing is launched and the caller gets RESULT_CANCELED inside
        // the status extra.
        if (bioType == null || operationType == null) {
            finishWithStatus(Activity.RESULT_CANCELED);
            return;
        }

        // Only the three sba- bio types go on. Any other value finishes as cancelled at the
        // default branch.
        switch (bioType) {
            case "sba-face":
            case "sba-face-voice":
            case "sba-voice":
                // With tenant "t", app "a", client "c", user "u1" and type "sba-face", appId is
                // "SBAtac" and userName is "SBAu1sba-face". Every operation builds them the same
                // way, so authentication finds the template stored by registration.
                String appId = "SBA" + parameters.getTenant() + parameters.getApp() + parameters.getClientId();
                String userName = "SBA" + parameters.getUserId() + bioType;

                intent = new Intent();
                intent.setComponent(new ComponentName(this, "com.zennelor.nexsign.client.biometricsmanager.OperationManager"));

                // The SHA-256 digest of userName is 32 bytes, encoded as 44 URL-safe Base64
                // characters.
                String hashedUserNameForSBA = Base64.encodeToString(
                        CryptoUtil.getSHA256Bytes(this, userName), Base64.URL_SAFE);

                switch (operationType) {
                    case "SBA_OP_USER_REG":
                        // Inserts the template record first so its new id can go into the enroll
                        // URI.
                        templateId = TemplateInfoManager.insertTemplateInfo(this, appId, userName,
                                Integer.parseInt(UAFAuthenticatorChecker.convertUserVerificationIntoNumericString(bioType)));
                        intent.setData(Uri.parse("fido://fidomanagerlib?" +
                                "method=" + "enroll_for_register" + "&" +
                                "type=" + UAFAuthenticatorChecker.getBiometricsType(bioType) + "&" +
                                "vendor=" + "sensory" + "&" +
                                "id=" + templateId + "&" +
                                "appId=" + appId + "&" +
                                "base64encodedHashedUserNameForSBA=" + hashedUserNameForSBA));
                        break;
                    case "SBA_OP_USER_AUTH":
                    case "SBA_OP_USER_DEREG":
                        // Authentication and deregistration both look up the existing template id
                        // and ask for verification.
                        templateId = TemplateInfoManager.getTemplateIdOnlyForSBA(this, appId, userName);
                        intent.setData(Uri.parse("fido://fidomanagerlib?" +
                                "method=" + "verify_for_authenticate" + "&" +
                                "type=" + UAFAuthenticatorChecker.getBiometricsType(bioType) + "&" +
                                "vendor=" + "sensory" + "&" +
                                "id=" + templateId + "&" +
                                "appId=" + appId + "&" +
                                "base64encodedHashedUserNameForSBA=" + hashedUserNameForSBA));
                        break;
                    default:
                        // Any other operation type deletes the stored template
                        templateId = TemplateInfoManager.getTemplateIdOnlyForSBA(this, appId, userName);
                        // Unlike the other two URIs, the delete URI carries no vendor parameter.
                        intent.setData(Uri.parse("fido://fidomanagerlib?" +
                                "method=" + "delete_template" + "&" +
                                "type=" + UAFAuthenticatorChecker.getBiometricsType(bioType) + "&" +
                                "appId=" + appId + "&" +
                                "id=" + templateId + "&" +
                                "base64encodedHashedUserNameForSBA=" + hashedUserNameForSBA));
                        break;
                }
                break;
            default:
                finishWithStatus(Activity.RESULT_CANCELED);
                return;
        }

        try {
            // The request code passed is 0, and onActivityResult does not check it. A
            // SecurityException when starting the component finishes as cancelled.
            startActivityForResult(intent, Activity.RESULT_CANCELED);
        } catch (SecurityException e) {
            finishWithStatus(Activity.RESULT_CANCELED);
        }

    }

    /**
     * Finish with status.
     *
     * @param result the result
     */
    public final void finishWithStatus(int result) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("SBA_STATUS_CODE", result);
        // The result code is always RESULT_OK. The outcome travels only in the extra.
        setResult(Activity.RESULT_OK, resultIntent);

        finish();
    }

    /**
     * Applies the application theme with a transparent background and no title bar.
     */
    public void applyTransparentTheme() {
        ApplicationInfo ai = getApplicationInfo();
        setTheme(ai.theme);
        getTheme().applyStyle(R.style.SdkBackgroundTransparent, true);

        // The framework requires requestWindowFeature before any content is set, so this runs from
        // onCreate before anything else. The zero transition arguments turn off the open
        // animation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For registration, a result other than 1 deletes the template info inserted before
        // launch. Other operations keep their records whatever the result.
        if (!(resultCode == 1)) {
            if (operationType.equals("SBA_OP_USER_REG")) {
                TemplateInfoManager.deleteTemplateInfo(this, templateId);
            }
        }
        // The biometrics manager's result code becomes the status extra unchanged.
        finishWithStatus(resultCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied first because startBiometricsRequest may finish the activity at
        // once.
        applyTransparentTheme();
        startBiometricsRequest();
    }
}
