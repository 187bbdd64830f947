/*
 * Declares the callback that hands an authenticator's short status code and response bytes to a
 * receiver.
 */
package unnamed;

public interface AuthenticatorResponseSender {
    void sendAuthenticatorResponse(short code, byte[] data);
}
