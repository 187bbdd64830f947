/*
 * Runs fingerprint authentication with an auth-bound HMAC key and reports the outcome through the
 * activity result. onCreate gets the Keystore and an HMAC-SHA256 generator, and reads a popup-type
 * meta-data value: "bottom_popup" selects FingerprintAuthenticator3, any other value
 * FingerprintAuthenticator. onResume checks for hardware and enrolled fingerprints, then builds
 * the chosen helper once. It passes the id+appId bytes, the "method" extra and a CryptoObject from
 * getCryptoObject; without fingerprints it shows a FingerprintDialogFragment or fails. onPause and
 * onBackPressed stop the helper with STATUS_CANCEL, and mInSettings keeps a trip to the security
 * settings from ending the activity. onActivityResult rebuilds the helper when that trip returns.
 */
package com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.androidfingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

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

import unnamed.FingerprintAuthenticator;
import unnamed.FingerprintAuthenticator3;
import unnamed.FingerprintDialogFragment;
import unnamed.IteratedSha256;

public class AndroidFingerprintAbstractAuthenticatorActivity extends AppCompatActivity {
    private static final String TAG = FingerprintAuthenticator.class.getSimpleName();
    protected static final int STATUS_FAIL = 0;
    protected static final int STATUS_CANCEL = 2;

    /**
     * appId values longer than 130 characters are hashed with IteratedSha256 before the alias is
     * Base64url-encoded; shorter ones are encoded raw after the id.
     */
    private static final int APPID_LIMITS = 130;
    /**
     * Only the helper that isNewFPStyle selects is ever created, so the other one stays null for
     * the activity's life.
     */
    private FingerprintAuthenticator mHelper = null;
    private FingerprintAuthenticator3 mFBPHelper = null;
    private Intent mIntent;
    private boolean isNewFPStyle = false;
    /** True while the security settings opened below are on top: that pause is no cancel. */
    private boolean mInSettings = false;

    private KeyGenerator mKeyGenerator;
    private KeyStore mKeyStore;

    @TargetApi(23)
    private void createKey(String keyName) throws InvalidAlgorithmParameterException, KeyStoreException {
        try {
            if (mKeyStore.isKeyEntry(keyName))
                mKeyStore.deleteEntry(keyName);

            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_SIGN)
                    .setUserAuthenticationRequired(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                builder.setInvalidatedByBiometricEnrollment(true);


            mKeyGenerator.init(builder.build());

            mKeyGenerator.generateKey();
        } catch (RuntimeException | InvalidAlgorithmParameterException | KeyStoreException e) {
            throw e;
        }
    }

    @TargetApi(23)
    private FingerprintManager.CryptoObject getCryptoObject() {
        try {
            String appId = mIntent.getStringExtra("appId");
            String keyName = null;
            mKeyStore.load(null);

            if (appId.length() > APPID_LIMITS)
                keyName = BaseEncoding.base64Url().encode(IteratedSha256.iterativeHash((mIntent.getStringExtra("id") + appId).getBytes()));
            else
                keyName = BaseEncoding.base64Url().encode((mIntent.getStringExtra("id") + appId).getBytes());

            if (mIntent.getStringExtra("method").equals("enroll_for_register"))
                createKey(keyName);

            SecretKey key = (SecretKey) mKeyStore.getKey(keyName, null);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key);
            return new FingerprintManager.CryptoObject(mac);
        } catch (KeyPermanentlyInvalidatedException e) {
            // The key was invalidated, for example by a newly enrolled fingerprint, so the helper
            // is handed null instead of a CryptoObject.
            return null;
        } catch (UnrecoverableKeyException | NoSuchAlgorithmException
                | KeyStoreException | InvalidKeyException
                | CertificateException | IOException | SecurityException | InvalidAlgorithmParameterException e) {
            // All checked failures become SecurityException, which the callers map to code 34.
            throw new SecurityException(e);
        }
    }

    @Override
    @TargetApi(23)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared on return, so the next pause counts as a cancel again.
        mInSettings = false;
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager == null) {
            sendResultFail(36);
            finish();
            return;
        }

        try {
            // The user may have enrolled a fingerprint in settings, so the check is repeated and a
            // new helper is built without the null guard used in onResume.
            if (fingerprintManager.hasEnrolledFingerprints()) {
                if (isNewFPStyle == true) {
                    mFBPHelper = new FingerprintAuthenticator3((mIntent.getStringExtra("id") + mIntent.getStringExtra("appId")).getBytes(), mIntent.getStringExtra("method"));
                    mFBPHelper.initialize(this, fingerprintManager, getCryptoObject());
                } else {
                    mHelper = new FingerprintAuthenticator((mIntent.getStringExtra("id") + mIntent.getStringExtra("appId")).getBytes(), mIntent.getStringExtra("method"));
                    mHelper.start(this, fingerprintManager, getCryptoObject());
                }
            } else {
                sendResultFail(34);
            }
        } catch (SecurityException e) {
            sendResultFail(34);
        } catch (RuntimeException e) {
            if (e.getMessage().equals("Can't create handler inside thread that has not called Looper.prepare()"))
                sendResultFail(35);
            else
                sendResultFail(34);
        }
    }

    @Override
    public void onBackPressed() {
        if (isNewFPStyle == true) {
            // The helper is stopped before super.onBackPressed finishes the activity, so the
            // sensor is not left listening.
            if (mFBPHelper != null)
                mFBPHelper.stopListening(false, STATUS_CANCEL);
        } else {
            if (mHelper != null)
                mHelper.finish(false, STATUS_CANCEL);
        }
        super.onBackPressed();
    }

    @TargetApi(23)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The transparent style sits over the app theme so only the fingerprint dialog is visible;
        // requestWindowFeature has to come before any content is set.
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

        try {
            PackageManager pm = this.getPackageManager();
            // GET_META_DATA is needed, or metaData is not filled in and the default style would
            // always be used.
            ApplicationInfo info = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the app declares no meta-data; the default style is kept
            // then.
            String mPopupStyle = info.metaData != null ? info.metaData.getString("nexsign.FP_POPUP_TYPE") : null;
            if (mPopupStyle != null && mPopupStyle.equals("bottom_popup")) {
                isNewFPStyle = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 존재 X
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Listening stops on every pause, since the sensor is only held while the activity is in
        // front.
        if (isNewFPStyle == true) {
            if (mFBPHelper != null)
                mFBPHelper.stopListening(false, STATUS_CANCEL);
        } else {
            if (mHelper != null)
                mHelper.finish(false, STATUS_CANCEL);
        }
        // Any pause other than a settings trip ends the activity with code 4, including one caused
        // by another app.
        if (!mInSettings)
            sendResultFail(4);
    }

    @TargetApi(23)
    @Override
    public void onResume() {
        super.onResume();

        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager == null) {
            sendResultFail(36);
            finish();
            return;
        }
        try {
            FingerprintDialogFragment fingerprintDialog;
            // Without fingerprint hardware, the dialog explains this, and its positive button
            // finishes with code 36.
            if (fingerprintManager.isHardwareDetected() == false) {
                fingerprintDialog = new FingerprintDialogFragment();
                fingerprintDialog.activity = this;
                Bundle arguments = new Bundle();
                arguments.putInt("style", 0);
                fingerprintDialog.setArguments(arguments);
                fingerprintDialog.setTitle(getString(R.string.abd_auth_need_to_register_title));
                fingerprintDialog.setMessage(getString(R.string.abd_auth_not_support_fingerprint));
                fingerprintDialog.positiveClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendResultFail(36);
                        finish();
                        return;
                    }
                };
                if (fingerprintDialog.dialog != null && fingerprintDialog.dialog.isShowing())
                    fingerprintDialog.positiveButton.setOnClickListener(fingerprintDialog.positiveClickListener);
            }
            // Fingerprint hardware is detected.
            else {
                // Checks whether any fingerprints are registered.
                if (fingerprintManager.hasEnrolledFingerprints()) {
                    if (isNewFPStyle == true) {
                        // The null check keeps a repeated onResume, for example after the dialog
                        // closes, from starting a second helper.
                        if (mFBPHelper == null) {
                            mFBPHelper = new FingerprintAuthenticator3((mIntent.getStringExtra("id") + mIntent.getStringExtra("appId")).getBytes(), mIntent.getStringExtra("method"));
                            mFBPHelper.initialize(this, fingerprintManager, getCryptoObject());
                        }
                    } else {
                        if (mHelper == null) {
                            mHelper = new FingerprintAuthenticator((mIntent.getStringExtra("id") + mIntent.getStringExtra("appId")).getBytes(), mIntent.getStringExtra("method"));
                            mHelper.start(this, fingerprintManager, getCryptoObject());
                        }
                    }
                    // Returning here skips the dialog. Each branch that reaches the show call
                    // below has set fingerprintDialog, so the show call never sees it unset.
                    return;
                } else {
                    if (isNewFPStyle == true) {
                        sendResultFail(34);
                        return;
                    } else {
                        // Only registration offers to enroll a fingerprint; authentication without
                        // fingerprints fails with code 34.
                        if (mIntent.getStringExtra("method").equals("enroll_for_register")) {
                            fingerprintDialog = new FingerprintDialogFragment();
                            fingerprintDialog.activity = this;
                            Bundle arguments = new Bundle();
                            arguments.putInt("style", 0);
                            fingerprintDialog.setArguments(arguments);
                            fingerprintDialog.setTitle(getString(R.string.abd_auth_need_to_register_title));
                            fingerprintDialog.setMessage(getString(R.string.abd_auth_need_to_register_message));
                            fingerprintDialog.positiveClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Declining to enroll finishes with code 2, the same value as
                                    // STATUS_CANCEL.
                                    sendResultFail(2);
                                }
                            };
                            if (fingerprintDialog.dialog != null && fingerprintDialog.dialog.isShowing()) {
                                fingerprintDialog.positiveButton.setOnClickListener(fingerprintDialog.positiveClickListener);
                            }
                            fingerprintDialog.negativeClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                                    // Set before the settings screen starts, so the onPause it
                                    // causes keeps the activity open.
                                    mInSettings = true;
                                    // The request code is not checked in onActivityResult; any
                                    // returning result triggers the fingerprint setup again.
                                    startActivityForResult(i, 0);
                                }
                            };
                            if (fingerprintDialog.dialog != null && fingerprintDialog.dialog.isShowing())
                                fingerprintDialog.negativeButton.setOnClickListener(fingerprintDialog.negativeClickListener);
                        } else {
                            sendResultFail(34);
                            return;
                        }
                    }
                }
            }
            FragmentManager fm = getSupportFragmentManager();
            // Shown through the support fragment manager, with no tag.
            fingerprintDialog.show(fm, null);
        } catch (SecurityException e) {
            // getCryptoObject wraps keystore failures as SecurityException, so they end here as
            // code 34.
            sendResultFail(34);
        } catch (RuntimeException e) {
            if (e.getMessage().equals("Can't create handler inside thread that has not called Looper.prepare()"))
                sendResultFail(35);
            else
                sendResultFail(34);
        }
    }

    /**
     * Sets the code with no data and finishes, so the caller receives statusCode as the result
     * code.
     */
    public void sendResultFail(int statusCode) {
        setResult(statusCode, null);
        finish();
    }
}
