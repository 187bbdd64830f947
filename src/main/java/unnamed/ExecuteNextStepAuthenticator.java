package unnamed;

import android.content.Context;

import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorActivity;

import java.util.concurrent.Executors;

/**
 * Authenticator that triggers the next step in the FIDO flow.
 *
 * <p>The step runs on a background thread to avoid blocking the caller.</p>
 */
public final class ExecuteNextStepAuthenticator implements AuthenticatorLauncher {
    @Override
    public boolean launch(final Context context, final int protocolId, final String appId, final String templateId, final String userName) {
        // The cast throws ClassCastException for any context that is not an AuthenticatorActivity,
        // so the null check below only catches a null context.
        AuthenticatorActivity activity = (AuthenticatorActivity) context;

        if (activity == null) {
            return false;
        }

        // Execute next step asynchronously to avoid blocking UI
        Executors.newSingleThreadExecutor().execute(new ExecuteNextStepTask(activity));
        // True means the task was queued, not that the step succeeded.
        return true;
    }

    @Override
    public void run() {
        // No action required on raw run
    }

    @Override
    public void reset() {
        // No state to reset
    }

    @Override
    public AuthenticatorInfo2 getMetadata() {
        return new ImageProfileD();
    }
}
