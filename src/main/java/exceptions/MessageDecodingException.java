/*
 * Checked exception that holds a message and nothing else.
 */
package exceptions;

public class MessageDecodingException extends Exception {
  public MessageDecodingException(String message) {
    super(message);
  }
}
