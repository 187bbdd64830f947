/*
 * Five-second countdown with one-second ticks that ignores the ticks and, when it finishes, calls
 * showFingerprintDialog on the FingerprintAuthenticator3 it was given. Counting begins only when
 * start() is called.
 */
package unnamed;

import android.os.CountDownTimer;

public final class TimeoutTimer extends CountDownTimer {
    private final FingerprintAuthenticator3 callback;

    public TimeoutTimer(final FingerprintAuthenticator3 callback) {
        super(5000L, 1000L);
        this.callback = callback;
    }

    @Override
    public final void onFinish() {
        this.callback.showFingerprintDialog();
    }

    @Override
    public final void onTick(final long millisUntilFinished) {

    }
}
