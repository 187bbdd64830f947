package unnamed;

import com.google.common.primitives.UnsignedBytes;
import com.google.common.primitives.UnsignedInts;
import com.google.common.primitives.UnsignedLongs;

public final class DefaultConfig implements AuthenticatorInfo2 {

    @Override
    public final int getUserVerification() {
        return UnsignedInts.parseUnsignedInt("8");
    }

    @Override
    public final char getAttestationType() {
        return '\u3e07';
    }

    @Override
    public final String getTcDisplayContentType() {
        return "image/png";
    }

    @Override
    public final byte getAuthenticatorIndex() {
        return UnsignedBytes.parseUnsignedByte("7");
    }

    @Override
    public final char getKeyProtection() {
        return '\u0002';
    }

    @Override
    public final void save() {
    }

    @Override
    public final char getPngColourType() {
        return '\u0002';
    }

    @Override
    public final char getPngBitDepth() {
        return '\u0010';
    }

    @Override
    public final char getTcDisplay() {
        return '\u0003';
    }

    @Override
    public final String getAaid() {
        return "53D5#1531";
    }

    @Override
    public final char getAuthenticatorType() {
        return 'L';
    }

    @Override
    public final void validate() {
    }

    @Override
    public final void update() {
    }

    @Override
    public final void initialize() {
    }

    @Override
    public final long getPngWidth() {
        return UnsignedLongs.parseUnsignedLong("540");
    }

    @Override
    public final byte getMaxKeyHandles() {
        return UnsignedBytes.parseUnsignedByte("5");
    }

    @Override
    public final void release() {
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void clear() {
    }

    @Override
    public final long getPngHeight() {
        return UnsignedLongs.parseUnsignedLong("960");
    }

    @Override
    public final void load() {
    }

}
