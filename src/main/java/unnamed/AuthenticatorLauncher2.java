/*
 * Launcher that runs the given AuthenticatorActivity's next step on a new single-thread executor
 * and, if that step returns false, sends error code 1 through the activity. The type, appId,
 * templateId and username arguments are not read, and metadata comes from Spec1560.
 */
package unnamed;

import android.content.Context;

import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AuthenticatorLauncher2 implements AuthenticatorLauncher {
    @Override
    public final AuthenticatorInfo2 getMetadata() {
        return new Spec1560();
    }

    @Override
    public final boolean launch(final Context context, final int type, final String appId,
        final String templateId, final String username) {
        // The context must be an AuthenticatorActivity. The cast runs before the null check, so
        // only a null context reaches the false return.
        final AuthenticatorActivity activity = (AuthenticatorActivity) context;
        if (activity == null) {
            return false;
        }

        final Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                // The next step gets a fresh empty list.
                if (!activity.executeNextStep(new ArrayList<>())) {
                    activity.sendErrorCode((short) 1, null);
                }
            }
        };

        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(runnable);
        // Returns true as soon as the task is queued, before it has run or reported anything.
        return true;
    }

    @Override
    public final void reset() {

    }

    @Override
    public final void run() {

    }
}
