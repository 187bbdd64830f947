package unnamed;

import java.nio.ByteBuffer;

// Returns true when the buffer is shorter than the maximum length allowed for the tag,
// false otherwise (always false for tags without a limit).
public final class TagLengthChecker {

  public static boolean checkLength(short tag, ByteBuffer raw) {
    int maxLength = 0;
    if (tag == 10244) { // application id tag
      maxLength = 512;
    } else if (tag == 10246) { // username tag
      maxLength = 128;
    }
    // The bound is strict: a 512-byte app id or 128-byte username fails.
    return maxLength > raw.capacity();
  }
}
