package app.platform;

import android.os.OutcomeReceiver;

import kotlin.coroutines.Continuation;

/**
 * Convert a continuation to an [OutcomeReceiver] instance that resumes it at most once.
 */
public final class OutcomeReceiverKt {
    /**
     * Each call returns a new receiver that resumes the continuation with the first outcome only.
     */
    public static final <R, E extends Throwable> OutcomeReceiver<R, E> asOutcomeReceiver(
            Continuation<? super R> continuation) {
        return new ContinuationOutcomeReceiver<>(continuation);
    }
}
