/*
 * launch hands all five arguments to a private AuthenticatorLauncher3 and returns its result; run
 * and reset do nothing, and getMetadata builds a new DefaultAuthenticatorConfig on each call.
 */
package unnamed;

import android.content.Context;

/**
 * The user-verification-less authenticator on the Keystore: runs the next step as
 * AuthenticatorLauncher3 does.
 */
public final class UvlessKeystoreHandler implements AuthenticatorLauncher {
	/**
	 * One instance per handler, shared by every launch call on it.
	 */
	private final AuthenticatorLauncher3 steps = new AuthenticatorLauncher3();

	@Override
	public final void run() {
	}

	@Override
	public final void reset() {
	}

	@Override
	public final AuthenticatorInfo2 getMetadata() {
		return new DefaultAuthenticatorConfig();
	}

	@Override
	public final boolean launch(final Context context, final int requestCode, final String appId,
			final String id, final String userName) {
		return steps.launch(context, requestCode, appId, id, userName);
	}
}
