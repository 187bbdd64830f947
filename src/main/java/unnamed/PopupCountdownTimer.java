/*
 * Runs a lockout countdown inside the FingerprintAuthenticator's dialog, rewriting its message
 * every second. When time runs out, it restores the cancel button and starts authentication again.
 * It reads and writes the controller's dialogFragment, activity, cancelListener and lastLockTime
 * fields directly.
 */
package unnamed;

import android.os.CountDownTimer;
import android.view.View;

import com.zennelor.nexsign.client.uaf.authenticator.R;

public final class PopupCountdownTimer extends CountDownTimer {
    public final FingerprintAuthenticator controller;

    public PopupCountdownTimer(FingerprintAuthenticator fingerprintAuthenticator, long millisInFuture) {
        // Ticks once per second for millisInFuture milliseconds.
        super(millisInFuture, 1000L);
        this.controller = fingerprintAuthenticator;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division truncates, so 29500 ms left shows 29.
        int value = (int) (millisUntilFinished / 1000L);
        if (controller.dialogFragment != null) {
            String text = String.format(controller.activity.getString(R.string.abd_auth_try_again_time), value);
            controller.dialogFragment.setMessage(text);
        }
    }

    @Override
    public final void onFinish() {
        // Cleared before the dialog check, so the lockout ends even when there is no fragment.
        controller.lastLockTime = 0L;
        if (controller.dialogFragment != null) {
            // This runs even if the dialog was never created, and then contentLayout is null.
            controller.dialogFragment.contentLayout.findViewById(R.id.title_layout).setVisibility(View.GONE);

            // The listener and text are stored in the fragment's fields, so a later onCreateDialog
            // picks them up. The views change at once only while the dialog is showing.
            controller.dialogFragment.negativeClickListener = controller.cancelListener;
            if (controller.dialogFragment.dialog != null && controller.dialogFragment.dialog.isShowing()) {
                controller.dialogFragment.negativeButton.setOnClickListener(controller.dialogFragment.negativeClickListener);
            }

            String negative = controller.activity.getString(R.string.abd_auth_cancel_button);
            controller.dialogFragment.negativeText = negative;
            if (controller.dialogFragment.dialog != null && controller.dialogFragment.dialog.isShowing()) {
                controller.dialogFragment.negativeButton.setText(negative);
            }

            // Authentication restarts only if the dialog was still showing, so a closed dialog is
            // never reopened by the timer.
            if (controller.dialogFragment.dialog != null && controller.dialogFragment.dialog.isShowing()) {
                controller.dialogFragment.dismiss();
                controller.startAuthentication();
            }
        }
    }
}
