/*
 * Supplies the type string "fingerPrint_UID" and a new metadata object to the inherited
 * FidoActivityLauncher behaviour; run does nothing.
 */
package unnamed;

public final class FingerprintUidProfile extends FidoActivityLauncher {
	@Override
	public final AuthenticatorInfo2 getMetadata() {
		return new AuthenticatorMetadataV8();
	}

	@Override
	public final String getType() {
		return "fingerPrint_UID";
	}

	@Override
	public final void run() {
	}

}
