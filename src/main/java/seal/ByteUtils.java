package seal;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class ByteUtils {

  /**
   * The body of a deciphered message as UTF-8 text.
   */
  public static String decodeBody(byte[] body) {
    return new String(body, StandardCharsets.UTF_8);
  }

  /**
   * Drops the zero sign byte a two's-complement array may start with.
   */
  public static byte[] toUnsignedBytes(byte[] bytes) {
    // A single byte is kept, so {0} stays {0} while {0, 0x80} becomes {0x80}. When nothing is
    // dropped, the same array is returned.
    if (bytes.length > 1 && bytes[0] == 0) {
      return Arrays.copyOfRange(bytes, 1, bytes.length);
    }
    return bytes;
  }
}
