package unnamed;

/**
 * What an authenticator operation reports its results to.
 */
public interface AuthenticatorListener {
}
