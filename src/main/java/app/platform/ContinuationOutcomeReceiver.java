/*
 * Adapts a Kotlin continuation to the platform OutcomeReceiver callback. Its own AtomicBoolean
 * state ensures that only the first onResult or onError resumes the continuation, and later calls
 * are dropped.
 */
package app.platform;

import android.os.OutcomeReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

public final class ContinuationOutcomeReceiver<R, E extends Throwable> extends AtomicBoolean
        implements OutcomeReceiver<R, E> {
    public final Continuation<R> continuation;

    public ContinuationOutcomeReceiver(final Continuation<? super R> continuation) {
        super(false);
        this.continuation = (Continuation<R>) continuation;
    }

    @Override
    public void onError(final E error) {
        // compareAndSet lets exactly one of two racing callbacks win. The error is wrapped as a
        // Result failure so the continuation resumes with that exception.
        if (compareAndSet(false, true)) {
            continuation.resumeWith(ResultKt.createFailure(error));
        }
    }

    @Override
    public void onResult(final R result) {
        if (compareAndSet(false, true)) {
            continuation.resumeWith(result);
        }
    }

    @Override
    public String toString() {
        return "ContinuationOutcomeReceiver(outcomeReceived = " + get() + ")";
    }
}
