/*
 * Runs a transparent, title-less activity that checks for strong biometric support and either
 * shows a BiometricPrompt backed by an Android Keystore HMAC-SHA256 key or finishes with a numeric
 * result code. onCreate gets the keystore and key generator and picks the prompt texts, preferring
 * string resources the host app defines. onResume builds the prompt from the intent's "id",
 * "appId" and "method" extras and hands it, with a CryptoObject from getCryptoObject, to the
 * helper. The key alias comes from id plus appId, and a new key is generated only when the method
 * is "enroll_for_register". Pausing finishes the activity with code 4.
 */
package com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.biometricprompt;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.uaf.authenticator.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import unnamed.BiometricAuthenticator;
import unnamed.IteratedSha256;

public class BiometricPromptAbstractAuthenticatorActivity extends AppCompatActivity {

    static private final String TAG = "BiometricPromptAbstractAuthenticatorActivity";

    protected static final int STATUS_FAIL = 0;
    protected static final int STATUS_CANCEL = 2;

    /**
     * Longest appId, in chars, still encoded directly into the key alias; longer ones are hashed
     * first so the alias stays bounded.
     */
    private static final int APPID_LIMITS = 130;
    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;

    /**
     * Created lazily on the first successful availability check in onResume and reused on later
     * resumes.
     */
    BiometricAuthenticator mHelper = null;

    /**
     * Defaults are assigned in onCreate and then replaced by initializeCustomUI wherever the app
     * supplies its own string.
     */
    private String TEXT_REG_TITLE = null;
    private String TEXT_REG_SUBTITLE = null;
    private String TEXT_REG_DESC = null;

    private String TEXT_AUTH_TITLE = null;
    private String TEXT_AUTH_SUBTITLE = null;
    private String TEXT_AUTH_DESC = null;

    /**
     * Launch intent, stored in onCreate and read again by getCryptoObject and onResume for the id,
     * appId and method extras.
     */
    private Intent mIntent;

    /**
     * Any existing entry under the alias is deleted first, so registering again for the same id
     * and appId replaces the old key instead of failing.
     */
    private void createKey(String keyName) throws InvalidAlgorithmParameterException, KeyStoreException {
        try {
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder

            if (mKeyStore.isKeyEntry(keyName)) {
                mKeyStore.deleteEntry(keyName);
            }
            KeyGenParameterSpec.Builder ps =
                    new KeyGenParameterSpec.Builder(keyName,
                            KeyProperties.PURPOSE_SIGN)
                            .setUserAuthenticationRequired(true);
            // Setting this makes the key unusable once a new biometric is enrolled, which later
            // shows up as KeyPermanentlyInvalidatedException in getCryptoObject.
            ps.setInvalidatedByBiometricEnrollment(true);
            mKeyGenerator.init(ps.build());
            mKeyGenerator.generateKey();    // Generates a key and returns it
        } catch (RuntimeException | InvalidAlgorithmParameterException | KeyStoreException e) {
            // Only an exception whose message equals this exact text finishes the activity with
            // code 41; every other exception is rethrown, and rethrown runtime exceptions pass
            // through getCryptoObject to onResume's handlers.
            if ("java.lang.IllegalStateException: At least one fingerprint/iris/intelligentScan must be enrolled to create keys requiring user authentication for every use"
                    .equals(e.getMessage())) {
                sendResultFail(41);
            } else {
                throw e;
            }
        }
    }

    // Gets the Mac instance which will be initialized by the key to use the key for authentication
    // The Mac instance will be a part of CryptoObject and will be used in authentication
    private BiometricPrompt.CryptoObject getCryptoObject() {
        try {
            // The Android Keystore must be loaded before isKeyEntry or getKey can be called on it.
            mKeyStore.load(null);
            String label;
            String appId = mIntent.getStringExtra("appId");
            // Example: id "u1" and appId "app" (3 chars) give the bytes of "u1app" and the alias
            // "dTFhcHA=" (base64url with padding); an appId of 131 chars instead base64url-encodes
            // the IteratedSha256 hash of id plus appId.
            if (appId.length() > APPID_LIMITS) {
                final byte[] hashedAppId = IteratedSha256.iterativeHash(
                        (mIntent.getStringExtra("id") + appId).getBytes());
                label = BaseEncoding.base64Url().encode(hashedAppId);
            } else {
                label =
                        BaseEncoding.base64Url().encode((mIntent.getStringExtra("id") + appId).getBytes());
            }
            // Only registration creates a key; every other method reuses the key already stored
            // under the same alias, so id and appId must match the values used at registration.
            if (mIntent.getStringExtra("method").equals("enroll_for_register")){
                createKey(label);
            }
            Mac mac = Mac.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256);
            mac.init((SecretKey) mKeyStore.getKey(label, null));
            return new BiometricPrompt.CryptoObject(mac);
        } catch (KeyPermanentlyInvalidatedException e) {
            return null;
        } catch (UnrecoverableKeyException | NoSuchAlgorithmException
                | KeyStoreException | InvalidKeyException | CertificateException | IOException
                | SecurityException | InvalidAlgorithmParameterException e) {
            // Checked failures are wrapped in SecurityException, which onResume turns into code
            // 34.
            throw new SecurityException(e);
        }
    }

    private void initializeCustomUI() {
        // getIdentifier returns 0 when the app package has no resource of that name, and then the
        // library's own default string is used.
        int rid = getResources().getIdentifier("abd_custom_auth_biometricsprompt_reg_title", "string", getPackageName());
        TEXT_REG_TITLE = getString((rid == 0) ? R.string.abd_auth_biometricsprompt_reg : rid);
        rid = getResources().getIdentifier("abd_custom_auth_biometricsprompt_reg_subtitle", "string", getPackageName());
        if (rid != 0) {
            TEXT_REG_SUBTITLE = getString(rid);
        }
        else {
            // Subtitles have no built-in default, so they fall back to an empty string.
            TEXT_REG_SUBTITLE = "";
        }
        rid = getResources().getIdentifier("abd_custom_auth_biometricsprompt_reg_desc", "string", getPackageName());
        TEXT_REG_DESC = getString((rid != 0) ? rid : R.string.abd_auth_biometricsprompt_desc);

        rid = getResources().getIdentifier("abd_custom_auth_biometricsprompt_auth_title", "string", getPackageName());
        TEXT_AUTH_TITLE = getString((rid != 0) ? rid : R.string.abd_auth_biometricsprompt_auth);
        rid = getResources().getIdentifier("abd_custom_auth_biometricsprompt_auth_subtitle", "string", getPackageName());
        if (rid != 0) {
            TEXT_AUTH_SUBTITLE = getString(rid);
        }
        else {
            TEXT_AUTH_SUBTITLE = "";
        }
        rid = getResources().getIdentifier("abd_custom_auth_biometricsprompt_auth_desc", "string", getPackageName());
        TEXT_AUTH_DESC = getString((rid != 0) ? rid : R.string.abd_auth_biometricsprompt_desc);
    }

    /**
     * True if the device reports fingerprint, face or iris hardware; false makes onResume finish
     * with code 36 without asking BiometricManager.
     */
    private boolean isSupportBiometricPrompt() {
        PackageManager pm = getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
                || pm.hasSystemFeature(PackageManager.FEATURE_FACE)
                || pm.hasSystemFeature(PackageManager.FEATURE_IRIS)) {
            return true;
        }
        return false;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Calls onResume directly, so the availability check and the prompt run again after a
        // child activity returns.
        onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*
     * Override
     * When a this activity is called, onCreate is executed.
     * Receive the intent and check the text field exists or not
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app's theme is applied first and the transparent background style is layered on top
        // of it.
        setTheme(getApplicationInfo().theme);
        getTheme().applyStyle(R.style.AuthBackgroundTransparent, true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mIntent = getIntent();

        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            sendResultFail(37);
        }

        try {
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            sendResultFail(37);
        }
        // Defaults are set before initializeCustomUI so each text has a value even when no custom
        // resource exists.
        TEXT_REG_TITLE = getString(R.string.abd_auth_biometricsprompt_reg);
        TEXT_REG_SUBTITLE = "";
        TEXT_REG_DESC = getString(R.string.abd_auth_biometricsprompt_desc);
        TEXT_AUTH_TITLE = getString(R.string.abd_auth_biometricsprompt_auth);
        TEXT_AUTH_SUBTITLE = "";
        TEXT_AUTH_DESC = getString(R.string.abd_auth_biometricsprompt_desc);

        initializeCustomUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause, for whatever reason, finishes the activity with code 4.
        sendResultFail(4);
    }
    @Override
    public void onResume() {
        super.onResume();
        int err;
        try {
            if(isSupportBiometricPrompt()) {
                BiometricManager biometricManager = BiometricManager.from(this);
                // Availability status of the biometric authenticators requested by BIOMETRIC_STRONG
                switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)) {
                    case BiometricManager.BIOMETRIC_SUCCESS:
                        if (mHelper == null) {
                            // The helper gets the raw id plus appId bytes, not the possibly hashed
                            // alias used for the key.
                            mHelper = new BiometricAuthenticator(
                                    (mIntent.getStringExtra("id") +
                                    mIntent.getStringExtra("appId")).getBytes(),
                                    mIntent.getStringExtra("method"));
                        }

                        BiometricPrompt.PromptInfo promptInfo = null;
                        // "enroll_for_register" selects the registration texts; any other method
                        // selects the authentication texts, and a missing method extra throws
                        // NullPointerException, which the RuntimeException handler maps to 34.
                        if (mIntent.getStringExtra("method").equals("enroll_for_register")) {
                            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                                    .setTitle(TEXT_REG_TITLE)
                                    .setSubtitle(TEXT_REG_SUBTITLE)
                                    .setDescription(TEXT_REG_DESC)
                                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                                    .setNegativeButtonText(getString(R.string.abd_auth_cancel_button))
                                    .build();
                        }
                        else {
                            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                                    .setTitle(TEXT_AUTH_TITLE)
                                    .setSubtitle(TEXT_AUTH_SUBTITLE)
                                    .setDescription(TEXT_AUTH_DESC)
                                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                                    .setNegativeButtonText(getString(R.string.abd_auth_cancel_button))
                                    .build();
                        }
                        mHelper.startAuthentication(this, promptInfo, getCryptoObject());
                        // Returning here skips the final sendResultFail so the activity stays open
                        // while the prompt runs.
                        return;
                    // Status 11 maps to error 34, statuses 1 and 12 map to 36, and any other
                    // non-zero status maps to 34.
                    case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                        err = 34;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                        err = 36;
                        break;
                    default:
                        err = 34;
                        break;
                }
            }
            else {
                err = 36;
            }
        } catch (SecurityException e) {
            // Covers wrapped keystore errors from getCryptoObject.
            err = 34;
        } catch (RuntimeException e) {
            // Only this exact message maps to 35; any other runtime exception maps to 34.
            if ("Can't create handler inside thread that has not called Looper.prepare()".equals(e.getMessage())) {
                err = 35;
            } else {
                err = 34;
            }
        }
        sendResultFail(err);
    }


    /**
     * The error code itself becomes the activity result code, and no data intent is attached.
     */
    public void sendResultFail(int errorCode) {
        setResult(errorCode, null);
        finish();
    }
}
