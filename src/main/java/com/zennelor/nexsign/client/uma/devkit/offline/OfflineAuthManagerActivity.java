/*
 * Runs one offline user verification and reports a status code to the caller. onCreate makes the
 * window transparent and title-less. startAuthentication then reads the request from the launching
 * intent, migrates template data if needed, resolves the template id, and either finishes at once
 * or starts an authenticator for a result. onActivityResult turns that child result into a status
 * and checks the fingerprint hash. It relies on the targetType and expectedHash that
 * startAuthentication set.
 */
package com.zennelor.nexsign.client.uma.devkit.offline;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.templatemanager.operation.TemplateInfoManager;
import com.zennelor.nexsign.client.templatemanager.operation.TemplateInfoMigrationHelper;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.androidfingerprint.AndroidFingerprintAbstractAuthenticatorActivity;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.pincode.PincodeAuthenticatorActivity;
import com.zennelor.nexsign.client.uma.devkit.R;
import com.zennelor.nexsign.client.uma.devkit.util.UAFAuthenticatorChecker;
import com.zennelor.nexsign.client.uma.sdk.util.CryptoUtil;

import java.util.List;

/**
 * <pre>
 *   Client 호환성 규격
 *      Offline 인증 수행
 * </pre>
 */
public final class OfflineAuthManagerActivity extends Activity {
    public String targetType = null;
    public String expectedHash = null;
    public boolean offlineOtpEnabled;

    /**
     * Always sets RESULT_OK, and the real outcome travels in the offlineStatusCode extra. That
     * extra is narrowed to a short, so a value outside the short range wraps.
     */
    public final void finishWithResult(int offlineStatusCode, List<String> ids) {
        Intent intent = new Intent();
        intent.putExtra("offlineStatusCode", (short) offlineStatusCode);
        setResult(RESULT_OK, intent);
        OfflineAuthManagerActivity.this.finish();
    }

    public final void startAuthentication() {
        Intent entryIntent = getIntent();
        targetType = entryIntent.getStringExtra("targetType");
        String uafKeyId = entryIntent.getStringExtra("keyId");
        String appId = entryIntent.getStringExtra("appId");
        expectedHash = entryIntent.getStringExtra("hash");
        offlineOtpEnabled = entryIntent.getBooleanExtra("isOfflineOtpEnabled", false);

        // Migration runs before the template id lookup and before the null check on the extras, so
        // it happens even when the request is rejected later.
        if (TemplateInfoMigrationHelper.shouldMigrateForSensory(SecureStorageManager.newSecureStorage(this)))
            TemplateInfoMigrationHelper.migrateToDBForSensory(this, SecureStorageManager.newSecureStorage(this));

        String templateId = TemplateInfoManager.getTemplateIdWithKeyId(this, appId, uafKeyId);

        // After fingerprint or PIN data is migrated, the key id itself becomes the template id,
        // replacing the value looked up above.
        if (TemplateInfoMigrationHelper.shouldMigrateForFingerprintOrPIN(templateId,
                UAFAuthenticatorChecker.convertOfflineAuthenticatorTypeToUserVerificationType(targetType))) {

            TemplateInfoMigrationHelper.migrateToDBForFingerprintOrPIN(this, appId, "",
                    UAFAuthenticatorChecker.convertOfflineAuthenticatorTypeToUserVerificationType(targetType), uafKeyId);
            templateId = uafKeyId;
        }

        // All three extras are required. If any is missing, the activity finishes with status 0
        // and no authenticator starts.
        if (targetType != null && uafKeyId != null && appId != null) {
            SecureStorageManager.StorageType storageType = SecureStorageManager.getLastInitedFIDOStorageType(this);
            Intent intent = null;

            switch (targetType) {
                case "offline-otp":
                    // OTP launches no authenticator and finishes at once with status 1.
                    finishWithResult(1, null);
                    return;
                case "offline-passcode":
                    // The SE storage branch also passes the key id as userName. Both branches then
                    // receive the same verification extras below.
                    if (storageType == SecureStorageManager.StorageType.SE) {
                        intent = new Intent(this, PincodeAuthenticatorActivity.class);
                        intent.putExtra("userName", uafKeyId);

                    } else {
                        intent = new Intent(this, com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.pincode.PincodeAuthenticatorActivity.class);
                    }

                    intent.putExtra("callingAppId", appId);
                    intent.putExtra("Id", templateId);
                    intent.putExtra("method", "verify_for_authenticate");
                    intent.putExtra("type", "pincode");

                    intent.putExtra("vendor", "samsung SDS");
                    break;

                case "offline-fingerprint":
                    if (storageType == SecureStorageManager.StorageType.SE) {
                        intent = new Intent(this, AndroidFingerprintAbstractAuthenticatorActivity.class);
                        intent.putExtra("userName", uafKeyId);

                    } else {
                        intent = new Intent(this, com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.androidfingerprint.AndroidFingerprintAbstractAuthenticatorActivity.class);
                    }

                    // Fingerprint uses the keys id and appId, where passcode uses Id and
                    // callingAppId, so each key must match what its authenticator reads.
                    intent.putExtra("method", "verify_for_authenticate");
                    intent.putExtra("id", templateId);
                    intent.putExtra("appId", appId);
                    break;

                case "offline-voice":
                case "offline-face":
                case "offline-face-voice":
                    String biometricsType = "";
                    String biometricsVendor = "";
                    biometricsType = UAFAuthenticatorChecker.getBiometricsType(targetType);
                    biometricsVendor = "sensory";
                    // Only face requests switch vendor when the separate face module is present.
                    // Voice and face-voice requests keep the default vendor.
                    if (targetType.equals("offline-face") && UAFAuthenticatorChecker.isExistSDSFaceBiometricsModule()) {
                        biometricsVendor = "facesait";
                    }
                    intent = new Intent();

                    intent.setComponent(new ComponentName(this, "com.zennelor.nexsign.client.biometricsmanager.OperationManager"));
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("fido://fidomanagerlib?");
                    stringBuilder.append("method=verify_for_authenticate");
                    stringBuilder.append("&type=" + biometricsType);
                    stringBuilder.append("&vendor=" + biometricsVendor);
                    stringBuilder.append("&id=" + templateId);
                    stringBuilder.append("&appId=" + appId);
                    intent.setData(Uri.parse(stringBuilder.toString()));
                    break;

                default:

                    finishWithResult(0, null);
                    return;
            }
            try {
                startActivityForResult(intent, 0);
            } catch (SecurityException se) {
                finishWithResult(0, null);
            }
        } else {
            finishWithResult(0, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For passcode, the child's statusCode extra replaces the Android result code, so the
        // passcode screen's own status is the one reported.
        if(targetType.equals("offline-passcode") && data != null && data.getExtras() != null)
            resultCode = (Integer) data.getExtras().get("statusCode");

        List<String> ids = null;
        if (data != null) {
            ids = data.getStringArrayListExtra("idList");

            if(targetType.equals("offline-fingerprint")) {
                // Hashes the first returned id with CryptoUtil and Base64-encodes it. With only
                // URL_SAFE set, Android Base64 keeps padding and adds a trailing line break, so
                // expectedHash must be in that exact form to match.
                String hash = (ids == null || ids.isEmpty()) ? null : Base64.encodeToString(CryptoUtil.getSha256AuthenticatorHash(ids.get(0).getBytes()), Base64.URL_SAFE);

                // reject when the enrolled template does not match the expected hash
                if(hash == null || expectedHash.equals("") || !hash.equals(expectedHash)) {
                    // A missing hash, an empty expected hash or a mismatch all force 44, whatever
                    // the fingerprint screen returned.
                    resultCode = 44;
                }
            }
         }
        // For other types, the child's Android result code is forwarded unchanged. For example,
        // RESULT_OK (-1) becomes offlineStatusCode -1, and RESULT_CANCELED becomes 0.
        finishWithResult(resultCode, ids);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Transparent background without a title bar
        setTheme(getApplicationInfo().theme);
        getTheme().applyStyle(R.style.AuthBackgroundTransparent, true);
        // requestWindowFeature must run before any content is set, which holds because this
        // activity sets no content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        startAuthentication();
    }
}
