/*
 * A connector launcher whose type is "fingerPrint_UID" and whose getMetadata returns a new
 * AuthenticatorMetadataV9.
 */
package unnamed;

public final class SpassFingerprintBackend extends FidoActivityLauncher {
    @Override
    public final String getType() {
        return "fingerPrint_UID";
    }

    @Override
    public final void run() {
    }

    @Override
    public final AuthenticatorInfo2 getMetadata() {
        return new AuthenticatorMetadataV9();
    }
}
