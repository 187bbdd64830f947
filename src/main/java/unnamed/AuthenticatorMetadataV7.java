package unnamed;

import com.google.common.primitives.UnsignedBytes;
import com.google.common.primitives.UnsignedInts;
import com.google.common.primitives.UnsignedLongs;

/**
 * Constant metadata entry. It differs from V1 in id, a retry limit of 2 and a bit length of 16.
 */
public final class AuthenticatorMetadataV7 implements AuthenticatorInfo2 {
    @Override
    public final String getAaguid() {
        return "53D5#1422";
    }

    @Override
    public final String getImageType() {
        return "image/png";
    }

    @Override
    public final byte getFlags() {
        // The unsigned parse gives 2. Text outside 0 to 255 would throw.
        return UnsignedBytes.parseUnsignedByte("2");
    }

    @Override
    public final void save() {
    }

    @Override
    public final char getPolicy() {
        return 1;
    }

    @Override
    public final long getTimeout() {
        // Parsed as unsigned, so this returns 540. Out-of-range text throws.
        return UnsignedLongs.parseUnsignedLong("540");
    }

    @Override
    public final void validate() {
    }

    @Override
    public final void update() {
    }

    @Override
    public final int getMaxKeyLength() {
        // The unsigned int parse gives 16.
        return UnsignedInts.parseUnsignedInt("16");
    }

    @Override
    public final void initialize() {
    }

    @Override
    public final void release() {
    }

    @Override
    public final char getFormat() {
        // The char return type carries this as the unsigned 16-bit value 2.
        return 0x0002;
    }

    @Override
    public final char getSensorType() {
        return 16;
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void clear() {
    }

    @Override
    public final char getKeyProtection() {
        return 3;
    }

    @Override
    public final byte getRetryCount() {
        return UnsignedBytes.parseUnsignedByte("5");
    }

    @Override
    public final long getMaxResponseLength() {
        return UnsignedLongs.parseUnsignedLong("960");
    }

    @Override
    public final char getTransport() {
        return 'L';
    }

    @Override
    public final char getVendorId() {
        return 0x3e07;
    }

    @Override
    public final void load() {
    }
}
