/*
 * Joins byte arrays into a new array, using Guava's Bytes.concat.
 */
package crypto;

import com.google.common.primitives.Bytes;

public final class CryptoUtil2 {
    /**
     * a followed by b.
     */
    public static byte[] combine(byte[] a, byte[] b) {
        return Bytes.concat(a, b);
    }
}
