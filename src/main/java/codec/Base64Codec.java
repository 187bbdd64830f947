package codec;

import java.util.Base64;

/**
 * Base64 of the SEAL messages. Decoding skips characters outside the alphabet.
 */
public final class Base64Codec {

  public static String encode(byte[] data, boolean urlSafe) {
    return (urlSafe ? Base64.getUrlEncoder() : Base64.getEncoder()).encodeToString(data);
  }

  public static byte[] decode(String text) {
    // '-' and '_' are mapped to '+' and '/', so one decoder reads both the URL-safe and the
    // standard form.
    return Base64.getMimeDecoder().decode(text.replace('-', '+').replace('_', '/'));
  }
}
