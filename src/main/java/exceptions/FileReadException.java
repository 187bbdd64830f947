/*
 * Checked exception carrying only a message, which callers must catch or declare.
 */
package exceptions;

public class FileReadException extends Exception {
  public FileReadException(String message) {
    super(message);
  }
}
