package unnamed;

import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorActivity;

import java.util.ArrayList;

/**
 * Runnable task that advances the authentication flow to the next step.
 *
 * <p>Used by {@link ExecuteNextStepAuthenticator} to continue processing
 * in the background with an empty list.</p>
 */
public final class ExecuteNextStepTask implements Runnable {
    public final AuthenticatorActivity activity;

    /**
     * Constructs a task bound to the given activity.
     *
     * @param activity The activity containing the authentication state
     */
    public ExecuteNextStepTask(AuthenticatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Attempt to execute the next FIDO processing step
        if (!activity.executeNextStep(new ArrayList<>())) {
            // If execution fails, report error code 1
            activity.sendErrorCode((short) 1, null);
        }
    }
}
