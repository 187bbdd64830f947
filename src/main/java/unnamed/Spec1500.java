package unnamed;

import com.google.common.primitives.UnsignedBytes;

public final class Spec1500 extends BasePngConfig {

    @Override
    public final void initialize() {
    }

    @Override
    public final String getAaid() {
        return "53D5#1500";
    }

    @Override
    public final char getKeyProtection() {
        return '\u0002';
    }

    @Override
    public final char getAttestationType() {
        return '\u3e07';
    }

    @Override
    public final byte getAuthenticatorIndex() {
        return UnsignedBytes.parseUnsignedByte("3");
    }
}
