/*
 * Overrides five BasePngConfig members with constants: index 4, as in AuthenticatorMetadataV8, a
 * different AAID, key protection 1, attestation 0x3e07 and an empty initialize.
 */
package unnamed;

import com.google.common.primitives.UnsignedBytes;

public final class AuthenticatorMetadataV9 extends BasePngConfig {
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
        return "53D5#1410";
    }

    @Override
    public final char getKeyProtection() {
        return 1;
    }

    @Override
    public final char getAttestationType()
    {
        return 0x3e07;
    }
}
