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
    public final String getTcDisplayContentType() {
        return "image/png";
    }

    @Override
    public final int getUserVerification() {
        return 512;
    }

    @Override
    public final String getAaid() {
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
    public final char getPngBitDepth() {
        return 16;
    }

    @Override
    public final long getPngWidth() {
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
    public final char getAttestationType() {
        return '\u3e07';
    }

    @Override
    public final char getAuthenticatorType() {
        return 76;
    }

    @Override
    public final byte getMaxKeyHandles() {
        return (byte) 5;
    }

    @Override
    public final long getPngHeight() {
        return 960;
    }

    @Override
    public final byte getAuthenticatorIndex() {
        return UnsignedBytes.parseUnsignedByte("25");
    }

    @Override
    public final char getPngColourType() {
        return '\u0002';
    }

    @Override
    public final char getKeyProtection() {
        return '\u0001';
    }

    @Override
    public final char getTcDisplay() {
        return 3;
    }
}
