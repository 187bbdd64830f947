package com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.common_secure_lib.util.CommonUtil;
import com.zennelor.nexsign.client.templatemanager.operation.TemplateInfoManager;
import com.zennelor.nexsign.client.uaf.authenticator.R;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.androiddevice.AndroidDvcAuthenticatorActivity;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.androidfingerprint.AndroidFingerprintAbstractAuthenticatorActivity;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.biometricprompt.BiometricPromptAbstractAuthenticatorActivity;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.spassfingerprint.notsupportuid.FingerprintSpassNoUIdAuthenticatorActivity;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.spassfingerprint.supportuid.FingerprintSpassUIdAuthenticatorActivity;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagNexsignErrorCode;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagNexsignErrorCodeResponse;

import java.util.ArrayList;
import java.util.List;

public class FidoManagerConnectorActivity extends Activity {
    private static final String TAG = FidoManagerConnectorActivity.class.getSimpleName();

    /**
     * Request fields copied from the launching intent in onCreate and read again in
     * onActivityResult; getStringExtra replaces the "" start value with null when an extra is
     * absent.
     */
    String method = "";
    String type = "";
    String vendor = "";
    String id = "";
    String appId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before anything else touches the window, because requestWindowFeature must come
        // before any content is added.
        setThemeConfig();
        method = getIntent().getStringExtra("method");
        type = getIntent().getStringExtra("type");
        vendor = getIntent().getStringExtra("vendor");
        id = getIntent().getStringExtra("id");
        appId = getIntent().getStringExtra("appId");
        String userName = getIntent().getStringExtra("userName");

        if(type != null && (type.equals("face") || type.equals("voice") || type.equals("faceandvoice") || type.equals("tisr") || type.equals("facesait"))) {
            Intent intent = new Intent();
            // The ComponentName takes this app's package, so the target is resolved by class name
            // inside the same package.
            intent.setComponent(new ComponentName(this, "com.zennelor.nexsign.client.biometricsmanager.OperationManager"));

            intent.setData(new Uri.Builder()
                    .scheme("fido")
                    .authority("fidomanagerlib")
                    .appendQueryParameter("method", method)
                    .appendQueryParameter("type", type)
                    .appendQueryParameter("vendor", vendor)
                    .appendQueryParameter("id", id)
                    .appendQueryParameter("appId", appId)
                    .appendQueryParameter("userName", userName)
                    .build());

            try {
                startActivityForResult(intent, 0);
                // Passing 0 for both animations hides the switch to the handler, so the connector
                // never visibly appears.
                overridePendingTransition(0, 0);
            } catch(SecurityException e) {
                // Ignored, as described above.
            }
        } else {
            Intent intent;
            String extraValue;
            // The key and value put at the end depend on the branch: the two fingerPrint types put
            // "method" with method, while the other three put method and id first and then "appId"
            // with appId.
            String extraKey = "method";

            if(type != null && type.equals("fingerPrint_UID")) {
                intent = new Intent(this, FingerprintSpassUIdAuthenticatorActivity.class);
                extraValue = method;
            } else if(type != null && type.equals("fingerPrint_NoUID")) {
                intent = new Intent(this, FingerprintSpassNoUIdAuthenticatorActivity.class);
                extraValue = method;
            } else {
                if(type != null && type.equals("android_fingerprint")) {
                    intent = new Intent(this, AndroidFingerprintAbstractAuthenticatorActivity.class);
                } else if(type != null && type.equals("biometricprompt")) {
                    intent = new Intent(this, BiometricPromptAbstractAuthenticatorActivity.class);
                } else if(type != null && type.equals("userchoice")) {
                    intent = new Intent(this, AndroidDvcAuthenticatorActivity.class);
                } else {
                    // Unsupported type
                    return;
                }

                intent.putExtra("method", method);
                intent.putExtra("id", id);
                extraValue = appId;
                extraKey = "appId";
            }

            intent.putExtra(extraKey, extraValue);
            startActivityForResult(intent, 0);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Takes the app's own theme and overlays a transparent background style, so only the handler's
     * UI is seen.
     */
    public void setThemeConfig() {
        int theme = getApplicationInfo().theme;
        setTheme(theme);
        getTheme().applyStyle(R.style.AuthBackgroundTransparent, true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays null when the handler returns no data; the list is read from "idList" but is sent
        // back under "uniqueIdList".
        List<String> uniqueIdList = null;
        if(data != null) {
            uniqueIdList = data.getStringArrayListExtra("idList");

            if(type.equals("android_fingerprint") || type.equals("biometricprompt")) {
                // Only a status of 1 on enroll_for_register, for these two types, stores the hash
                // pair.
                if(method.equals("enroll_for_register") && resultCode == 1) {
                    SecureStorage securePreferenceManager = SecureStorageManager.newSecureStorage(this);
                    // The key is the URL-safe Base64 of the SHA-256 of appId + id +
                    // "fingerprint-hash", so appId "a" with id "b" hashes the bytes of
                    // "abfingerprint-hash"; the value hashes the first returned ID the same way.
                    byte[] secure_key = Base64.encode(CommonUtil.getSha256HashedValue((appId + id + "fingerprint-hash").getBytes()), Base64.URL_SAFE);
                    byte[] secure_value = Base64.encode(CommonUtil.getSha256HashedValue(uniqueIdList.get(0).getBytes()), Base64.URL_SAFE);
                    securePreferenceManager.store(secure_key, secure_value);
                }
            }
        }

        // Any status other than 1 during enroll_for_register removes the template info stored
        // under id, whether or not data came back.
        if(resultCode != 1) {
            if(method.equals("enroll_for_register"))
                TemplateInfoManager.deleteTemplateInfo(this, id);
        }

        // The activity result is RESULT_OK in every case; the handler's own status travels in the
        // "statusCode" extra, along with its extended code.
        responseResult(RESULT_OK, resultCode, uniqueIdList);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the reply intent and calls finish, so control goes back to the caller as soon as the
     * reply is set.
     */
    private void responseResult(int result, int resultCode, List<String> uniqueIdList) {
        Intent intent = new Intent();
        intent.putExtra("statusCode", resultCode);
        if(uniqueIdList != null) intent.putStringArrayListExtra("uniqueIdList", (ArrayList)uniqueIdList);
        intent.putExtra("nexsignStatusCode", convertExtendedErrorCode(resultCode)); // Client extended error code

        setResult(result, intent);
        finish();
    }

    /**
     * Maps the handler status to an extended code and returns the encoded response bytes; for
     * example status 32 becomes 66309 and status 5 becomes 66320. Any unlisted status, including
     * the success value 1, falls to the default 65536.
     */
    private byte[] convertExtendedErrorCode(int resultCode) {
        TagNexsignErrorCode errorCode;

        switch(resultCode) {
            case 2:
                errorCode = new TagNexsignErrorCode(65539);
                break;
            case 0:
                errorCode = new TagNexsignErrorCode(65538);
                break;
            case 32:
                errorCode = new TagNexsignErrorCode(66309);
                break;
            case 35:
                errorCode = new TagNexsignErrorCode(66310);
                break;
            case 36:
                errorCode = new TagNexsignErrorCode(66311);
                break;
            case 37:
                errorCode = new TagNexsignErrorCode(66312);
                break;
            case 33:
                errorCode = new TagNexsignErrorCode(66313);
                break;
            case 5:
                errorCode = new TagNexsignErrorCode(66320);
                break;
            case 6:
                errorCode = new TagNexsignErrorCode(66321);
                break;
            case 7:
                errorCode = new TagNexsignErrorCode(65554);
                break;
            case 40:
                errorCode = new TagNexsignErrorCode(66322);
                break;
            case 41:
                errorCode = new TagNexsignErrorCode(66323);
                break;
            case 38:
                errorCode = new TagNexsignErrorCode(66324);
                break;
            case 39:
                errorCode = new TagNexsignErrorCode(66325);
                break;
            case 42:
                errorCode = new TagNexsignErrorCode(66326);
                break;
            case 43:
                errorCode = new TagNexsignErrorCode(66327);
                break;
            case 31:
                errorCode = new TagNexsignErrorCode(65664);
                break;
            case 4:
                errorCode = new TagNexsignErrorCode(66306);
                break;
            case 3:
                errorCode = new TagNexsignErrorCode(66308);
                break;
            case 34:
                errorCode = new TagNexsignErrorCode(65844);
                break;
            default:
                errorCode = new TagNexsignErrorCode(65536);
                break;
        }

        return TagNexsignErrorCodeResponse.newBuilder(errorCode).encode();
    }
}
