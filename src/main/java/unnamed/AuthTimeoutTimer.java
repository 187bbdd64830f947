/*
 * Counts down 20 seconds in 500 ms ticks for the owner's authentication; near the end it swaps the
 * showing sheet's icon for a time-out message, and on finish it clears the owner's failure
 * timestamp and cancels its signal.
 */
package unnamed;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;

import com.zennelor.nexsign.client.uaf.authenticator.R;

public final class AuthTimeoutTimer extends CountDownTimer {
  public final FingerprintAuthenticator3 owner;

  public AuthTimeoutTimer(FingerprintAuthenticator3 owner) {
    super(20000L, 500L);
    this.owner = owner;
  }

  @Override
  public final void onTick(long millisUntilFinished) {
    // This runs on every tick once fewer than 3000 ms remain, so the same message is set again
    // each time.
    if (millisUntilFinished < 3000L) {
      AuthBottomSheetFragment fragment = owner.dialogFragment;
      if (fragment != null) {
        Dialog dialog = fragment.dialog;
        if (dialog != null && dialog.isShowing()) {
          // show timeout on authentication dialog
          AuthBottomSheetFragment sheet = owner.dialogFragment;
          String s = owner.activity.getString(R.string.abd_auth_request_time_out);
          sheet.iconView.setVisibility(View.GONE);
          sheet.messageView.setText(s);
        }
      }
    }
  }

  @Override
  public final void onFinish() {
    owner.mLastFailedTimestamp = 0L;
    owner.cancellationSignal.cancel();
  }
}
