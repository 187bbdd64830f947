/*
 * Holds the short tag numbers that mark fields in the UAF and Nexsign TLV messages of this client.
 * Each constant is a plain value with no behavior. A constant can be given to
 * TlvEncoder.newEncoder, which stores it as two little-endian bytes ahead of a two-byte length.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag;

public class AuthenticatorTagType {

    // tag for UAF Message
    public static final short TAG_USERVERIFY_TOKEN = 0x2803;
    /**
     * Declaration order does not follow numeric order: TAG_KEYHANDLE 0x2801 comes after 0x2803 and
     * 0x2804, so code must match tags by value, not by position.
     */
    public static final short TAG_APPID = 0x2804;
    public static final short TAG_KEYHANDLE = 0x2801;
    public static final short TAG_KEYHANDLE_ACCESS_TOKEN = 0x2805;
    public static final short TAG_USERNAME = 0x2806;

    public static final short TAG_ATTESTATION_TYPE = 0x2807;
    public static final short TAG_STATUS_CODE = 0x2808;

    public static final short TAG_AUTHENTICATOR_METADATA = 0x2809;
    public static final short TAG_ASSERTION_SCHEME = 0x280a;
    public static final short TAG_TC_DISPLAY_PNG_CHARACTERISTICS = 0x280b;
    public static final short TAG_TC_DISPLAY_CONTENT_TYPE = 0x280c;
    public static final short TAG_AUTHENTICATOR_INDEX = 0x280d;
    public static final short TAG_API_VERSION = 0x280e;
    public static final short TAG_AUTHENTICATOR_ASSERTION = 0x280f;
    public static final short TAG_TRANSACTION_CONTENT = 0x2810;
    public static final short TAG_SUPPORTED_EXTENSION_ID = 0x2812;

    /**
     * Sits in the 0x38xx range with TAG_AUTHENTICATOR_INFO, apart from the 0x28xx single fields
     * around it.
     */
    public static final short TAG_USERNAME_AND_KEYHANDLE = 0x3802;

    public static final short TAG_FINAL_CHALLENGE = 0x2E0A;
    public static final short TAG_KEYID = 0x2E09;
    public static final short TAG_AAID = 0x2E0B;

    public static final short TAG_ATTESTATION_CERT = 0x2E05;
    public static final short TAG_SIGNATURE = 0x2E06;

    public static final short TAG_PUB_KEY = 0x2E0C;
    public static final short TAG_COUNTERS = 0x2E0D;

    public static final short TAG_ASSERTION_INFO = 0x2E0E;
    public static final short TAG_TRANSACTION_CONTENT_HASH = 0x2E10;
    public static final short TAG_AUTHENTICATOR_NONCE = 0x2E0f;
    public static final short TAG_EXTENSION_ID = 0x2E13;
    public static final short TAG_EXTENSION_DATA = 0x2E14;
    /**
     * These two use 0x3Exx values, the same range as the attestation tags and the UAFv1 assertion
     * tags, so any table keyed by tag has to keep them apart by their low byte.
     */
    public static final short TAG_EXTENSION_CRITICAL = 0x3e11;
    public static final short TAG_EXTENSION_NORMAL = 0x3e12;

    public static final short TAG_ATTESTATION_BASIC_FULL = 0x3e07;
    public static final short TAG_ATTESTATION_BASIC_SURROGATE = 0x3e08;

    // UAF Authenticator
    public static final short TAG_AUTHENTICATOR_INFO = 0x3811;

    // tag for Nexsign Message
    public static final short TAG_NEXSIGN_ERROR_CODE = 0x4602;
    /**
     * The response tag 0x4601 is lower than TAG_NEXSIGN_ERROR_CODE 0x4602, unlike the command
     * pairs below, where the response is higher.
     */
    public static final short TAG_NEXSIGN_ERROR_CODE_RESPONSE = 0x4601;

    // tag for UAFv1 message
    public static final short TAG_UAFV1_AUTH_ASSERTION = (short) 0x3e02;
    public static final short TAG_UAFV1_REG_ASSERTION = (short) 0x3e01;
    public static final short TAG_UAFV1_KRD = (short) 0x3e03;
    public static final short TAG_UAFV1_SIGNED_DATA = (short) 0x3e04;

    // tag for UAFV1 Intent communication
    public static final short TAG_UAFV1_GETINFO_CMD = (short) 0x3401;
    /**
     * Each response tag equals its command tag plus 0x0200; for example, 0x3401 becomes 0x3601.
     */
    public static final short TAG_UAFV1_GETINFO_CMD_RESPONSE = (short) 0x3601;
    public static final short TAG_UAFV1_REGISTER_CMD = (short) 0x3402;
    public static final short TAG_UAFV1_REGISTER_CMD_RESPONSE = (short) 0x3602;
    public static final short TAG_UAFV1_SIGN_CMD = (short) 0x3403;
    public static final short TAG_UAFV1_SIGN_CMD_RESPONSE = (short) 0x3603;
    public static final short TAG_UAFV1_DEREGISTER_CMD = (short) 0x3404;
    public static final short TAG_UAFV1_DEREGISTER_CMD_RESPONSE = (short) 0x3604;
    /**
     * No 0x3405 command is declared; open-settings jumps to 0x3406, and its response is 0x3606.
     */
    public static final short TAG_UAFV1_OPEN_SETTINGS_CMD = (short) 0x3406;
    public static final short TAG_UAFV1_OPEN_SETTINGS_CMD_RESPONSE = (short) 0x3606;
}
