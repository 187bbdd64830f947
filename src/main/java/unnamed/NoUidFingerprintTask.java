/*
 * Task of type "fingerPrint_NoUID" whose run does nothing; each metadata call returns a new
 * AlternateAuthenticatorConfig.
 */
package unnamed;

public final class NoUidFingerprintTask extends FidoActivityLauncher {

    @Override
    public final String getType() {
        return "fingerPrint_NoUID";
    }

    @Override
    public final void run() {

    }

    @Override
    public final AuthenticatorInfo2 getMetadata() {
        return new AlternateAuthenticatorConfig();
    }
}
