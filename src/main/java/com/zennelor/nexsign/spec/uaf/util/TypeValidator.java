/*
 * Static checks for field formats in protocol messages: numeric ranges, identifier patterns,
 * base64url-decoded lengths and facet identifier schemes. It also checks the rules that link a
 * transaction-confirmation display flag to its content type and PNG descriptors. The boolean
 * methods report a rejected value as false. validateTcDisplay instead throws IllegalStateException
 * through Preconditions.checkState, and no method keeps state.
 */
package com.zennelor.nexsign.spec.uaf.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.zennelor.nexsign.spec.common.registry.TcDisplay;

import java.util.List;
import java.util.regex.Pattern;

public final class TypeValidator {
    private TypeValidator() {
        throw new AssertionError();
    }
    
    /**
     * Accepts 0 through 255 inclusive, since (short) 0xFF is 255; 256 and -1 both fail.
     */
    public static boolean isOctet(short value) {
        try {
            return Range.closed(MIN_VALUE, OCTET_MAX_VALUE).contains(value);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
    
    /**
     * Accepts 0 through 4294967295 (0xFFFFFFFF) inclusive.
     */
    public static boolean isUnsignedLong(long value) {
        try {
            return Range.closed(0L, UNSIGNED_LONG_MAX_VALUE).contains(value);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
    
    /**
     * Accepts 0 through 65535; validateTcDisplay passes a short widened to int, so any negative
     * short fails here.
     */
    public static boolean isUnsignedShort(int value) {
        try {
            return Range.closed(0, UNSIGNED_SHORT_MAX_VALUE).contains(value);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
    
    /**
     * Only a non-null value is required; the content is not examined.
     */
    public static boolean isValidAaguid(String AAGUID) {
        return (AAGUID != null);
   }
    
    public static boolean isValidAaid(String AAID) {
        // matches needs the whole string to be four hex digits of either case, '#', and four hex
        // digits, so "ABCD#0123" passes.
        return AAID.matches("\\p{XDigit}{4}#\\p{XDigit}{4}");
    }
    
    public static boolean isValidAttestationCertificateKeyIdentifier(String attestationCertificateKeyIdentifier) {
        // Lowercase hex only, of any length, so an empty string also passes.
        return attestationCertificateKeyIdentifier.matches("[0-9a-f]*");
    }
    
    public static boolean isValidIso8601Date(String isodate) {
        // Checks shape only: a four-digit year, month 01 to 12 and day 01 to 31, with the day not
        // checked against the month.
        return isodate.matches("^[0-9]{4}-(0[1-9]|1[0-2])-(0[1-9]|[1-2][0-9]|3[0-1])$");
    }
    
    public static boolean isValidKeyId(String keyId) {
        try {
            // The decoded byte length must be 32 to 2048, e.g. a 44-character padded string
            // decodes to 32 bytes and passes; malformed base64url throws IllegalArgumentException,
            // which becomes false.
            byte[] decodedKeyId = BaseEncoding.base64Url().decode(keyId);
            return Range.closed(KEY_ID_MIN_LEN, KEY_ID_MAX_LEN).contains(decodedKeyId.length);
        } catch (IllegalArgumentException e) {
            return false;
        }
   }
    
   public static boolean isValidServerChallenge(String serverChallenge) {
       try {
           // Same approach with a decoded length of 8 to 64 bytes; a 12-character string decodes
           // to 9 bytes and passes.
           byte[] challenge = BaseEncoding.base64Url().decode(serverChallenge);
           return Range.closed(SERVER_CHALLENGE_MIN_LEN, SERVER_CHALLENGE_MAX_LEN).contains(challenge.length);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
    
    public static boolean isValidTrustedFacetId(String trustedFacetId) {
        Pattern idSchemePattern = Pattern.compile(ID_SCHEME_PATTERN, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        Pattern androidFacetPattern = Pattern.compile(ANDROID_FACET_ID_SCHEME_PATTERN, Pattern.DOTALL | Pattern.MULTILINE);
        Pattern iOSFacetPattern = Pattern.compile(IOS_FACET_ID_SCHEME_PATTERN, Pattern.DOTALL | Pattern.MULTILINE);
        Pattern TizenFacetPattern = Pattern.compile(TIZEN_FACET_ID_SCHEME_PATTERN, Pattern.DOTALL | Pattern.MULTILINE);
        Pattern WebfacetPattern = Pattern.compile(WEB_FACET_ID_SCHEME_PATTERN, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        boolean isWebFacet = idSchemePattern.matcher(trustedFacetId).matches();
        boolean isAndroidFacet = androidFacetPattern.matcher(trustedFacetId).find();
        boolean isiOSFacet = iOSFacetPattern.matcher(trustedFacetId).find();
        boolean isTizenFacet = TizenFacetPattern.matcher(trustedFacetId).find(); 
        boolean isFido2Facet = WebfacetPattern.matcher(trustedFacetId).find();
        
        // Any one of the six tests is enough, and "localhost" anywhere in the string alone passes.
        return (isWebFacet || trustedFacetId.contains("localhost") || isAndroidFacet || isiOSFacet || isTizenFacet || isFido2Facet);
    }
    
    public static void validateTcDisplay(Short tcDisplay, String tcDisplayContentType, List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics) {
        // The checks run in order: non-null, within 0 to 65535, then either zero or a value in the
        // TcDisplay registry.
        Preconditions.checkState(tcDisplay != null, "tcDisplay is NULL");
        Preconditions.checkState(isUnsignedShort(tcDisplay), "tcDisplay is invalid value : ", tcDisplay);
        Preconditions.checkState(tcDisplay == 0 || TcDisplay.contains(tcDisplay), "tcDisplay is invalid value : ", tcDisplay);

        // A nonzero display needs a content type; a zero display may omit it, but any content type
        // that is supplied must be non-empty either way.
        if (tcDisplay != 0) {
            Preconditions.checkState(tcDisplayContentType != null, "tcDisplayContentType is NULL");
        }

        if (tcDisplayContentType != null) {
            Preconditions.checkState(!tcDisplayContentType.isEmpty(), "tcDisplayContentType is EMPTY");
        }
        
        // PNG descriptors are checked only for a nonzero display whose content type is exactly
        // "image/png". The list must then be non-null, non-empty and free of nulls, and each
        // element is validated in turn.
        if (tcDisplay != 0 && IMAGE_PNG_CONTENT_TYPE.equals(tcDisplayContentType)) {
            Preconditions.checkState(tcDisplayPNGCharacteristics != null, "tcDisplayPNGCharacteristics is NULL");
            Preconditions.checkState(!tcDisplayPNGCharacteristics.isEmpty(), "tcDisplayPNGCharacteristics is EMPTY");
            for (DisplayPngCharacteristicsDescriptor displayPngCharacteristics : tcDisplayPNGCharacteristics) {
                Preconditions.checkState(displayPngCharacteristics != null, "tcDisplayPNGCharacteristics has NULL");
                displayPngCharacteristics.validate();
            }
        }
    }
    
    private final static int UNSIGNED_SHORT_MAX_VALUE = 0xFFFF;
    private final static long UNSIGNED_LONG_MAX_VALUE = 0xFFFFFFFFL;
    
    private static final short OCTET_MAX_VALUE = (short) 0xFF;
    private static final short MIN_VALUE = 0;
    
    /**
     * The key id and server challenge bounds are byte counts after base64url decoding, not string
     * lengths.
     */
    private static final int KEY_ID_MAX_LEN = 2048;
    private static final int KEY_ID_MIN_LEN = 32;
    private static final int SERVER_CHALLENGE_MAX_LEN = 64;
    private static final int SERVER_CHALLENGE_MIN_LEN = 8;
    private static final String IMAGE_PNG_CONTENT_TYPE = "image/png";
    
    private static final String ID_SCHEME_PATTERN = 
      "^(https:\\/\\/)?"
    + "([\\da-z\\.-]+)\\."
    + "([a-z\\.]{2,6})"
    + "([\\/\\w_\\.-]*)\\/?$";
    
    private static final String ANDROID_FACET_ID_SCHEME_PATTERN =
      "^(android:apk-key-hash:)+";
    
    private static final String IOS_FACET_ID_SCHEME_PATTERN = 
      "^(ios:bundle-id:)+";
    
    private static final String TIZEN_FACET_ID_SCHEME_PATTERN = 
      "^(tizen:pkg-key-hash:)+";
    
    private static final String WEB_FACET_ID_SCHEME_PATTERN =
      "^(fido2:)?"
    + "([\\da-z\\.-]+)\\."
    + "([a-z\\.]{2,6})"
    + "([\\/\\w_\\.-]*)\\/?$";
}
