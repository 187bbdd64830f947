/*
 * Stretches the input into a 32-byte value by appending a fixed UTF-8 suffix and then applying
 * SHA-256 1000 times, each round hashing the previous digest. It returns null if SHA-256 is
 * unavailable.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import crypto.CryptoUtil2;

public final class IteratedSha256 {
    public static byte[] iterativeHash(final byte[] input) {
        byte[] result = CryptoUtil2.combine(input,
                "\u0628\u062c\u062f\u064a\u0629".getBytes(StandardCharsets.UTF_8));

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (final NoSuchAlgorithmException e) {
            // ignored
        }

        if (digest != null) {
            for (int i = 0; i < 1000; i++) {
                digest.update(result);
                // digest() also resets the MessageDigest, so each round hashes only the previous
                // result.
                result = digest.digest();
            }
            return result;
        }
        return null;
    }
}
