/*
 * Counts down 20 seconds in 500 ms steps for a FingerprintAuthenticator session once the caller
 * starts it. When fewer than 3 seconds remain, each tick turns the session's showing dialog
 * fragment into a timeout notice by hiding the title, buttons and icon. On finish it zeroes the
 * session's lastLockTime and cancels its cancellationSignal.
 */
package unnamed;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;

import com.zennelor.nexsign.client.uaf.authenticator.R;

public final class PromptTimeoutTimer extends CountDownTimer
{
    public final FingerprintAuthenticator session;

    public PromptTimeoutTimer(FingerprintAuthenticator session)
    {
        // 20000 ms total with 500 ms ticks; all ticks under 3000 ms repeat the view changes below,
        // so those changes must give the same result when applied more than once.
        super(20000, 500);
        this.session = session;
    }

    @Override
    public final void onFinish()
    {
        this.session.lastLockTime = 0L;
        this.session.cancellationSignal.cancel();
    }

    @Override
    public final void onTick(long remaining)
    {
        // Shortly before the timeout, switch the visible prompt to the timeout message
        if (remaining < 3000L)
        {
            FingerprintDialogFragment fragment = this.session.dialogFragment;
            if(fragment != null)
            {
                Dialog dialog = fragment.dialog;
                if (dialog != null)
                {
                    if (dialog.isShowing())
                    {
                        // Re-reads the field, so the fragment that is checked and the one that is
                        // changed are the same only if the session does not swap fragments in
                        // between.
                        fragment = this.session.dialogFragment;
                        String messageText = this.session.activity.getString(R.string.abd_auth_request_time_out);
                        fragment.contentLayout.findViewById(R.id.title_layout).setVisibility(View.GONE);
                        fragment.contentLayout.findViewById(R.id.button_layout).setVisibility(View.GONE);
                        fragment.iconView.setVisibility(View.GONE);
                        fragment.messageView.setText(messageText);

                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fragment.contentLayout.findViewById(R.id.message_layout).getLayoutParams();
                        // Copies the top margin to the bottom so the message block has equal space
                        // above and below once the other rows are gone.
                        layoutParams.bottomMargin = layoutParams.topMargin;
                        fragment.contentLayout.findViewById(R.id.message_layout).setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }
}
