/*
 * Gates an HMAC on the user confirming the device lock-screen credential, and returns the result
 * to the calling activity. onCreate gets the keyguard manager, the Android Keystore and an
 * HMAC-SHA256 key generator. onResume opens the confirm-credential screen. When that screen
 * returns OK, onActivityResult runs tryEncrypt, which derives a key alias from the "id" and
 * "appId" extras and creates a fresh key when "method" is "enroll_for_register". It then computes
 * the HMAC of id+appId and returns it as a one-element "idList" extra with STATUS_OK; every other
 * path ends the activity with a numeric result code.
 */
package com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.androiddevice;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;
import android.util.Base64;
import android.view.Window;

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
import java.util.ArrayList;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

import unnamed.IteratedSha256;

public class AndroidDvcAuthenticatorActivity extends Activity {

    /**
     * Keys made by createKey stay usable for only one second after a confirmation, so tryEncrypt
     * has to run right after onActivityResult; a later Mac init throws
     * UserNotAuthenticatedException and the credential screen is shown again.
     */
    private static final int AUTHENTICATION_DURATION_SECONDS = 1;
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 1;

    protected static final int STATUS_OK = 1;
    protected static final int STATUS_FAIL = 0;
    protected static final int STATUS_CANCEL = 2;

    /**
     * An appId longer than this is hashed into the alias: an 11-character appId goes through
     * IteratedSha256, while a 10-character one is Base64url-encoded raw together with the id.
     */
    private static final int APPID_LIMITS = 10;
    private Intent mIntent;
    private Activity mActivity = null;

    private KeyGenerator mKeyGenerator;
    private KeyStore mKeyStore;

    private KeyguardManager mKeyguardManager;

    @TargetApi (23)
    private void createKey(String keyName) throws InvalidAlgorithmParameterException, KeyStoreException {
        try {
            // Deleting first makes every registration overwrite the earlier secret for the same
            // id+appId, so HMACs made before it no longer match.
            if(mKeyStore.isKeyEntry(keyName))
                mKeyStore.deleteEntry(keyName);

            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_SIGN)
                    .setUserAuthenticationRequired(true)
                    .setUserAuthenticationValidityDurationSeconds(AUTHENTICATION_DURATION_SECONDS); // a duration < 0 requires auth n times for n auth. bind operations.
            builder.setInvalidatedByBiometricEnrollment(true);

            mKeyGenerator.init(builder.build());

            mKeyGenerator.generateKey();
        } catch(RuntimeException | InvalidAlgorithmParameterException | KeyStoreException e) {
            throw e;
        }
    }

    @TargetApi(23)
    private void showAuthentication()
    {
        Intent intent = null;
        // The keyguard returns null when no secure lock screen is set; nothing is then started,
        // and no result arrives.
        intent = mKeyguardManager.createConfirmDeviceCredentialIntent(null, null);
        if (intent != null)
            startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
    }

    @TargetApi(23)
    private boolean tryEncrypt() {
        try {
            String appId = mIntent.getStringExtra("appId");
            ArrayList<String> authenticators = new ArrayList<String>();
            String keyName;
            // The same id+appId always gives the same alias, which is how a later call finds the
            // key created at registration.
            if (appId.length() > APPID_LIMITS)
            	keyName = BaseEncoding.base64Url().encode(IteratedSha256.iterativeHash((mIntent.getStringExtra("id") + appId).getBytes()));
            else
            	keyName = BaseEncoding.base64Url().encode((mIntent.getStringExtra("id") + appId).getBytes());

            // An AndroidKeyStore instance must be loaded before getKey or isKeyEntry may be called
            // on it.
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey(keyName, null);

            if(mIntent.getStringExtra("method").equals("enroll_for_register"))
                createKey(keyName);

            Mac mac = Mac.getInstance("HmacSHA256");
            // The key is fetched again here because createKey may have just replaced the entry
            // that the earlier lookup saw.
            mac.init((SecretKey) mKeyStore.getKey(keyName, null));
            mac.update((mIntent.getStringExtra("id") + mIntent.getStringExtra("appId")).getBytes());
            byte[] doFinalBytes = mac.doFinal();
            // URL_SAFE with NO_WRAP gives one line without '+', '/' or newlines, so the value fits
            // in an extra unchanged.
            String signedSha = Base64.encodeToString(doFinalBytes, Base64.URL_SAFE|Base64.NO_WRAP);
            authenticators.add(signedSha);

            Intent intent = new Intent();
            intent.putStringArrayListExtra("idList", authenticators);
            mActivity.setResult(STATUS_OK, intent);
            mActivity.finish();
            return true;
        } catch (UserNotAuthenticatedException e) {
            showAuthentication();
            return false;
        } catch (KeyPermanentlyInvalidatedException e) {
            // This happens if the lock screen has been disabled or reset after the key was
            // generated.
            sendResultFail(34);
            return false;
        } catch (CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            // Split by type so that onActivityResult maps these to code 37 and the keystore ones
            // below to 40.
            throw new RuntimeException(e);
        } catch (KeyStoreException | SecurityException | InvalidAlgorithmParameterException e) {
            throw new SecurityException(e);
        }
    }

    @Override
    @TargetApi(23)
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    tryEncrypt();
                } catch (SecurityException e) {
                    sendResultFail(40);
                } catch (RuntimeException e) {
                    if(e.getMessage().equals("Can't create handler inside thread that has not called Looper.prepare()"))
                        sendResultFail(35);
                    else {
                        sendResultFail(37);
                    }
                }
            } else {
                // Covers a cancelled or failed credential check; no HMAC is returned.
                mActivity.setResult(STATUS_FAIL, null);
                mActivity.finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mActivity.setResult(STATUS_CANCEL, null);
        mActivity.finish();
    }

    @TargetApi (23)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(getApplicationInfo().theme);
        // Lays a transparent background over the app theme so only the system credential screen is
        // visible; requestWindowFeature has to come before any content is set.
        getTheme().applyStyle(R.style.AuthBackgroundTransparent, true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mActivity = this;
        mIntent = getIntent();

        mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            sendResultFail(37);
        }
        try {
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256,
                    "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            sendResultFail(37);
        }
    }

    @TargetApi (23)
    @Override
    public void onResume() {
        super.onResume();

        if(mKeyguardManager == null)
        {
            sendResultFail(36);
            finish();
            return;
        }

        // Finishes with code 40 when the lock screen is not secure; showAuthentication then starts
        // nothing because the intent is null.
        if (!mKeyguardManager.isKeyguardSecure()) {
            sendResultFail(40);
        }

        try {
            showAuthentication();
        } catch (SecurityException e) {
            sendResultFail(34);
        } catch (RuntimeException e) {
            if(e.getMessage().equals("Can't create handler inside thread that has not called Looper.prepare()"))
                sendResultFail(35);
            else {
                sendResultFail(37);
            }
        }
    }

    /**
     * Sets the code with no data and finishes, so the caller's onActivityResult receives
     * statusCode as the result code.
     */
    public void sendResultFail(int statusCode)
    {
        setResult(statusCode, null);
        finish();
    }
}
