package unnamed;

import com.google.common.primitives.UnsignedBytes;
import com.google.common.primitives.UnsignedInts;
import com.google.common.primitives.UnsignedLongs;

/**
 * Constant metadata entry. It differs from V1 in id, a retry limit of 2 and a bit length of 16.
 */
public final class AuthenticatorMetadataV7 implements AuthenticatorInfo2 {
    @Override
    public final String getAaid() {
        return "53D5#1422";
    }

    @Override
    public final String getIconMimeType() {
        return "image/png";
    }

    @Override
    public final byte getRetryLimit() {
        // The unsigned parse gives 2. Text outside 0 to 255 would throw.
        return UnsignedBytes.parseUnsignedByte("2");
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
        // Parsed as unsigned, so this returns 540. Out-of-range text throws.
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
        // The unsigned int parse gives 16.
        return UnsignedInts.parseUnsignedInt("16");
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
