/*
 * Runs the activity's next step with an empty output list, and when that step reports false, sends
 * error code 1 with no extra data.
 */
package unnamed;

import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorActivity;

import java.util.ArrayList;

public final class ExecuteStepTask implements Runnable {
	public final AuthenticatorActivity activity;

	public ExecuteStepTask(final AuthenticatorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (!activity.executeNextStep(new ArrayList<String>())) {
			activity.sendErrorCode((short) 1, null);
		}
	}
}
