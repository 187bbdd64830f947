/*
 * Supplies a fixed set of authenticator metadata through the AuthenticatorInfo2 getters, each
 * returning a constant; the numeric values are written as decimal strings and read with Guava's
 * unsigned parsers. The load, save, refresh and other lifecycle-style methods have empty bodies,
 * so the object keeps no state and calls in any order give the same values.
 */
package unnamed;

import com.google.common.primitives.UnsignedBytes;
import com.google.common.primitives.UnsignedInts;
import com.google.common.primitives.UnsignedLongs;

public final class AuthenticatorMetadataV1 implements AuthenticatorInfo2 {
    @Override
    public final String getAaid() {
        return "53D5#1431";
    }

    @Override
    public final String getTcDisplayContentType() {
        return "image/png";
    }

    @Override
    public final byte getAuthenticatorIndex() {
        // parseUnsignedByte accepts "0" to "255" and throws NumberFormatException outside that
        // range; "7" yields byte 7, while values above 127 would read back negative as a signed
        // Java byte.
        return UnsignedBytes.parseUnsignedByte("7");
    }

    @Override
    public final void save() {
    }

    @Override
    public final char getKeyProtection() {
        // The int literal 1 becomes char code 1, not the character '1'.
        return 1;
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
