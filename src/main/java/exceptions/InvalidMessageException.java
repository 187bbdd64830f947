/*
 * Checked exception with only a message; it adds no fields or codes.
 */
package exceptions;

public class InvalidMessageException extends Exception {
  public InvalidMessageException(String message) {
    super(message);
  }
}
