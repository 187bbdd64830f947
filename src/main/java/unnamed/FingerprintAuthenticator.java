/*
 * Runs one fingerprint prompt for an activity through the platform FingerprintManager and reports
 * the outcome as that activity's result. start reads the failure limit and callback mode from
 * manifest metadata or a properties asset, and restores the saved failure count. It then either
 * begins scanning in startAuthentication or shows a countdown in startCooldown. The platform then
 * calls the four overrides below, which update the dialog fragment and restart the timers. A run
 * ends through finish with an error code, or with result 1 and an idList of Base64 strings, and
 * the failure count is kept in secure storage between runs.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.CountDownTimer;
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
 * Acts as its own callback: startAuthentication passes this object to authenticate, so the
 * overrides below receive the platform's events.
 */
@TargetApi(23)
public final class FingerprintAuthenticator extends FingerprintManager.AuthenticationCallback {
    /**
     * Cancel handler shared by the prompt and the cooldown dialog; a tap ends with result code 2
     * and closes the activity.
     */
    public final View.OnClickListener cancelListener;
    /**
     * Bytes fed to the MAC on success, or hashed with SHA-256 when no MAC result is produced.
     */
    public byte[] challenge;
    public CancellationSignal cancellationSignal;
    public FingerprintManager.CryptoObject cryptoObject;
    /**
     * When true, failures are counted against maxFailCount and a lockout ends the flow instead of
     * showing a cooldown; only start sets it.
     */
    public boolean directCallback;
    public SessionExpiryTimer failureTimer;
    /**
     * Consecutive failures, restored in start and persisted by storeFailCount as a single byte.
     */
    public int failCount;
    public PopupCountdownTimer lockoutTimer;
    /**
     * Wall-clock millis when a 30 second lockout began, or 0 when there is none; start and
     * onAuthenticationError derive the remaining wait from it.
     */
    public long lastLockTime;
    public String method;
    /**
     * Failure limit for direct-callback mode, capped at 5 in start; it is -1 when no setting could
     * be read.
     */
    public int maxFailCount;
    public PromptTimeoutTimer timeoutTimer;
    public SecureStorage secureStorage;
    public String enrollPrompt;
    public String authPrompt;
    public AppCompatActivity activity;
    public FingerprintDialogFragment dialogFragment;
    public FingerprintManager fingerprintManager;

    /**
     * Until start runs there is no activity, manager or storage; the limit defaults to 5 and the
     * count to 0.
     */
    public FingerprintAuthenticator() {
        super();
        this.activity = null;
        this.dialogFragment = null;
        this.lastLockTime = 0;
        this.timeoutTimer = null;
        this.lockoutTimer = null;
        this.failureTimer = null;
        this.fingerprintManager = null;
        this.cryptoObject = null;
        this.directCallback = false;
        this.maxFailCount = 5;
        this.failCount = 0;
        this.enrollPrompt = null;
        this.authPrompt = null;
        this.cancelListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish(true, 2);
            }
        };
    }

    /**
     * challenge is what the success path signs or hashes; method selects the enrolment or
     * authentication wording and the enrolment-only error handling.
     */
    public FingerprintAuthenticator(byte[] challenge, String method) {
        this();
        this.challenge = challenge;
        this.method = method;
    }

    public final void startAuthentication() {
        // Without the permission it returns silently: no scan, no dialog and no activity result.
        if (this.activity.checkSelfPermission("android.permission.USE_FINGERPRINT") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        FingerprintDialogFragment fingerprintDialogFragment = this.dialogFragment;
        // A showing dialog is reused; otherwise a fresh fragment with style 0 replaces the stored
        // one.
        if (fingerprintDialogFragment == null || fingerprintDialogFragment.dialog == null
                || !fingerprintDialogFragment.dialog.isShowing()) {
            FingerprintDialogFragment newFragment = new FingerprintDialogFragment();
            newFragment.activity = this.activity;
            Bundle bundle = new Bundle();
            bundle.putInt("style", 0);
            newFragment.setArguments(bundle);
            this.dialogFragment = newFragment;
        }
        this.showPrompt();
        // Flags 0 and a null handler; the cancellationSignal created in start is what finish uses
        // to stop this scan.
        this.fingerprintManager.authenticate(this.cryptoObject, this.cancellationSignal, 0, this, null);
        CountDownTimer countDownTimer = this.timeoutTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The previous timeout timer is cancelled first, so only one runs at a time.
        this.timeoutTimer = new PromptTimeoutTimer(this);
        this.timeoutTimer.start();
    }

    /**
     * Stops the failure and timeout timers so neither fires during the wait, then turns the dialog
     * into a lockout notice with a countdown in seconds.
     */
    public final void startCooldown(long remainingMs) {
        CountDownTimer countDownTimer = this.failureTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = this.timeoutTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (this.dialogFragment == null) {
            FingerprintDialogFragment newFragment = new FingerprintDialogFragment();
            newFragment.activity = this.activity;
            Bundle bundle = new Bundle();
            bundle.putInt("style", 0);
            newFragment.setArguments(bundle);
            this.dialogFragment = newFragment;
        }
        FingerprintDialogFragment fragment = this.dialogFragment;
        String title = this.activity.getString(R.string.abd_auth_notice_5times_error);
        fragment.titleText = title;
        // The text fields are always stored, but the live views are only touched while the dialog
        // is showing.
        if (fragment.dialog != null && fragment.dialog.isShowing()) {
            fragment.contentLayout.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
            fragment.titleView.setText(title);
        }
        if (fragment.dialog != null && fragment.dialog.isShowing()) {
            fragment.iconView.setVisibility(View.GONE);
        }
        // Integer division drops the remainder: 20000 ms shows 20 and 29999 ms shows 29.
        fragment.setMessage(String.format(this.activity.getString(R.string.abd_auth_try_again_time), Long.valueOf(remainingMs / 1000)));
        fragment.negativeClickListener = this.cancelListener;
        if (fragment.dialog != null && fragment.dialog.isShowing()) {
            fragment.negativeButton.setOnClickListener(fragment.negativeClickListener);
        }
        String cancelText = this.activity.getString(R.string.abd_auth_cancel_button);
        fragment.negativeText = cancelText;
        if (fragment.dialog != null && fragment.dialog.isShowing()) {
            fragment.negativeButton.setText(cancelText);
        }
        if (fragment.dialog == null || !fragment.dialog.isShowing()) {
            // An IllegalStateException from show is swallowed, so the dialog stays hidden while
            // the lockout timer below still starts.
            try {
                fragment.show(this.activity.getSupportFragmentManager(), null);
            }
            catch (IllegalStateException ignored) {
            }
        }
        countDownTimer = this.lockoutTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The countdown runs for exactly remainingMs; what happens on expiry is up to
        // PopupCountdownTimer.
        this.lockoutTimer = new PopupCountdownTimer(this, remainingMs);
        this.lockoutTimer.start();
    }

    /**
     * Must run before the other methods, which use the activity, manager and storage set here;
     * each call also creates a new CancellationSignal.
     */
    public final void start(AppCompatActivity activity, FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        this.activity = activity;
        this.fingerprintManager = fingerprintManager;
        this.cryptoObject = cryptoObject;
        this.cancellationSignal = new CancellationSignal();
        boolean directCallbackEnabled = false;
        JSONObject properties = null;
        int defaultFailCount = -1;
        try {
            // A positive manifest value wins and turns on direct callback; a missing bundle
            // (NullPointerException), an unknown package or an absent key yields -1, which falls
            // through to the asset file.
            this.maxFailCount = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("nexsign.BIOMETRICS_MAX_FAIL_COUNT", -1);
        }
        catch (PackageManager.NameNotFoundException|NullPointerException ignored) {
            this.maxFailCount = defaultFailCount;
        }
        if (this.maxFailCount <= 0) {
            try {
                // available() sizes the buffer and a single read fills it; a read or parse failure
                // leaves properties null.
                InputStream stream = this.activity.getAssets().open("properties.json");
                byte[] buffer = new byte[stream.available()];
                stream.read(buffer);
                stream.close();
                properties = new JSONObject(new String(buffer));
            }
            catch (IOException e) {
                // ignored
            }
            catch (JSONException e) {
                // ignored
            }

            try {
                // When properties is null the NullPointerException is caught and direct callback
                // stays false.
                directCallbackEnabled = properties.getBoolean("biometricsDirectCallbackEnable");
            }
            catch (NullPointerException|JSONException e) {
                // ignored
            }

            this.directCallback = directCallbackEnabled;
            try {
                this.maxFailCount = properties.getInt("biometricsMaxFailCountFingerprint");
                // The asset limit is clamped: 8 becomes 5, -3 becomes 1 and 0 stays 0; a missing
                // key or file gives -1.
                if (this.maxFailCount > 5) {
                    this.maxFailCount = 5;
                }
                else if (this.maxFailCount < 0) {
                    this.maxFailCount = 1;
                }
            }
            catch (NullPointerException|JSONException e) {
                this.maxFailCount = defaultFailCount;
            }
        }
        else {
            if (this.maxFailCount > 5) {
                this.maxFailCount = 5;
            }

            this.directCallback = true;
        }

        this.secureStorage = SecureStorageManager.newSecureStorage(activity);
        // Only the first stored byte is used; a missing key or null data resets the count to 0.
        if (this.secureStorage != null && this.secureStorage.isExist("biometricsCurrentFailCountFingerprint".getBytes())) {
            byte[] data = secureStorage.getData("biometricsCurrentFailCountFingerprint".getBytes());
            if (data != null) {
                this.failCount = data[0];
            }
            else {
                this.failCount = 0;
            }
        }
        else {
            this.failCount = 0;
        }

        // Remaining time of a 30 second lockout started at lastLockTime.
        long remaining = 0L;
        // Example: a lock that began 12000 ms ago leaves 18000, and startCooldown(18000) shows 18
        // seconds; once more than 30000 ms have passed, the mark is cleared and scanning starts at
        // once.
        if (this.lastLockTime != 0L) {
            long elapsed = System.currentTimeMillis() - this.lastLockTime;
            if (elapsed > 30000L) {
                this.lastLockTime = 0L;
            }
            else {
                remaining = (int) (30000L - elapsed);
            }
        }
        if (remaining == 0L) {
            this.startAuthentication();
            return;
        }
        this.startCooldown(remaining);
    }

    /**
     * Stops the scan if it is still running, dismisses the dialog and cancels all three timers;
     * only when setResult is true and an activity is set does it set resultCode with no data and
     * close the activity.
     */
    public final void finish(boolean setResult, int resultCode) {
        if (this.cancellationSignal != null) {
            if (!this.cancellationSignal.isCanceled()) {
                this.cancellationSignal.cancel();
            }
        }
        if (this.dialogFragment != null) {
            this.dialogFragment.dismiss();
        }
        if (this.failureTimer != null) {
            this.failureTimer.cancel();
        }
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }
        if (this.lockoutTimer != null) {
            this.lockoutTimer.cancel();
        }
        if (setResult) {
            Activity activity = this.activity;
            if (activity != null) {
                activity.setResult(resultCode, null);
                this.activity.finish();
            }
        }
    }

    /**
     * Keeps only the low 8 bits of failCount, which start reads back as data[0]; it needs the
     * secureStorage set by start.
     */
    public final void storeFailCount() {
        byte[] failData = new byte[]{((byte)this.failCount)};
        this.secureStorage.store("biometricsCurrentFailCountFingerprint".getBytes(), failData);
    }

    /**
     * A first byte of 1 under fingerprintView_disable suppresses the whole dialog, yet
     * startAuthentication still scans.
     */
    public final void showPrompt() {
        SecureStorage secureStorage = SecureStorageManager.newSecureStorage(this.activity);
        boolean disabled = false;
        if (secureStorage != null) {
            byte[] disableFlag = secureStorage.getData("fingerprintView_disable".getBytes());
            if (disableFlag != null && disableFlag[0] == 1) {
                disabled = true;
            }
        }

        if (disabled) {
            return;
        }

        if (this.dialogFragment != null) {
            // An app can supply its own prompt strings under these resource names; an identifier
            // of 0 means none exists, and the default fingerprint text is used.
            int identifier = this.activity.getResources().getIdentifier("abd_custom_auth_input_your_fingerprint_reg", "string", this.activity.getPackageName());
            this.enrollPrompt = identifier != 0 ? this.activity.getString(identifier) : this.activity.getString(R.string.abd_auth_input_your_fingerprint);
            identifier = this.activity.getResources().getIdentifier("abd_custom_auth_input_your_fingerprint_auth", "string", this.activity.getPackageName());
            this.authPrompt = identifier != 0 ? this.activity.getString(identifier) : this.activity.getString(R.string.abd_auth_input_your_fingerprint);
            FingerprintDialogFragment fragment = this.dialogFragment;
            fragment.iconResId = R.drawable.abd_auth_icn_fingerprint;
            if (fragment.iconView != null) {
                fragment.iconView.setVisibility(View.VISIBLE);
                fragment.iconView.setImageResource(fragment.iconResId);
            }
            // Only method enroll_for_register gets the enrolment wording; every other method, null
            // included, gets the authentication wording.
            fragment.setMessage("enroll_for_register".equals(this.method) ? this.enrollPrompt : this.authPrompt);
            fragment.negativeClickListener = this.cancelListener;
            if (fragment.dialog != null && fragment.dialog.isShowing()) {
                fragment.negativeButton.setOnClickListener(fragment.negativeClickListener);
            }
            String cancelText = this.activity.getString(R.string.abd_auth_cancel_button);
            fragment.negativeText = cancelText;
            if (fragment.dialog != null && fragment.dialog.isShowing()) {
                fragment.negativeButton.setText(cancelText);
            }
            if (fragment.dialog == null || !fragment.dialog.isShowing()) {
                try {
                    fragment.show(this.activity.getSupportFragmentManager(), null);
                }
                catch (IllegalStateException ignored) {
                }
            }
        }
    }

    /**
     * Maps platform errors to result codes: lockout 5, permanent lockout 6, no hardware 36,
     * hardware unavailable 42, unable to process 43, anything else 2.
     */
    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
            // Outside direct-callback mode, and with the dialog not disabled, a lockout shows the
            // cooldown instead of ending.
            if (!this.directCallback) {
                SecureStorage secureStorage = SecureStorageManager.newSecureStorage(this.activity);
                boolean disabled = false;
                if (secureStorage != null) {
                    byte[] disableFlag = secureStorage.getData("fingerprintView_disable".getBytes());
                    if (disableFlag != null && disableFlag[0] == 1) {
                        disabled = true;
                    }
                }

                if (!disabled) {
                    long remaining = 0L;
                    // lastLockTime is set to now right here, so elapsed is about 0 and remaining
                    // about 30000 ms; the 30 second wait starts at this error.
                    if ((this.lastLockTime = System.currentTimeMillis()) != 0L) {
                        long elapsed = System.currentTimeMillis() - this.lastLockTime;
                        if (elapsed > 30000L) {
                            this.lastLockTime = 0;
                        }
                        else {
                            remaining = (int) (30000L - elapsed);
                        }
                    }
                    this.startCooldown(remaining);
                    return;
                }
            }

            // In direct mode, or with the dialog disabled, a lockout resets and saves the count
            // and ends with code 5.
            this.failCount = 0;
            this.storeFailCount();
            this.finish(true, 5);
            return;
        }
        else if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
            // Only direct mode saves the count, and only the lockout cases zero it first.
            if (this.directCallback) {
                this.failCount = 0;
                this.storeFailCount();
            }
            this.finish(true, 6);
            return;
        }
        else if (errorCode == FingerprintManager.FINGERPRINT_ERROR_HW_NOT_PRESENT) {
            if (this.directCallback) {
                this.storeFailCount();
            }
            this.finish(true, 36);
            return;
        }
        else if (errorCode == FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE) {
            if (this.directCallback) {
                this.storeFailCount();
            }
            this.finish(true, 42);
            return;
        }
        else if (errorCode == FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS) {
            if (this.directCallback) {
                this.storeFailCount();
            }
            this.finish(true, 43);
            return;
        }

        if (this.directCallback) {
            this.storeFailCount();
        }
        this.finish(true, 2);
    }

    @Override
    public final void onAuthenticationFailed() {
        // In direct mode failures count toward maxFailCount; otherwise every failure just shows
        // the mismatch message.
        if (this.directCallback) {
            // With maxFailCount 5 and a count starting at 0, failures one to four raise failCount
            // to 4, and the fifth ends with result code 0. A limit of 0 or -1 ends on the first
            // failure. This reset to 0 is not written to storage here.
            if (this.failCount >= this.maxFailCount - 1) {
                this.failCount = 0;
                this.finish(true, 0);
                return;
            }
            else {
                ++this.failCount;
                if (this.timeoutTimer != null) {
                    this.timeoutTimer.cancel();
                }
                // Each failure restarts both the prompt timeout and the SessionExpiryTimer, so
                // both count from the latest attempt.
                this.timeoutTimer = new PromptTimeoutTimer(this);
                this.timeoutTimer.start();
                if (this.failureTimer != null) {
                    this.failureTimer.cancel();
                }
                this.failureTimer = new SessionExpiryTimer(this);
                this.failureTimer.start();
                FingerprintDialogFragment fragment = this.dialogFragment;
                if (fragment != null) {
                    fragment.iconResId = R.drawable.abd_auth_icn_fingerprint_error;
                    if (fragment.iconView != null) {
                        fragment.iconView.setVisibility(View.VISIBLE);
                        fragment.iconView.setImageResource(fragment.iconResId);
                    }
                    this.dialogFragment.setMessage(this.activity.getString(R.string.abd_auth_not_match_fingerprint));
                }
                return;
            }
        }

        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }
        this.timeoutTimer = new PromptTimeoutTimer(this);
        this.timeoutTimer.start();
        if (this.failureTimer != null) {
            this.failureTimer.cancel();
        }
        this.failureTimer = new SessionExpiryTimer(this);
        this.failureTimer.start();
        FingerprintDialogFragment fragment = this.dialogFragment;
        if (fragment != null) {
            fragment.iconResId = R.drawable.abd_auth_icn_fingerprint_error;
            if (fragment.iconView != null) {
                fragment.iconView.setVisibility(View.VISIBLE);
                fragment.iconView.setImageResource(fragment.iconResId);
            }
            this.dialogFragment.setMessage(this.activity.getString(R.string.abd_auth_not_match_fingerprint));
        }
    }

    @Override
    public final void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        // Help events restart the same two timers and show the platform's help text in place of
        // the prompt.
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }
        this.timeoutTimer = new PromptTimeoutTimer(this);
        this.timeoutTimer.start();
        if (this.failureTimer != null) {
            this.failureTimer.cancel();
        }
        this.failureTimer = new SessionExpiryTimer(this);
        this.failureTimer.start();
        FingerprintDialogFragment fragment = this.dialogFragment;
        if (fragment != null) {
            fragment.iconResId = R.drawable.abd_auth_icn_fingerprint_error;
            if (fragment.iconView != null) {
                fragment.iconView.setVisibility(View.VISIBLE);
                fragment.iconView.setImageResource(fragment.iconResId);
            }
            this.dialogFragment.setMessage(helpString.toString());
        }
    }

    @Override
    public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        ArrayList<String> idList = new ArrayList<>();
        // The count is reset and saved before signing, so it is cleared even if the MAC step then
        // fails.
        this.failCount = 0;
        this.storeFailCount();
        FingerprintManager.CryptoObject cryptoObject = result.getCryptoObject();
        if (cryptoObject != null) {
            Mac mac = cryptoObject.getMac();
            if (mac != null) {
                try {
                    mac.update(this.challenge);
                    // Flags 10 are Base64.URL_SAFE | Base64.NO_WRAP, giving a single-line URL-safe
                    // string.
                    idList.add(Base64.encodeToString(mac.doFinal(), 10));
                }
                catch (SecurityException e) {
                    // SecurityException is a RuntimeException subclass, so it must be caught
                    // first; it ends with code 7.
                    this.activity.setResult(7, null);
                    this.activity.finish();
                    return;
                }
                catch (RuntimeException e) {
                    // Other runtime errors end enrolment with code 0; for any other method, they
                    // fall through to the hash below.
                    if ("enroll_for_register".equals(this.method)) {
                        this.activity.setResult(0, null);
                        this.activity.finish();
                        return;
                    }
                }
            }
        }

        // Without a usable MAC the hashed challenge is returned instead.
        if (idList.isEmpty()) {
            idList.add(Base64.encodeToString(CommonUtil.getSha256HashedValue(this.challenge), 10));
        }
        // Clears the lockout mark and tears down like finish, but returns result 1 with the idList
        // extra.
        this.lastLockTime = 0;
        if (this.failureTimer != null) {
            this.failureTimer.cancel();
        }
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }
        if (this.lockoutTimer != null) {
            this.lockoutTimer.cancel();
        }
        if (this.dialogFragment != null) {
            this.dialogFragment.dismiss();
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("idList", idList);
        this.activity.setResult(1, intent);
        this.activity.finish();
    }
}
