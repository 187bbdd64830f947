/*
 * Checked exception carrying a message, with no cause or extra state.
 */
package exceptions;

public class MissingCipherException extends Exception {
  public MissingCipherException(String message) {
    super(message);
  }
}
