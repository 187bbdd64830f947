package unnamed;

import android.content.Context;

/**
 * Abstraction interface for acting as a launcher for authenticators
 */
public interface AuthenticatorLauncher extends Runnable {
    /**
     * Returns the constant metadata object for the authenticator this launcher starts.
     */
    AuthenticatorInfo2 getMetadata();

    /**
     * Launches an authenticator process
     *
     * @param requestCode 101 to register, 102 to authenticate
     * @return true if the request code was handled, false otherwise
     */
    boolean launch(Context context, int requestCode, String appId, String templateId, String userName);

    /**
     * Called to return the launcher to its starting state. The launchers shown do nothing here.
     */
    void reset();
}
