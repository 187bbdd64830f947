/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package errors;

public class IllegalParameterException extends RuntimeException {
  public IllegalParameterException(String message) {
    super(message);
  }
}
