/*
 * Checked exception holding just a message string, given at construction.
 */
package exceptions;

public class ProtocolViolationException extends Exception {
  public ProtocolViolationException(String message) {
    super(message);
  }
}
