/*
 * Supplies a fixed set of authenticator metadata values through AuthenticatorInfo2 and holds no
 * state. Numeric values are either literals or parsed from decimal strings with Guava's unsigned
 * parsers, and every lifecycle method is empty.
 */
package unnamed;

import com.google.common.primitives.UnsignedBytes;
import com.google.common.primitives.UnsignedInts;
import com.google.common.primitives.UnsignedLongs;

/**
 * Default metadata values for an authenticator.
 */
public final class DefaultAuthenticatorConfig implements AuthenticatorInfo2 {
    @Override
    public long getPngHeight() {
        // The string is parsed as an unsigned decimal, giving 960; a string that was not a valid
        // unsigned number would throw NumberFormatException on each call.
        return UnsignedLongs.parseUnsignedLong("960");
    }

    @Override
    public int getUserVerification(){
        return UnsignedInts.parseUnsignedInt("512");
    }

    @Override
    public char getPngColourType() {
        return 2;
    }

    @Override
    public char getTcDisplay() {
        return 3;
    }

    @Override
    public byte getAuthenticatorIndex() {
        // parseUnsignedByte accepts 0 to 255 and stores values above 127 as negative bytes, so
        // "24" stays 24.
        return UnsignedBytes.parseUnsignedByte("24");
    }

    @Override
    public char getKeyProtection() {
        return 2;
    }

    @Override
    public char getAttestationType() {
        return 0x3e07;
    }

    @Override
    public byte getMaxKeyHandles() {
        return UnsignedBytes.parseUnsignedByte("5");
    }

    @Override
    public String getAaid() {
        return "53D5#1561";
    }

    /**
     * Empty like every lifecycle method in this class, so these methods may be called in any order
     * with no effect.
     */
    @Override
    public void save() { }

    @Override
    public void validate() { }

    @Override
    public void update() { }

    @Override
    public void initialize() { }

    @Override
    public void release() { }

    @Override
    public void refresh() { }

    @Override
    public void clear() { }

    @Override
    public void load() { }

    @Override
    public long getPngWidth() {
        return UnsignedLongs.parseUnsignedLong("540");
    }

    @Override
    public String getTcDisplayContentType() {
        return "image/png";
    }

    @Override
    public char getPngBitDepth() {
        return 16;
    }

    @Override
    public char getAuthenticatorType() {
        return 'L';
    }
}
