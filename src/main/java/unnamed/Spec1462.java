package unnamed;

import com.google.common.primitives.UnsignedBytes;

public final class Spec1462 implements AuthenticatorInfo2 {
    @Override
    public final void dispose() {
    }

    @Override
    public final void reset() {
    }

    @Override
    public final String getContentType() {
        return "image/png";
    }

    @Override
    public final int getContentLength() {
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
    public final void prepare() {
    }

    @Override
    public final void release() {
    }

    @Override
    public final char getBitDepth() {
        return 16;
    }

    @Override
    public final long getDisplayWidth() {
        return 540;
    }

    @Override
    public final void initialize() {
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final char getAttestationType() {
        return '\u3e07';
    }

    @Override
    public final char getDisplayMode() {
        return 76;
    }

    @Override
    public final byte getMatcherProtection() {
        return (byte) 5;
    }

    @Override
    public final long getDisplayHeight() {
        return 960;
    }

    @Override
    public final byte getKeyProtection() {
        return UnsignedBytes.parseUnsignedByte("25");
    }

    @Override
    public final char getColorType() {
        return '\u0002';
    }

    @Override
    public final char getAuthenticatorVersion() {
        return '\u0001';
    }

    @Override
    public final char getUserVerification() {
        return 3;
    }
}
