package unnamed;

import com.google.common.primitives.UnsignedBytes;
import com.google.common.primitives.UnsignedInts;
import com.google.common.primitives.UnsignedLongs;

/**
 * Fixed metadata for a fingerprint authenticator. All lifecycle hooks are no-ops.
 */
public final class FingerprintDescriptor implements AuthenticatorInfo2 {
    @Override
    public final byte getRegistrationIndex() {
        // Unsigned parsing yields byte 1 here. Values above 127 would come back as negative Java
        // bytes.
        return UnsignedBytes.parseUnsignedByte("1");
    }

    @Override
    public final String getIconMimeType() {
        return "image/png";
    }

    @Override
    public final char getAuthenticationType() {
        return 2;
    }

    @Override
    public final char getDisplayFormat() {
        return 0x10;
    }

    @Override
    public final char getAttestationFormat() {
        return 0x4c;
    }

    @Override
    public final String getAaid() {
        return "53D5#1550";
    }

    @Override
    public final char getAssertionMode() {
        return 0x3e07;
    }

    /**
     * Non-zero, so GetInfo includes the PNG display characteristics for this authenticator.
     */
    @Override
    public final char getKeyProtectionMode() {
        return 3;
    }

    @Override
    public final char getAttachmentType() {
        return 2;
    }

    @Override
    public final byte getVerificationMethod() {
        return UnsignedBytes.parseUnsignedByte("5");
    }

    @Override
    public final int getRetryCount() {
        return UnsignedInts.parseUnsignedInt("4");
    }

    /**
     * Passed to GetInfo as the int timeout field of the display characteristics, with the
     * registration timeout of 540 as the last field.
     */
    @Override
    public final long getAssertionTimeout() {
        return UnsignedLongs.parseUnsignedLong("960");
    }

    @Override
    public final long getRegistrationTimeout() {
        return UnsignedLongs.parseUnsignedLong("540");
    }

    @Override
    public final void onRegistrationStart() {

    }

    @Override
    public final void onAuthenticationStart() {

    }

    @Override
    public final void onAssertionStart() {

    }

    @Override
    public final void onVerificationStart() {

    }

    @Override
    public final void onSessionClose() {

    }

    @Override
    public final void onRegistrationEnd() {

    }

    @Override
    public final void onAuthenticationEnd() {

    }

    @Override
    public final void onAssertionEnd() {

    }
}
