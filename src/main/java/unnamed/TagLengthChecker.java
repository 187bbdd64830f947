package unnamed;

import java.nio.ByteBuffer;

// Returns true when the buffer is shorter than the maximum length allowed for the tag,
// false otherwise (always false for tags without a limit).
public final class TagLengthChecker {

  public static boolean checkLength(short tag, ByteBuffer raw) {
    int ret = 0;
    if (tag == 10244) { // application id tag
      ret = 512;
    } else if (tag == 10246) { // username tag
      ret = 128;
    }
    // The bound is strict: a 512-byte app id or 128-byte username fails.
    return ret > raw.capacity();
  }
}
