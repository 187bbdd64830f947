/*
 * Returns a copy of a byte array made with clone, and passes null through unchanged.
 */
package arrays;

public final class ByteArrays {
    public static byte[] copy(byte[] bytes) {
        return bytes == null ? null : bytes.clone();
    }
}
