/*
 * Checked exception whose only content is the message it is given.
 */
package exceptions;

public class NullInputException extends Exception {
  public NullInputException(String message) {
    super(message);
  }
}
