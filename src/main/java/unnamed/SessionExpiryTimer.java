/*
 * Waits five seconds after the caller starts it, ticking each second without effect, then calls
 * showPrompt on its FingerprintAuthenticator session.
 */
package unnamed;

import android.os.CountDownTimer;

public final class SessionExpiryTimer extends CountDownTimer {
    public final FingerprintAuthenticator session;

    public SessionExpiryTimer(FingerprintAuthenticator session) {
        super(5000, 1000);
        this.session = session;
    }

    @Override
    public final void onFinish() {
        this.session.showPrompt();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }
}
