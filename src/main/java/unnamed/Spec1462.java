package unnamed;

import com.google.common.primitives.UnsignedBytes;

public final class Spec1462 implements AuthenticatorInfo2 {
    @Override
    public final void save() {
    }

    @Override
    public final void validate() {
    }

    @Override
    public final String getImageType() {
        return "image/png";
    }

    @Override
    public final int getMaxKeyLength() {
        return 512;
    }

    @Override
    public final String getAaguid() {
        return "53D5#1462";
    }

    @Override
    public final void clear() {
    }

    @Override
    public final void update() {
    }

    @Override
    public final void release() {
    }

    @Override
    public final char getSensorType() {
        return 16;
    }

    @Override
    public final long getTimeout() {
        return 540;
    }

    @Override
    public final void initialize() {
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void load() {
    }

    @Override
    public final char getVendorId() {
        return '\u3e07';
    }

    @Override
    public final char getTransport() {
        return 76;
    }

    @Override
    public final byte getRetryCount() {
        return (byte) 5;
    }

    @Override
    public final long getMaxResponseLength() {
        return 960;
    }

    @Override
    public final byte getFlags() {
        return UnsignedBytes.parseUnsignedByte("25");
    }

    @Override
    public final char getFormat() {
        return '\u0002';
    }

    @Override
    public final char getPolicy() {
        return '\u0001';
    }

    @Override
    public final char getKeyProtection() {
        return 3;
    }
}
