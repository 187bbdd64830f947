/*
 * Forwards an authenticator request to the calling authenticator activity on a background thread.
 * launch submits an ExecuteStepTask to a new single-thread executor and returns true without
 * waiting for it; run and reset do nothing.
 */
package unnamed;

import android.content.Context;

import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AuthenticatorLauncher3 implements AuthenticatorLauncher {
	@Override
	public final void run() {
	}

	@Override
	public final void reset() {
	}

	@Override
	public final AuthenticatorInfo2 getMetadata() {
		return new AuthenticatorMetadataV3();
	}

	@Override
	public final boolean launch(final Context context, final int requestCode, final String appId,
			final String id, final String userName) {
		// The context must be an AuthenticatorActivity or the cast throws ClassCastException; a
		// null context passes the cast and is caught by the check below.
		final AuthenticatorActivity activity = (AuthenticatorActivity) context;
		if (activity == null) {
			return false;
		}
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new ExecuteStepTask(activity));
		return true;
	}
}
