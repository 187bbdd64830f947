package unnamed;

import com.google.common.primitives.UnsignedBytes;

public final class Spec1500 extends BasePngConfig {

    @Override
    public final void initialize() {
    }

    @Override
    public final String getAaguid() {
        return "53D5#1500";
    }

    @Override
    public final char getPolicy() {
        return '\u0002';
    }

    @Override
    public final char getVendorId() {
        return '\u3e07';
    }

    @Override
    public final byte getFlags() {
        return UnsignedBytes.parseUnsignedByte("3");
    }
}
