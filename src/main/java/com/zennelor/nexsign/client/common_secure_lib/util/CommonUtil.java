/*
 * Hashing and byte helpers: a plain SHA-256 of a UTF-8 string, a salted SHA-256 applied 1000 times
 * over a matching template, and a byte-wise XOR of two arrays.
 */
package com.zennelor.nexsign.client.common_secure_lib.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import crypto.CryptoUtil2;

public class CommonUtil {

    /**
     * Returns the 32-byte SHA-256 digest of the UTF-8 bytes, or null if the algorithm or charset
     * is unavailable; a null value throws NullPointerException.
     */
    public static byte[] getSHA256Bytes(String value) {
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(value.getBytes("UTF-8"));
            return sha256.digest();
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Appends a fixed suffix to the template bytes, hashes that, then hashes each result again,
     * giving a 32-byte value, or null when SHA-256 cannot be obtained.
     */
    public static byte[] getSha256HashedValue(byte[] rawMatchingTemplate) {
        // The suffix is encoded with the platform default charset, so its bytes, and every hash
        // built on it, follow that charset.
        byte[] readyForHashedValue = CryptoUtil2.combine(rawMatchingTemplate, ("\u0628\u062c\u062f\u064a\u0629").getBytes());
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // ignored
        }
        if (digest != null) {
            byte[] result = readyForHashedValue;
            // digest() resets the MessageDigest, so each pass hashes only the previous 32-byte
            // output; the result is SHA-256 applied 1000 times to template plus suffix.
            for (int i = 0; i < 1000; i += 1) {
                digest.update(result);
                result = digest.digest();
            }
            return result;
        }
        return null;
    }

    /**
     * Output length is data1.length, and data2 must be at least that long or indexing throws; for
     * example {0x0F, 0xF0} xor {0xFF, 0xFF} gives {0xF0, 0x0F}.
     */
    public static byte[] xor(byte[] data1, byte[] data2) {
        byte[] result = new byte[data1.length];
        for(int i=0; i<data1.length; i++)
        {
            result[i] = (byte)(data1[i] ^ data2[i]);
        }

        return result;
    }

}
