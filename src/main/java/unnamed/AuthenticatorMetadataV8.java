/*
 * Overrides five members of BasePngConfig with constants: index 4, an AAID string, key protection
 * 2, attestation 0x3e07 and an empty initialize; the remaining members are inherited.
 */
package unnamed;

import com.google.common.primitives.UnsignedBytes;

public final class AuthenticatorMetadataV8 extends BasePngConfig {
    @Override
    public final byte getAuthenticatorIndex()
    {
        return UnsignedBytes.parseUnsignedByte("4");
    }

    @Override
    public final void initialize()
    {
    }

    @Override
    public final String getAaid() {
        return "53D5#1510";
    }

    @Override
    public final char getKeyProtection() {
        return 2;
    }

    @Override
    public final char getAttestationType()
    {
        return 0x3e07;
    }
}
