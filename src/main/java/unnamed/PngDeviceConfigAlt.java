package unnamed;

import com.google.common.primitives.UnsignedBytes;
import com.google.common.primitives.UnsignedInts;
import com.google.common.primitives.UnsignedLongs;

// Fixed parameters of a PNG-based authenticator.
public final class PngDeviceConfigAlt implements AuthenticatorInfo2 {

    @Override
    public final char getPngColourType() {
        return '\u0002';
    }

    @Override
    public final char getAuthenticatorType() {
        return 'L';
    }

    @Override
    public final char getTcDisplay() {
        return '\u0003';
    }

    @Override
    public final char getPngBitDepth() {
        return 16;
    }

    @Override
    public final char getKeyProtection() {
        return 1;
    }

    @Override
    public final int getUserVerification() {
        return UnsignedInts.parseUnsignedInt("512");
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
        return UnsignedBytes.parseUnsignedByte("12");
    }

    @Override
    public final long getPngWidth() {
        return UnsignedLongs.parseUnsignedLong("540");
    }

    @Override
    public final long getPngHeight() {
        return UnsignedLongs.parseUnsignedLong("960");
    }

    @Override
    public final byte getMaxKeyHandles() {
        return UnsignedBytes.parseUnsignedByte("5");
    }

    @Override
    public final void save() {}

    @Override
    public final void validate() {}

    @Override
    public final void update() {}

    @Override
    public final void initialize() {}

    @Override
    public final void release() {}

    @Override
    public final void refresh() {}

    @Override
    public final void clear() {}

    @Override
    public final void load() {}

    @Override
    public final String getAaid() {
        return "53D5#1463";
    }
}
