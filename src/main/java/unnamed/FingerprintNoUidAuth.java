/*
 * Launcher of type "fingerPrint_NoUID" whose metadata comes from Spec1500; its run method does
 * nothing.
 */
package unnamed;

public final class FingerprintNoUidAuth extends FidoActivityLauncher {
    @Override
    public final String getType() {
        return "fingerPrint_NoUID";
    }

    @Override
    public final AuthenticatorInfo2 getMetadata() {
        return new Spec1500();
    }

    @Override
    public final void run() {

    }
}
