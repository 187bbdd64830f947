/*
 * Holds fixed metadata for one fingerprint authenticator, which GetInfoCommandHandler reads getter
 * by getter when it builds a GetInfo entry. Every getter returns a constant, and every lifecycle
 * method is empty, so the lifecycle calls that handler makes do nothing here.
 */
package unnamed;

import com.google.common.primitives.UnsignedBytes;
import com.google.common.primitives.UnsignedInts;
import com.google.common.primitives.UnsignedLongs;

public final class FingerprintDescriptor implements AuthenticatorInfo2 {
    @Override
    public final byte getAuthenticatorIndex() {
        // The parser turns the decimal text into the value, here index 1. The maximum key handles
        // (5) and user verification (4) below are produced the same way.
        return UnsignedBytes.parseUnsignedByte("1");
    }

    @Override
    public final String getTcDisplayContentType() {
        return "image/png";
    }

    @Override
    public final char getKeyProtection() {
        return 2;
    }

    @Override
    public final char getPngBitDepth() {
        return 0x10;
    }

    @Override
    public final char getAuthenticatorType() {
        return 0x4c;
    }

    @Override
    public final String getAaid() {
        return "53D5#1550";
    }

    @Override
    public final char getAttestationType() {
        return 0x3e07;
    }

    @Override
    public final char getTcDisplay() {
        // Because this is non-zero, GetInfoCommandHandler adds the content type and one PNG
        // characteristics entry built from the PNG getters.
        return 3;
    }

    @Override
    public final char getPngColourType() {
        return 2;
    }

    @Override
    public final byte getMaxKeyHandles() {
        return UnsignedBytes.parseUnsignedByte("5");
    }

    @Override
    public final int getUserVerification() {
        return UnsignedInts.parseUnsignedInt("4");
    }

    @Override
    public final long getPngHeight() {
        // GetInfoCommandHandler narrows this height of 960 and the width of 540 to int; both fit
        // unchanged.
        return UnsignedLongs.parseUnsignedLong("960");
    }

    @Override
    public final long getPngWidth() {
        return UnsignedLongs.parseUnsignedLong("540");
    }

    @Override
    public final void save() {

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
    public final void release() {

    }

    @Override
    public final void refresh() {

    }

    @Override
    public final void clear() {

    }

    @Override
    public final void load() {

    }
}
