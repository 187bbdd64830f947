/*
 * Checked exception with a message as its only state.
 */
package exceptions;

public class UnsupportedVersionException extends Exception {
  public UnsupportedVersionException(String message) {
    super(message);
  }
}
