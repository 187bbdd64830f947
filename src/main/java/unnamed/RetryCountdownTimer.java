package unnamed;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;

import com.zennelor.nexsign.client.uaf.authenticator.R;

/**
 * Timer that re-enables biometric authentication after retry delay expires.
 */
public final class RetryCountdownTimer extends CountDownTimer {
    public final FingerprintAuthenticator3 controller;

    /**
     * Constructs a countdown timer associated with the given controller.
     *
     * @param controller The authenticator controller managing the fingerprint dialog
     * @param delay Total delay time in milliseconds
     */
    public RetryCountdownTimer(FingerprintAuthenticator3 controller, long delay) {
        // The one second interval matches the whole seconds shown in the message by onTick.
        super(delay, 1000); // Tick every 1 second
        this.controller = controller;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 2500 ms remaining is shown as 2 seconds.
        int seconds = (int) (millisUntilFinished / 1000);
        if (controller.dialogFragment != null) {
            String format = controller.activity.getString(R.string.abd_auth_try_again_time);
            controller.dialogFragment.setMessage(String.format(format, seconds));
        }
    }

    @Override
    public void onFinish() {
        // Clearing the stored failure time marks the retry delay as over before the UI is touched,
        // even when no dialog exists.
        controller.mLastFailedTimestamp = 0L;

        AuthBottomSheetFragment fragment = controller.dialogFragment;
        if (fragment == null) {
            return;
        }

        // Restore UI state
        fragment.contentLayout.findViewById(R.id.bottom_popup_title_text_layout).setVisibility(View.GONE);

        // Restore original cancel listener
        fragment.buttonListener = controller.dialogClickListener;
        Dialog dialog = fragment.dialog;
        if (dialog != null && dialog.isShowing()) {
            // The listener is only bound to the button while the dialog is on screen; otherwise
            // only the field is updated.
            fragment.cancelButton.setOnClickListener(fragment.buttonListener);
        }

        boolean isDialogShowing = controller.dialogFragment.dialog != null
                && controller.dialogFragment.dialog.isShowing();

        if (isDialogShowing) {
            // The open dialog is dismissed and listening restarts only if it is still showing, so
            // a closed dialog does not start a new scan.
            controller.dialogFragment.dismiss();
            controller.startListening();
        }
    }
}
