/*
 * Turns a Handler into an Executor: each submitted Runnable is posted to the handler's queue and
 * runs on its thread.
 */
package app.platform;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import androidx.core.util.Preconditions;

/**
 * ExecutorCompat provides an Executor for which submitted tasks are posted to the given Handler.
 */
public final class ExecutorCompat {

    public static Executor createExecutor(Handler handler) {
        return new HandlerExecutor(handler);
    }

    public static class HandlerExecutor implements Executor {
        public final Handler handler;

        public HandlerExecutor(Handler handler) {
            this.handler = Preconditions.checkNotNull(handler);
        }

        @Override
        public void execute(Runnable command) {
            // post returns false when the handler's looper is quitting, so the task is rejected
            // with an exception instead of being lost. A null handler or command fails early
            // through checkNotNull.
            if (!handler.post(Preconditions.checkNotNull(command))) {
                throw new RejectedExecutionException(handler + " is shutting down");
            }
        }
    }
}
