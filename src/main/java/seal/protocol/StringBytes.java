package seal.protocol;

import java.nio.charset.StandardCharsets;

/**
 * Text to and from UTF-8 bytes; no bytes give no text.
 */
public final class StringBytes {

  /**
   * Throws NullPointerException on null text, whereas toText maps null to null.
   */
  public static byte[] toBytes(String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  public static String toText(byte[] bytes) {
    return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
  }
}
