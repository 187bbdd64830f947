/*
 * Checked exception with only a message, passed to the Exception constructor.
 */
package exceptions;

public class InvalidSealIdException extends Exception {
  public InvalidSealIdException(String message) {
    super(message);
  }
}
