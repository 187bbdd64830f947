/*
 * Checks the key protection, matcher protection and attachment hint bit fields of an authenticator
 * description for bit combinations that cannot coexist. The three public entry points take their
 * values from an AuthenticatorInfo, from raw metadata arguments, or from a MatchCriteria whose
 * null fields are skipped. All three funnel into the same three private checkers. Each checker
 * first asks the registry class whether the value is acceptable and then tests single bits with
 * isSet. A value passes only when every checker it reaches returns true, and the class holds no
 * state and cannot be instantiated.
 */
package com.zennelor.nexsign.spec.uaf.util;

import com.zennelor.nexsign.spec.common.registry.AttachmentHint;
import com.zennelor.nexsign.spec.common.registry.KeyProtection;
import com.zennelor.nexsign.spec.common.registry.MatcherProtection;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.protocol.MatchCriteria;

/**
 * <p>Class that provides basic functionalities to validate components of UAF protocol messages.</p>
 */
public final class AuthenticatorValidator {
    /**
     * Throws so that even reflective construction fails; the class is only a holder of static
     * checks.
     */
    private AuthenticatorValidator() {
        throw new AssertionError();
    }
    
    /**
     * True when any of the given bits is set, e.g. isSet(0x0A, 0x02) is true and isSet(0x0A, 0x04)
     * is false.
     */
    private static boolean isSet(int flags, int bits) {
        return ((flags & bits) != 0);
    }
    
    private static boolean isValidAttachmentHint(int attachmentHint) {
        // A value that AttachmentHint.contains rejects fails before any bit is tested.
        if (!AttachmentHint.contains(attachmentHint)) {
            return false;
        }
        
        boolean internal = isSet(attachmentHint, AttachmentHint.ATTACHMENT_HINT_INTERNAL);
        boolean external = isSet(attachmentHint, AttachmentHint.ATTACHMENT_HINT_EXTERNAL);
        boolean wired = isSet(attachmentHint, AttachmentHint.ATTACHMENT_HINT_WIRED);
        boolean wireless = isSet(attachmentHint, AttachmentHint.ATTACHMENT_HINT_WIRELESS);
        boolean NFC = isSet(attachmentHint, AttachmentHint.ATTACHMENT_HINT_NFC);
        boolean bluetooth = isSet(attachmentHint, AttachmentHint.ATTACHMENT_HINT_BLUETOOTH);
        boolean networked = isSet(attachmentHint, AttachmentHint.ATTACHMENT_HINT_NETWORK);
        boolean ready = isSet(attachmentHint, AttachmentHint.ATTACHMENT_HINT_READY);
        boolean wifiDirect = isSet(attachmentHint, AttachmentHint.ATTACHMENT_HINT_WIFI_DIRECT);
        
        // Internal excludes every other hint bit, so internal alone passes but internal together
        // with wired fails.
        if (internal && (external || wired || wireless || NFC || bluetooth || networked || ready || wifiDirect)) {
            return false;
        }
        
        // NFC, Bluetooth and Wi-Fi Direct each pass only together with the wireless bit; bluetooth
        // plus wireless passes, while bluetooth alone fails.
        if (NFC && !wireless) {
            return false;
        }
        
        if (bluetooth && !wireless) {
            return false;
        }
        
        if (wifiDirect && !wireless) {
            return false;
        }

        return true;
    }
    
    public static boolean isValidAuthenticator(AuthenticatorInfo authenticatorInfo) {
        // The checks short-circuit left to right, so a bad key protection returns false before the
        // matcher protection and attachment hint getters are called; a null argument throws
        // NullPointerException rather than returning false.
        return isValidKeyProtection(authenticatorInfo.getKeyProtection()) &&
                isValidMatcherProtection(authenticatorInfo.getMatcherProtection()) &&
                isValidAttachmentHint(authenticatorInfo.getAttachmentHint());
    }
    
    /**
     * Runs the same three checks as isValidAuthenticator for callers that hold the raw field
     * values instead of an AuthenticatorInfo.
     */
    public static boolean isValidAuthenticatorMetadata(short keyProtection, short matcherProtection, int attachmentHint) {
        return isValidKeyProtection(keyProtection) &&
                isValidMatcherProtection(matcherProtection) &&
                isValidAttachmentHint(attachmentHint);
    }
    
    private static boolean isValidKeyProtection(short keyProtection) {
        if (!KeyProtection.contains(keyProtection)) {
            return false;
        }
        
        boolean software = isSet(keyProtection, KeyProtection.KEY_PROTECTION_SOFTWARE);
        boolean hardware = isSet(keyProtection, KeyProtection.KEY_PROTECTION_HARDWARE);
        boolean TEE = isSet(keyProtection, KeyProtection.KEY_PROTECTION_TEE);
        boolean SE = isSet(keyProtection, KeyProtection.KEY_PROTECTION_SECURE_ELEMENT);
        boolean remote = isSet(keyProtection, KeyProtection.KEY_PROTECTION_REMOTE_HANDLE);
        
        // A software-protected key cannot also claim hardware, TEE or secure element protection.
        if (software && (hardware || TEE || SE)) {
            return false;
        }
        
        // TEE must come with the hardware bit and cannot be combined with secure element, so
        // hardware plus TEE passes while TEE alone, or hardware plus TEE plus SE, fails.
        if (TEE && (!hardware || SE)) {
            return false;
        }
        
        // Secure element likewise requires the hardware bit.
        if (SE && !hardware) {
            return false;
        }
        
        // A remote handle needs at least one of the other four bits; remote alone fails.
        if (remote && (!(software || TEE || SE || hardware))) {
            return false;
        }
        
        return true;
    }
    
    public static boolean isValidMatchCriteria(MatchCriteria matchCriteria) {
        // Each criterion is optional and a null field is skipped, so criteria whose three fields
        // are all null are valid.
        Short keyProtection = matchCriteria.getKeyProtection();
        if (keyProtection != null &&
                !isValidKeyProtection(keyProtection)) {
            return false;
        }
        
        Short matcherProtection = matchCriteria.getMatcherProtection();
        if (matcherProtection != null &&
                !isValidMatcherProtection(matcherProtection)) {
            return false;
        }
        
        Integer attachmentHint = matchCriteria.getAttachmentHint();
        if (attachmentHint != null && 
                !isValidAttachmentHint(attachmentHint)) {
            return false;
        }

        return true;
    }
    
    private static boolean isValidMatcherProtection(short matcherProtection) {
        if (!MatcherProtection.contains(matcherProtection)) {
            return false;
        }
        
        boolean software = isSet(matcherProtection, MatcherProtection.MATCHER_PROTECTION_SOFTWARE);
        boolean TEE = isSet(matcherProtection, MatcherProtection.MATCHER_PROTECTION_TEE);
        boolean onChip = isSet(matcherProtection, MatcherProtection.MATCHER_PROTECTION_ON_CHIP);
        
        // At most one of software, TEE and on-chip may be set: software plus TEE fails, while each
        // bit alone passes.
        if (software && (TEE || onChip)) {
            return false;
        }
        
        if (TEE && onChip) {
            return false;
        }
        
        return true;
    }
}
