package unnamed;

import com.google.common.primitives.UnsignedBytes;

/**
 * Alternate authenticator configuration.
 *
 * <p>Extends {@link BasePngConfig} and overrides the delimiter,
 * retry limit, kind and label.</p>
 */
public final class AlternateAuthenticatorConfig extends BasePngConfig {
    /**
     * Gives the same value as the default configuration.
     */
    @Override
    public char getVendorId() {
        return 0x3e07;
    }

    @Override
    public byte getFlags() {
        // Parses to 3, lower than the 24 in the default configuration.
        return UnsignedBytes.parseUnsignedByte("3");
    }

    @Override
    public char getPolicy() {
        return 1;
    }

    @Override
    public void initialize() { }

    @Override
    public String getAaguid() {
        // Unlike this label, the base label is not shown in this class.
        return "53D5#1400";
    }
}
