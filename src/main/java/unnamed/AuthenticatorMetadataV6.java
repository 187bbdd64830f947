/*
 * Returns hard-coded authenticator metadata through the AuthenticatorInfo2 getters: an AAID
 * string, index 9, key protection 1, user verification 8 and attestation 0x3e08. Numeric strings
 * go through Guava's unsigned parsers, and the lifecycle-style methods have empty bodies, so every
 * call returns the same constants.
 */
package unnamed;

import com.google.common.primitives.UnsignedBytes;
import com.google.common.primitives.UnsignedInts;
import com.google.common.primitives.UnsignedLongs;

public final class AuthenticatorMetadataV6 implements AuthenticatorInfo2 {
    @Override
    public final String getAaid() {
        return "53D5#1464";
    }

    @Override
    public final String getTcDisplayContentType() {
        return "image/png";
    }

    @Override
    public final byte getAuthenticatorIndex() {
        // The same index 9 as AuthenticatorMetadataV5, paired here with a different AAID.
        return UnsignedBytes.parseUnsignedByte("9");
    }

    @Override
    public final void save() {
    }

    @Override
    public final char getKeyProtection() {
        // Char code 1, not the character '1'.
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
        // One more than the 0x3e07 that the other descriptors here return; as an unsigned char its
        // value is 15880.
        return 0x3e08;
    }

    @Override
    public final void load() {
    }
}
