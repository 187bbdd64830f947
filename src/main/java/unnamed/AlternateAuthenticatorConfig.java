package unnamed;

import com.google.common.primitives.UnsignedBytes;

/**
 * Alternate authenticator configuration.
 *
 * <p>Extends {@link BasePngConfig} and overrides the attestation type,
 * authenticator index, key protection and AAID.</p>
 */
public final class AlternateAuthenticatorConfig extends BasePngConfig {
    /**
     * Gives the same value as the default configuration.
     */
    @Override
    public char getAttestationType() {
        return 0x3e07;
    }

    @Override
    public byte getAuthenticatorIndex() {
        // Parses to 3, lower than the 24 in the default configuration.
        return UnsignedBytes.parseUnsignedByte("3");
    }

    @Override
    public char getKeyProtection() {
        return 1;
    }

    @Override
    public void initialize() { }

    @Override
    public String getAaid() {
        // Unlike this label, the base label is not shown in this class.
        return "53D5#1400";
    }
}
