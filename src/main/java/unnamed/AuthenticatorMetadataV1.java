package unnamed;

import com.google.common.primitives.UnsignedBytes;
import com.google.common.primitives.UnsignedInts;
import com.google.common.primitives.UnsignedLongs;

/**
 * Fixed metadata for one authenticator entry. Every getter returns a constant, and every lifecycle
 * callback does nothing.
 */
public final class AuthenticatorMetadataV1 implements AuthenticatorInfo2 {
    @Override
    public final String getAaid() {
        return "53D5#1431";
    }

    @Override
    public final String getIconMimeType() {
        return "image/png";
    }

    @Override
    public final byte getRetryLimit() {
        // Guava parses the text as an unsigned byte (0 to 255). It throws NumberFormatException
        // outside that range. Values above 127 would read as negative in a signed byte.
        return UnsignedBytes.parseUnsignedByte("7");
    }

    @Override
    public final void onInit() {
    }

    @Override
    public final char getSensorKind() {
        return 1;
    }

    @Override
    public final long getEnrollTimeout() {
        // Parsed as unsigned, so this returns 540. Text outside the unsigned long range would
        // throw instead of wrapping.
        return UnsignedLongs.parseUnsignedLong("540");
    }

    @Override
    public final void onRelease() {
    }

    @Override
    public final void onReset() {
    }

    @Override
    public final int getBitLength() {
        // The unsigned int parse gives 8. Text beyond 2^32-1 would throw NumberFormatException.
        return UnsignedInts.parseUnsignedInt("8");
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final char getAuthenticatorType() {
        // The char return type carries this as the unsigned 16-bit value 2.
        return 0x0002;
    }

    @Override
    public final char getSelection() {
        return 16;
    }

    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onFailure() {
    }

    @Override
    public final char getSensorId() {
        return 3;
    }

    @Override
    public final byte getVersion() {
        return UnsignedBytes.parseUnsignedByte("5");
    }

    @Override
    public final long getVerifyTimeout() {
        return UnsignedLongs.parseUnsignedLong("960");
    }

    @Override
    public final char getTypeCode() {
        return 'L';
    }

    @Override
    public final char getSymbol() {
        return 0x3e07;
    }

    @Override
    public final void onCancel() {
    }
}
