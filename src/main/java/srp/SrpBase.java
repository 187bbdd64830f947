package srp;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * What both parties of the exchange share: the group, random secrets, and the cipher of the
 * message bodies, which XORs the data with SHA-256(key || 4-byte block counter), so the same
 * call opens what it sealed.
 */
public class SrpBase {
    public final SrpGroup group;
    public final SecureRandom random = new SecureRandom();
    public boolean finished;

    public SrpBase(SrpGroup group) {
        this.group = group;
    }

    public BigInteger randomBigInteger(int bits) {
        // Uniform in [0, 2^bits), so the result may have fewer significant bits than asked for. A
        // negative bits value throws.
        return new BigInteger(bits, random);
    }

    public byte[] hashPair(byte[] key, String text) {
        return hashWith(key, text.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] hashWith(byte[] key, byte[] data) {
        MessageDigest sha256;
        try {
            sha256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // The output always has the input's length with no padding, so empty data gives an empty
        // array.
        byte[] out = new byte[data.length];
        byte[] block = null;
        for (int i = 0; i < data.length; i++) {
            // Starts a fresh 32-byte block every 32 bytes. Byte 40 uses block 1 = SHA-256(key ||
            // 00 00 00 01) at offset 8.
            if (i % 32 == 0) {
                // digest() resets the hash, so the key must be fed again before each block.
                sha256.update(key);
                block = sha256.digest(ByteBuffer.allocate(4).putInt(i / 32).array());
            }
            out[i] = (byte) (data[i] ^ block[i % 32]);
        }
        return out;
    }

    public byte[] concatAll(byte[][] parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    public boolean isFinished() {
        return finished;
    }
}
