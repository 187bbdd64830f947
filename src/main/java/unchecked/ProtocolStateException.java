/*
 * Unchecked exception that carries only a message.
 */
package unchecked;

public class ProtocolStateException extends RuntimeException {
  public ProtocolStateException(String message) {
    super(message);
  }
}
