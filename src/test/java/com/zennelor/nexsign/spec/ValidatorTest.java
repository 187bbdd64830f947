/*
 * Checks that the format validators accept well-formed values and reject near misses, including
 * the 65535/65536 boundary for unsigned shorts and chosen authenticator metadata combinations.
 */
package com.zennelor.nexsign.spec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennelor.nexsign.spec.uaf.util.AuthenticatorValidator;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;

import org.junit.Test;

public class ValidatorTest {
    @Test
    public void typeValidatorAcceptsWellFormedValuesOnly() {
        assertTrue(TypeValidator.isValidAaid("ABCD#1234"));
        // Lowercase letters together with a z in the number part make the AAID fail.
        assertFalse(TypeValidator.isValidAaid("abcd#12z4"));
        assertTrue(TypeValidator.isValidServerChallenge(UafJsonTest.CHALLENGE));
        // A challenge this short is rejected.
        assertFalse(TypeValidator.isValidServerChallenge("AAAA"));
        assertTrue(TypeValidator.isValidTrustedFacetId("https://example.com"));
        assertTrue(TypeValidator.isValidTrustedFacetId("android:apk-key-hash:abc"));
        // Only https and android:apk-key-hash facets are accepted.
        assertFalse(TypeValidator.isValidTrustedFacetId("ftp:x"));
        assertTrue(TypeValidator.isUnsignedShort(65535));
        assertFalse(TypeValidator.isUnsignedShort(65536));
    }

    @Test
    public void authenticatorMetadataCombinations() {
        assertTrue(AuthenticatorValidator.isValidAuthenticatorMetadata((short) 6, (short) 2, 1));
        assertTrue(AuthenticatorValidator.isValidAuthenticatorMetadata((short) 1, (short) 1, 0x18));
        assertTrue(AuthenticatorValidator.isValidAuthenticatorMetadata((short) 0x11, (short) 4, 2));
        // Each false case differs from a true one in a single value. The first value is 3 instead
        // of 6 with the same 2 and 1.
        assertFalse(AuthenticatorValidator.isValidAuthenticatorMetadata((short) 3, (short) 2, 1));
        // With 1 and 1, a third value of 0x10 fails where 0x18 passes.
        assertFalse(AuthenticatorValidator.isValidAuthenticatorMetadata((short) 1, (short) 1, 0x10));
        // With 4 and 2, a first value of 0x10 fails where 0x11 passes.
        assertFalse(AuthenticatorValidator.isValidAuthenticatorMetadata((short) 0x10, (short) 4, 2));
    }
}
