/*
 * Declares the seven authenticator type bit flags and a fixed mask holding all of them, which
 * contains() tests against. The static block sets the mask once at class load, and nothing here
 * changes it afterward.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag;

/**
 * <pre>
 * AUTHENTICATOR TYPE
 *
 * bit 1. AUTHENTICATOR_TYPE_SECOND_FACTOR
 * bit 2. AUTHENTICATOR_TYPE_ROAMING
 * bit 3. AUTHENTICATOR_TYPE_PRIVATE_KEYHANDLE
 * bit 4. AUTHENTICATOR_TYPE_BUILT_IN_UI_ENROLLMENT_VERIFICATION
 * bit 5. AUTHENTICATOR_TYPE_BUILT_IN_UI_OPEN_SETTINGS
 * bit 6. AUTHENTICATOR_TYPE_NEED_APPID
 * bit 7. AUTHENTICATOR_TYPE_NOT_SUPPORT_ENROLLMENT
 *
 * </pre>
 */
public final class AuthenticatorType {

    public static final short AUTHENTICATOR_TYPE_SECOND_FACTOR = 0x0001;

    public static final short AUTHENTICATOR_TYPE_ROAMING = 0x0002;

    public static final short AUTHENTICATOR_TYPE_PRIVATE_KEYHANDLE = 0x0004;

    public static final short AUTHENTICATOR_TYPE_BUILT_IN_UI_ENROLLMENT_VERIFICATION = 0x0008;

    public static final short AUTHENTICATOR_TYPE_BUILT_IN_UI_OPEN_SETTINGS = 0x0010;

    public static final short AUTHENTICATOR_TYPE_NEED_APPID = 0x0020;

    public static final short AUTHENTICATOR_TYPE_NOT_SUPPORT_ENROLLMENT = 0x0040;

    /**
     * After the static block this is 0x007F, the OR of bits 0x0001 through 0x0040.
     */
    private static short sAuthenticatorType = 0;

    static {
        sAuthenticatorType |= AUTHENTICATOR_TYPE_SECOND_FACTOR;
        sAuthenticatorType |= AUTHENTICATOR_TYPE_ROAMING;
        sAuthenticatorType |= AUTHENTICATOR_TYPE_PRIVATE_KEYHANDLE;

        sAuthenticatorType |= AUTHENTICATOR_TYPE_BUILT_IN_UI_ENROLLMENT_VERIFICATION;
        sAuthenticatorType |= AUTHENTICATOR_TYPE_BUILT_IN_UI_OPEN_SETTINGS;
        sAuthenticatorType |= AUTHENTICATOR_TYPE_NEED_APPID;

        sAuthenticatorType |= AUTHENTICATOR_TYPE_NOT_SUPPORT_ENROLLMENT;
    }

    private AuthenticatorType() {
        // Thrown even when the constructor is reached through reflection, so the class cannot be
        // instantiated this way.
        throw new AssertionError();
    }

    /**
     * True if any bit of the argument overlaps the mask: contains(0x0003) and contains(0x0041) are
     * true, while contains(0x0080) is false. A null Short throws NullPointerException on unboxing.
     */
    public static boolean contains(Short authenticatorType) {
        return (sAuthenticatorType & authenticatorType) != 0;
    }

}
