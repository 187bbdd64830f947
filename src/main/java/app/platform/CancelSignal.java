/*
 * Sends one cancel request to a listener and to a lazily created android.os.CancellationSignal,
 * with every field guarded by this object's monitor. cancel sets the flags under the lock but runs
 * the callbacks outside it, then clears cancelInProgress and wakes any waiters.
 * setOnCancelListener waits for that first, so a listener set after cancellation is called at
 * once.
 */
package app.platform;

/**
 * CancelSignal provides the ability to cancel an operation in progress.
 */
@Deprecated
public final class CancelSignal {

    public Object cancellationSignal;
    public boolean canceled;
    public boolean cancelInProgress;
    public OnCancelListener listener;

    /**
     * Only the first call has any effect and later calls return at once. The listener and signal
     * are copied under the lock so the callbacks run without holding it.
     */
    public void cancel() {
        OnCancelListener listener;
        Object cancellationSignalObj;
        synchronized (this) {
            if (canceled) {
                return;
            }
            canceled = true;
            cancelInProgress = true;
            listener = this.listener;
            cancellationSignalObj = cancellationSignal;
        }
        try {
            if (listener != null) {
                listener.onCancel();
            }
            if (cancellationSignalObj != null) {
                final android.os.CancellationSignal signal =
                        ((android.os.CancellationSignal) cancellationSignalObj);
                signal.cancel();
            }
        } finally {
            // This runs even if a callback throws, so threads blocked in
            // waitForCancelFinishedLocked are released.
            synchronized (this) {
                cancelInProgress = false;
                notifyAll();
            }
        }
    }

    public void setOnCancelListener(OnCancelListener listener) {
        synchronized (this) {
            waitForCancelFinishedLocked();

            if (this.listener == listener) {
                return;
            }
            this.listener = listener;
            if (!canceled || listener == null) {
                return;
            }
        }
        listener.onCancel();
    }

    /**
     * The caller must hold this object's monitor, because wait() requires it. An interrupt does
     * not end the loop, which keeps waiting until the cancel finishes.
     */
    public final void waitForCancelFinishedLocked() {
        while (cancelInProgress) {
            try {
                wait();
            } catch (InterruptedException ex) {
            }
        }
    }

    public Object getCancellationSignal() {
        synchronized (this) {
            if (cancellationSignal == null) {
                final android.os.CancellationSignal signal = new android.os.CancellationSignal();
                this.cancellationSignal = signal;
                if (canceled) {
                    signal.cancel();
                }
            }
            return cancellationSignal;
        }
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
