/*
 * Supplies fixed metadata values through the AuthenticatorInfo2 getters, including an AAID string,
 * index 9, key protection 2 and user verification 8. Numeric strings are converted by Guava's
 * unsigned parsers, and every lifecycle-style method has an empty body, so the object keeps no
 * state and may be queried in any order.
 */
package unnamed;

import com.google.common.primitives.UnsignedBytes;
import com.google.common.primitives.UnsignedInts;
import com.google.common.primitives.UnsignedLongs;

public final class AuthenticatorMetadataV5 implements AuthenticatorInfo2 {
    @Override
    public final String getAaid() {
        return "53D5#1564";
    }

    @Override
    public final String getTcDisplayContentType() {
        return "image/png";
    }

    @Override
    public final byte getAuthenticatorIndex() {
        // Index 9 is also returned by AuthenticatorMetadataV6, which has a different AAID.
        return UnsignedBytes.parseUnsignedByte("9");
    }

    @Override
    public final void save() {
    }

    @Override
    public final char getKeyProtection() {
        return 2;
    }

    @Override
    public final long getPngWidth() {
        return UnsignedLongs.parseUnsignedLong("540");
    }

    @Override
    public final void validate() {
    }

    @Override
    public final void update() {
    }

    @Override
    public final int getUserVerification() {
        // parseUnsignedInt("8") yields 8; it throws NumberFormatException for non-numeric or
        // negative text.
        return UnsignedInts.parseUnsignedInt("8");
    }

    @Override
    public final void initialize() {
    }

    @Override
    public final void release() {
    }

    @Override
    public final char getPngColourType() {
        return 0x0002;
    }

    @Override
    public final char getPngBitDepth() {
        return 16;
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void clear() {
    }

    @Override
    public final char getTcDisplay() {
        return 3;
    }

    @Override
    public final byte getMaxKeyHandles() {
        return UnsignedBytes.parseUnsignedByte("5");
    }

    @Override
    public final long getPngHeight() {
        // parseUnsignedLong gives 960L; strings above Long.MAX_VALUE would come back negative as a
        // signed long.
        return UnsignedLongs.parseUnsignedLong("960");
    }

    @Override
    public final char getAuthenticatorType() {
        return 'L';
    }

    @Override
    public final char getAttestationType() {
        return 0x3e07;
    }

    @Override
    public final void load() {
    }
}
