/*
 * Drives one fingerprint enrollment or verification through the platform FingerprintManager, shows
 * progress in a bottom-sheet dialog, and ends by finishing the host activity with a result code.
 * initialize must run first: it stores the activity, manager and crypto object, creates the
 * cancellation signal, reads fail-count limits from manifest meta-data or a properties.json asset,
 * and restores the saved fail count. It then starts listening or a lockout countdown. The
 * framework callbacks restart the timers on help and failure, close the activity on errors or too
 * many failures, and on success return a MAC or SHA-256 digest of cryptoSeed. stopListening is the
 * shared teardown.
 */
package unnamed;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.common_secure_lib.util.CommonUtil;
import com.zennelor.nexsign.client.uaf.authenticator.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.crypto.Mac;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses the framework callback, so the authenticate call in startListening delivers its
 * results to the on* methods of this same object.
 */
@TargetApi(23)
public final class FingerprintAuthenticator3 extends FingerprintManager.AuthenticationCallback {
    /*
     * method decides whether the user performs enroll or verify.
     * cryptoSeed is returned, MACed or hashed, when verify is success.
     * fingerprintTimer and hintTimer are restarted on every failure or help
     *       message; lockoutTimer runs while fingerprint is locked out.
     **/
    public CancellationSignal cancellationSignal;
    /**
     * Set by initialize; dialogs, strings and results all go through it, so the other methods rely
     * on initialize having run.
     */
    public AppCompatActivity activity = null;
    /**
     * Replaced with a fresh fragment whenever startListening finds its dialog not on screen.
     */
    public AuthBottomSheetFragment dialogFragment = null;
    public AuthTimeoutTimer fingerprintTimer = null;
    public RetryCountdownTimer lockoutTimer = null;
    public TimeoutTimer hintTimer = null;
    public FingerprintManager.CryptoObject cryptoObject = null;
    public final String method;
    /**
     * Filled by showFingerprintDialog, which prefers app-supplied custom string resources over the
     * built-in text.
     */
    public String registerHint = null;
    public String authenticateHint = null;

    public final byte[] cryptoSeed;

    public FingerprintAuthenticator3(byte[] cryptoSeed, String method) {
        this.cryptoSeed = cryptoSeed;
        this.method = method;
    }

    /**
     * Set by initialize and read only by startListening to begin the scan.
     */
    public FingerprintManager fingerprintManager = null;

    public void startListening() {
        // Without the USE_FINGERPRINT permission, nothing is shown or started and no result is
        // set.
        if (activity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        boolean showing = false;
        if (dialogFragment != null && dialogFragment.dialog != null) {
            showing = dialogFragment.dialog.isShowing();
        }
        // A new fragment is created only when nothing is on screen, so a visible dialog is
        // refilled in place rather than duplicated.
        if (!showing) {
            createDialogFragment();
        }
        showFingerprintDialog();

        // Results arrive through this object's callbacks; stopListening aborts the scan through
        // the same cancellationSignal that initialize created.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);

        if (fingerprintTimer != null) {
            fingerprintTimer.cancel();
        }

        // Any previous timeout is cancelled first, so only one AuthTimeoutTimer runs per scan.
        fingerprintTimer = new AuthTimeoutTimer(this);
        fingerprintTimer.start();
    }

    public void startLockoutTimer(long time) {
        // The scan and hint timers are stopped so that only the lockout countdown runs while
        // locked out; time is the remaining lockout in milliseconds.
        if (hintTimer != null) {
            hintTimer.cancel();
        }

        if (fingerprintTimer != null) {
            fingerprintTimer.cancel();
        }

        // The fragment may not exist yet, for example when initialize finds a recent failure
        // before any dialog was built.
        if (dialogFragment == null) {
            createDialogFragment();
        }

        String title = activity.getString(R.string.abd_auth_notice_5times_error);
        dialogFragment.title = title;
        // The title is stored on the fragment first; its views are updated directly only when the
        // dialog is already visible.
        if (dialogFragment.dialog != null && dialogFragment.dialog.isShowing()) {
            dialogFragment.contentLayout.findViewById(R.id.bottom_popup_title_text_layout).setVisibility(View.VISIBLE);
            dialogFragment.titleView.setText(title);
        }
        // The fingerprint icon is hidden while locked out
        if (dialogFragment.dialog != null && dialogFragment.dialog.isShowing()) {
            dialogFragment.iconView.setVisibility(View.GONE);
        }
        // Milliseconds are shown as whole seconds, truncated: 18500 displays as 18.
        dialogFragment.setMessage(String.format(activity.getString(R.string.abd_auth_try_again_time), time / 1000L));
        // Cancel during lockout closes the host activity with result 2 through the shared
        // listener.
        dialogFragment.buttonListener = dialogClickListener;
        if (dialogFragment.dialog != null && dialogFragment.dialog.isShowing()) {
            dialogFragment.cancelButton.setOnClickListener(dialogFragment.buttonListener);
        }

        boolean showing = false;
        if (dialogFragment != null && dialogFragment.dialog != null) {
            showing = dialogFragment.dialog.isShowing();
        }
        if (!showing) {
            // show can throw IllegalStateException, for instance after the activity has saved its
            // state; the dialog then stays hidden, but the countdown below still starts.
            try {
                dialogFragment.show(activity.getSupportFragmentManager(), null);
            } catch (IllegalStateException e) {
                //Nothing to do
            }
        }

        // The old countdown is cancelled rather than left running, so only one lockout timer is
        // active.
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
        }

        lockoutTimer = new RetryCountdownTimer(this, time);
        lockoutTimer.start();
    }

    /**
     * One listener instance is assigned in both the normal and the lockout dialog, so cancel
     * behaves the same in each.
     */
    public final DismissClickListener dialogClickListener = new DismissClickListener();

    public final class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Cancels everything and finishes the host activity with result 2, the same code used
            // for unclassified errors.
            stopListening(true, 2);
        }
    }

    public void initialize(AppCompatActivity actv, FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        activity = actv;
        this.fingerprintManager = fingerprintManager;
        this.cryptoObject = cryptoObject;

        // Created here before startListening needs it; stopListening and the cancel button cancel
        // it.
        cancellationSignal = new CancellationSignal();
        int maxFailCount = -1;
        try {
            // Application meta-data is checked first; a missing package or missing key leaves the
            // limit at -1.
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                maxFailCount = appInfo.metaData.getInt("nexsign.BIOMETRICS_MAX_FAIL_COUNT", -1);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        mMaxFailCount = maxFailCount;
        // A positive meta-data value is capped at 5 and always turns on the direct callback; for
        // example, 8 becomes 5 and 3 stays 3.
        if (maxFailCount > 0) {
            if (maxFailCount > MAX_FAIL_COUNT_FINGERPRINT) {
                mMaxFailCount = MAX_FAIL_COUNT_FINGERPRINT;
            }
            mBiometricsDirectCallbackEnabled = true;
        } else {
            // Without a positive meta-data value, both settings come from the properties.json
            // asset. A missing or unparsable file leaves json_obj null, and the
            // NullPointerException catches below then keep false and -1.
            String jsonString = null;
            JSONObject json_obj = null;
            try {
                InputStream is = activity.getAssets().open("properties.json");

                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                jsonString = new String(buffer);

                json_obj = new JSONObject(jsonString);
            } catch (IOException e) {
                // ignored
            } catch (JSONException e) {
                // ignored
            }
            boolean biometricsDirectCallbackEnabled = false;
            try {
                biometricsDirectCallbackEnabled = json_obj.getBoolean("biometricsDirectCallbackEnable");
            } catch (JSONException | NullPointerException e) {
                // ignored
            }
            mBiometricsDirectCallbackEnabled = biometricsDirectCallbackEnabled;
            int jsonFailCount = -1;
            try {
                // The asset value is clamped: above 5 becomes 5, negative becomes 1, and 0 to 5
                // pass through; for example, 7 gives 5 and -3 gives 1.
                jsonFailCount = json_obj.getInt("biometricsMaxFailCountFingerprint");
                if (jsonFailCount > MAX_FAIL_COUNT_FINGERPRINT) {
                    jsonFailCount = MAX_FAIL_COUNT_FINGERPRINT;
                } else if (jsonFailCount < 0) {
                    jsonFailCount = MAX_FAIL_COUNT_FINGERPRINT_DEFAULT;
                }
            } catch (JSONException | NullPointerException e) {
                // ignored
            }

            // A missing key leaves -1 here, which replaces the field's initial value.
            mMaxFailCount = jsonFailCount;
        }

        mSecureStorage = SecureStorageManager.newSecureStorage(activity);
        // The running fail count persists across sessions as a single byte; a missing entry, a
        // null value or unavailable storage starts the count from 0.
        if (mSecureStorage != null && mSecureStorage.isExist("biometricsCurrentFailCountFingerprint".getBytes())) {
            byte[] failCountArray = mSecureStorage.getData("biometricsCurrentFailCountFingerprint".getBytes());
            if (failCountArray != null) {
                failCount = (int) failCountArray[0];
            } else {
                failCount = 0;
            }
        } else {
            failCount = 0;
        }

        // A failure within the last 30 seconds resumes the lockout for the remainder. For example,
        // 12000 ms elapsed gives time 18000 and a countdown, while 31000 ms clears the timestamp
        // and listens normally.
        long time = 0;
        if (mLastFailedTimestamp != 0) {
            long timeGap = System.currentTimeMillis() - mLastFailedTimestamp;
            if (timeGap > 30000L) {
                mLastFailedTimestamp = 0;
            } else {
                time = (int) (30000L - timeGap);
            }
        }
        if (time == 0) {
            startListening();
        } else {
            startLockoutTimer(time);
        }
    }

    /**
     * error is used only when closeHostActivity is true, as the host activity's result code with
     * no data; each teardown step is guarded by a null or state check.
     */
    public void stopListening(boolean closeHostActivity, int error) {
        // Cancelling the signal ends the pending scan; an already cancelled signal is left alone.
        if ((cancellationSignal != null) && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }

        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }

        if (hintTimer != null) {
            hintTimer.cancel();
        }

        if (fingerprintTimer != null) {
            fingerprintTimer.cancel();
        }

        if (lockoutTimer != null) {
            lockoutTimer.cancel();
        }

        if (closeHostActivity) {
            if (activity != null) {
                activity.setResult(error, null);
                activity.finish();
            }
        }
    }

    /**
     * Builds but does not show a fragment with style 0; callers fill its text and show it.
     */
    private void createDialogFragment() {
        AuthBottomSheetFragment fragment = new AuthBottomSheetFragment();
        fragment.activity = activity;
        Bundle bundle = new Bundle();
        bundle.putInt("style", 0);
        fragment.setArguments(bundle);
        dialogFragment = fragment;
    }

    /**
     * Time of the last lockout error in ms since the epoch, or 0 when there is none; initialize
     * and onAuthenticationError use it to work out what remains of the 30-second lockout.
     */
    public long mLastFailedTimestamp = 0;
    /**
     * Upper bound for any configured fail limit.
     */
    private final static int MAX_FAIL_COUNT_FINGERPRINT = 5;
    /**
     * Fallback limit when properties.json gives a negative count.
     */
    private final static int MAX_FAIL_COUNT_FINGERPRINT_DEFAULT = 1;
    /**
     * When true, failures are counted here and the activity closes after mMaxFailCount of them,
     * and a lockout error closes at once instead of showing the countdown.
     */
    public boolean mBiometricsDirectCallbackEnabled = false;
    public int mMaxFailCount = MAX_FAIL_COUNT_FINGERPRINT;
    public SecureStorage mSecureStorage;
    /**
     * Consecutive non-matching fingerprints, restored from and saved to secure storage.
     */
    public int failCount = 0;

    /**
     * Only onAuthenticationFailed raises the count, and only up to mMaxFailCount minus 1, at most
     * 4, so the single byte holds it exactly.
     */
    public void saveFailCount() {
        byte[] failCountArray = new byte[1];
        failCountArray[0] = (byte) failCount;

        mSecureStorage.store("biometricsCurrentFailCountFingerprint".getBytes(), failCountArray);
    }

    public void showFingerprintDialog() {
        boolean isNotShown = false;

        // A stored first byte of 1 under fingerprintView_disable suppresses the dialog entirely;
        // startListening still calls authenticate regardless.
        SecureStorage secureStorage = SecureStorageManager.newSecureStorage(activity);
        boolean fingerprintViewDisable = false;
        byte[] fingerprintViewDisableArray;
        if (secureStorage != null) {
            fingerprintViewDisableArray = secureStorage.getData("fingerprintView_disable".getBytes());
            if (fingerprintViewDisableArray != null && fingerprintViewDisableArray[0] == 1) {
                fingerprintViewDisable = true;
            }
        }

        if (fingerprintViewDisable) {
            isNotShown = true;
        }

        if (!isNotShown) {
            if (dialogFragment != null) {
                Context context = activity;
                // An app may override each hint with a string resource of this name; a lookup
                // result of 0 means none exists, and the built-in text is used.
                int resId = context.getResources().getIdentifier("abd_custom_auth_input_your_fingerprint_reg", "string", context.getPackageName());
                if (resId != 0) {
                    registerHint = activity.getString(resId);
                } else {
                    registerHint = activity.getString(R.string.abd_auth_input_your_fingerprint);
                }

                context = activity;
                resId = context.getResources().getIdentifier("abd_custom_auth_input_your_fingerprint_auth", "string", context.getPackageName());
                if (resId != 0) {
                    authenticateHint = activity.getString(resId);
                } else {
                    authenticateHint = activity.getString(R.string.abd_auth_input_your_fingerprint);
                }

                dialogFragment.iconResId = R.drawable.abd_auth_fingerprint;
                if (dialogFragment.iconView != null) {
                    dialogFragment.iconView.setVisibility(View.VISIBLE);
                    dialogFragment.iconView.setImageResource(dialogFragment.iconResId);
                }
                // Only enroll_for_register shows the registration hint; every other method,
                // including both verify methods, shows the authentication hint.
                if ("enroll_for_register".equals(this.method)) {
                    dialogFragment.setMessage(registerHint);
                } else {
                    dialogFragment.setMessage(authenticateHint);
                }
                dialogFragment.buttonListener = dialogClickListener;
                if (dialogFragment.dialog != null && dialogFragment.dialog.isShowing()) {
                    dialogFragment.cancelButton.setOnClickListener(dialogFragment.buttonListener);
                }

                // show is skipped when the dialog is already visible, so refreshing the hints does
                // not add a second sheet.
                boolean showing = false;
                if (dialogFragment != null && dialogFragment.dialog != null) {
                    showing = dialogFragment.dialog.isShowing();
                }
                if (!showing) {
                    try {
                        dialogFragment.show(activity.getSupportFragmentManager(), null);
                    } catch (IllegalStateException e) {
                        //Nothing to do
                    }
                }
            }
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        /* FINGERPRINT_ERROR_LOCKOUT(7) runs lockoutTimer unless the direct callback is enabled
         * or the fingerprint view is disabled.
         * Every other case closes the host activity with a result code for the error.
         **/
        long time = 0;
        boolean fingerprintViewDisable = false;
        byte[] fingerprintViewDisableArray;
        // On a lockout, when the direct callback is off and the view is enabled, the timestamp is
        // set to now. The gap is then about 0, so the countdown gets about 30000 ms, shown as 30
        // seconds.
        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
            if (!mBiometricsDirectCallbackEnabled) {
                SecureStorage secureStorage = SecureStorageManager.newSecureStorage(activity);
                if (secureStorage != null) {
                    fingerprintViewDisableArray = secureStorage.getData("fingerprintView_disable".getBytes());
                    if (fingerprintViewDisableArray != null && fingerprintViewDisableArray[0] == 1) {
                        fingerprintViewDisable = true;
                    }
                }
                if (!fingerprintViewDisable) {
                    mLastFailedTimestamp = System.currentTimeMillis();

                    if (mLastFailedTimestamp != 0) {
                        long timeGap = System.currentTimeMillis() - mLastFailedTimestamp;
                        if (timeGap > 30000L) {
                            mLastFailedTimestamp = 0;
                        } else {
                            time = (int) (30000L - timeGap);
                        }
                    }

                    startLockoutTimer(time);
                    return;
                }
            }
            // When the countdown is not used, the count is reset and saved before closing with
            // result 5.
            failCount = 0;
            saveFailCount();

            stopListening(true, 5);
        } else if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
            // A permanent lockout resets the saved count only in direct-callback mode, then closes
            // with result 6.
            if (mBiometricsDirectCallbackEnabled) {
                failCount = 0;
                saveFailCount();
            }

            stopListening(true, 6);
        } else if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_HW_NOT_PRESENT) {
            // For the hardware and processing errors, direct-callback mode saves the current count
            // unchanged before closing with result 36, 42 or 43.
            if (mBiometricsDirectCallbackEnabled) {
                saveFailCount();
            }

            stopListening(true, 36);
        } else if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE) {
            if (mBiometricsDirectCallbackEnabled) {
                saveFailCount();
            }

            stopListening(true, 42);
        } else if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS) {
            if (mBiometricsDirectCallbackEnabled) {
                saveFailCount();
            }

            stopListening(true, 43);
        } else {
            // Every remaining error code ends with result 2.
            if (mBiometricsDirectCallbackEnabled) {
                saveFailCount();
            }

            stopListening(true, 2);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        if (mBiometricsDirectCallbackEnabled) {
            // In direct-callback mode, the activity closes on the failure at which failCount
            // already equals mMaxFailCount minus 1. With a limit of 5, failures one to four raise
            // the count to 4, and the fifth resets it and closes with result 0. Without the direct
            // callback, failures are not counted.
            if (failCount >= mMaxFailCount - 1) {
                failCount = 0;
                stopListening(true, 0);
                return;
            } else {
                failCount++;
            }
        }

        // Each mismatch restarts the scan timeout and the hint timer and switches the dialog to
        // the error icon and the mismatch message.
        if (fingerprintTimer != null) {
            fingerprintTimer.cancel();
        }

        fingerprintTimer = new AuthTimeoutTimer(this);
        fingerprintTimer.start();

        if (hintTimer != null) {
            hintTimer.cancel();
        }

        hintTimer = new TimeoutTimer(this);
        hintTimer.start();

        if (dialogFragment != null) {
            dialogFragment.iconResId = R.drawable.abd_auth_fingerprint_error;
            if (dialogFragment.iconView != null) {
                dialogFragment.iconView.setVisibility(View.VISIBLE);
                dialogFragment.iconView.setImageResource(dialogFragment.iconResId);
            }
            dialogFragment.setMessage(activity.getString(R.string.abd_auth_not_match_fingerprint));
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help messages are handled like mismatches for the timers and icon, but they show the
        // framework's own text and never change failCount.
        if (fingerprintTimer != null) {
            fingerprintTimer.cancel();
        }

        fingerprintTimer = new AuthTimeoutTimer(this);
        fingerprintTimer.start();

        if (hintTimer != null) {
            hintTimer.cancel();
        }

        hintTimer = new TimeoutTimer(this);
        hintTimer.start();

        if (dialogFragment != null) {
            dialogFragment.iconResId = R.drawable.abd_auth_fingerprint_error;
            if (dialogFragment.iconView != null) {
                dialogFragment.iconView.setVisibility(View.VISIBLE);
                dialogFragment.iconView.setImageResource(dialogFragment.iconResId);
            }
            dialogFragment.setMessage(helpString.toString());
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        ArrayList<String> outputs = new ArrayList<>();
        FingerprintManager.CryptoObject crypto;

        // A success clears the persisted fail count before any output is chosen.
        failCount = 0;
        saveFailCount();

        crypto = result.getCryptoObject();
        // With a MAC in the crypto object, the output is the MAC over cryptoSeed, in URL-safe
        // Base64 with no line breaks.
        if (crypto != null) {
            Mac mac = crypto.getMac();
            if (mac != null) {
                try {
                    mac.update(this.cryptoSeed);
                    outputs.add(Base64.encodeToString(mac.doFinal(), Base64.URL_SAFE | Base64.NO_WRAP));
                } catch (SecurityException e) {
                    activity.setResult(7, null);
                    activity.finish();
                    return;
                } catch (RuntimeException e) {
                    if ("enroll_for_register".equals(this.method)) {
                        activity.setResult(0, null);
                        activity.finish();
                        return;
                    }
                }
            }
        }

        // Without a usable MAC, the output is the SHA-256 digest of cryptoSeed in the same
        // encoding, so idList always holds exactly one entry.
        if (outputs.isEmpty()) {
            outputs.add(Base64.encodeToString(CommonUtil.getSha256HashedValue(this.cryptoSeed), Base64.URL_SAFE | Base64.NO_WRAP));
        }

        // Clearing the timestamp ends any remembered lockout.
        mLastFailedTimestamp = 0;

        if (hintTimer != null) {
            hintTimer.cancel();
        }

        if (fingerprintTimer != null) {
            fingerprintTimer.cancel();
        }

        if (lockoutTimer != null) {
            lockoutTimer.cancel();
        }

        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }

        Intent intent = new Intent();
        intent.putStringArrayListExtra("idList", outputs);

        // Result 1 carries the single encoded value under idList.
        activity.setResult(1, intent);
        activity.finish();
    }

}
