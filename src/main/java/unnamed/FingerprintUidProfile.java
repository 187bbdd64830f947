package unnamed;

/**
 * Metadata and type "fingerPrint_UID" only; run() does nothing.
 */
public final class FingerprintUidProfile extends FidoActivityLauncher {
	@Override
	public final AuthenticatorInfo2 getMetadata() {
		final AuthenticatorInfo2 result = new AuthenticatorMetadataV8();
		return result;
	}

	@Override
	public final String getType() {
		final String result = "fingerPrint_UID";
		return result;
	}

	@Override
	public final void run() {
	}

}
