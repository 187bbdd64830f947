/*
 * Holds the byte-level values for exchanging APDUs with a secure-element applet: its AID, two-byte
 * response status words, five-byte command headers, two-byte TLV tags, offsets into short and
 * extended APDUs, and one-byte codes for key types, algorithms and cipher modes. The class has
 * only static final fields and no methods, so code that builds or parses an APDU reads these
 * shared values directly.
 */
package com.zennelor.nexsign.client.common_secure_lib.type;

public class ESEConstants {
    /**
     * Nine-byte application identifier of the applet.
     */
    public static final byte[] APPLET_AID = { (byte) 0xa0, (byte) 0x00, (byte) 0x00, (byte) 0x06, (byte) 0x47, (byte) 0xaf, (byte) 0x00, (byte) 0x01, (byte) 0x01 };

    /**
     * Two-byte response status words, SW1 then SW2; 0x90 0x00 is the standard success word.
     */
    public static final byte[] APDU_UAF_CMD_STATUS_OK = { (byte) 0x90, (byte) 0x00 };
    public static final byte[] APDU_UAF_CMD_STATUS_OK_NEED_GETRESPONSE = { (byte) 0x61, (byte) 0x00 };
    public static final byte[] APDU_UAF_CMD_STATUS_ACCESS_DENIED = { (byte) 0x69, (byte) 0x82 };
    public static final byte[] APDU_UAF_CMD_STATUS_USER_NOT_ENROLLED = { (byte) 0x6A, (byte) 0x88 };
    public static final byte[] APDU_UAF_CMD_STATUS_CMD_NOT_SUPPORTED = { (byte) 0x64, (byte) 0x00 };
    public static final byte[] APDU_UAF_CMD_STATUS_ATTESTATION_NOT_SUPPORTED = { (byte) 0x6A, (byte) 0x81 };
    public static final byte[] APDU_UAF_CMD_STATUS_PARAMS_INVALID = { (byte) 0x6A, (byte) 0x80 };
    public static final byte[] APDU_UAF_CMD_STATUS_KEY_DISAPPEARED_PERMANENTLY = { (byte) 0x69, (byte) 0x83 };
    public static final byte[] APDU_UAF_CMD_STATUS_INSUFFICIENT_RESOURCES = { (byte) 0x6A, (byte) 0x84 };
    public static final byte[] APDU_UAF_CMD_STATUS_USER_LOCKOUT = { (byte) 0x63, (byte) 0xC0 };
    public static final byte[] APDU_UAF_CMD_STATUS_ERR_UNKNOWN = { (byte) 0xff, (byte) 0xff };

    /**
     * Each command header is five bytes: class, instruction, P1, P2 and a final length byte of
     * zero; class 0x80 marks application-specific commands and class 0x00 interindustry ones.
     */
    public static final byte[] CMD_AUTHENTICATE_INIT = { (byte) 0x80, (byte) 0x1C, 0x00, 0x00, 0x00 };
    public static final byte[] CMD_APPLET_SELECT = { (byte) 0x00, (byte) 0xA4, (byte) 0x04, (byte) 0x00, (byte) 0x00 };
    public static final byte[] CMD_GET_ESID = { (byte) 0x80, (byte) 0x1B, 0x00, 0x00, 0x00 };

    public static final byte[] CMD_UPDATE_BINARY = { (byte) 0x80, (byte) 0xD6, 0x00, 0x00, 0x00 };

    public static final byte[] CMD_OPEN_SESSION = { (byte) 0x80, (byte) 0x82, 0x00, 0x00, 0x00 };
    public static final byte[] CMD_CLOSE_SESSION = { (byte) 0x80, (byte) 0x81, 0x00, 0x00, 0x00 };

    /**
     * The three UAF headers share class 0x80 and instruction 0x36 and differ only in parameters:
     * the register variant sets P1 (offset 2) to 0x01 and the get-response variant sets P2 (offset
     * 3) to 0x01.
     */
    public static final byte[] CMD_UAF_COMMAND = { (byte) 0x80, (byte) 0x36, 0x00, 0x00, 0x00 };
    public static final byte[] CMD_UAF_REGISTER_IGNORE_CERT_COMMAND = { (byte) 0x80, (byte) 0x36, 0x01, 0x00, 0x00 };
    public static final byte[] CMD_UAF_GET_RESPONSE = { (byte) 0x80, (byte) 0x36, 0x00, 0x01, 0x00 };

    public static final byte[] CMD_GET_CHALLENGE_PIN = { (byte) 0x80, (byte) 0xA8, 0x00, 0x00, 0x00 };
    public static final byte[] CMD_INSERT_PIN = { (byte) 0x80, (byte) 0xA9, 0x00, 0x00, 0x00 };
    public static final byte[] CMD_VERIFY_PIN = { (byte) 0x80, (byte) 0x20, 0x00, 0x00, 0x00 };
    public static final byte[] CMD_DELETE_PIN = { (byte) 0x80, (byte) 0xAA, 0x00, 0x00, 0x00 };
    public static final byte[] CMD_CHECK_USER = { (byte) 0x80, (byte) 0xAC, 0x00, 0x00, 0x00 };
    public static final byte[] CMD_GENERATE_KEY_PAIR = { (byte) 0x80, (byte) 0xB8, 0x00, 0x00, 0x00 };
    public static final byte[] CMD_GENERATE_USER_KEY_PAIR = { (byte) 0x80, (byte) 0xB6, 0x00, 0x00, 0x00 };
    public static final byte[] CMD_DELETE_KEY_PAIR = { (byte) 0x80, (byte) 0xB7, 0x00, 0x00, 0x00 };
    public static final byte[] CMD_SIGNATURE = { (byte) 0x80, (byte) 0x7C, 0x00, 0x00, 0x00 };
    public static final byte[] CMD_CIPHER = { (byte) 0x80, (byte) 0x4C, 0x00, 0x00, 0x00 };

    /**
     * Byte for byte the same header as CMD_APPLET_SELECT, so the two selects can differ only in
     * the data that follows the header.
     */
    public static final byte[] CMD_SELECT_CM = { 0x00, (byte) 0xA4, (byte) 0x04, 0x00, 0x00 };
    public static final byte[] CMD_GET_CPLCDATA = { 0x00, (byte) 0xCA, (byte) 0x9F, 0x7F, 0x00 };
    public static final byte[] CMD_LOCK = { 0x00, (byte) 0x1E, 0x00, 0x00, 0x00 };
    public static final byte[] CMD_UNLOCK = { 0x00, (byte) 0x18, 0x00, 0x00, 0x00 };
    public static final byte[] CMD_CHECK_EXTENDED_LENGTH = { (byte) 0x80, (byte) 0xD1, 0x00, 0x00, 0x00 };
    public static final byte[] CMD_GET_RESPONSE = { (byte) 0x80, (byte) 0xC0, 0x00, 0x00, 0x00 };
    public static final byte[] CMD_GET_DETAIL_STATUS = { 0x00, (byte) 0xAB, 0x00, 0x00, 0x00 };

    /**
     * Two-byte tags that mark fields inside TLV-coded data.
     */
    public static final byte[] TAG_PIN_NUM = { (byte) 0x53, (byte) 0x01 };
    public static final byte[] TAG_PIN_ID = { (byte) 0x53, (byte) 0x02 };
    public static final byte[] TAG_RAWDATA = { (byte) 0x53, (byte) 0x04 };
    public static final byte[] TAG_KEYID = { (byte) 0x2E, (byte) 0x09 };
    public static final byte[] TAG_KEYHANDLE = { (byte) 0x28, (byte) 0x01 };
    public static final byte[] TAG_SIGNATURE = { (byte) 0x2E, (byte) 0x06 };
    public static final byte[] TAG_UV_TYPE = { (byte) 0x53, (byte) 0x05 };
    public static final byte[] TAG_APPID = { (byte) 0x28, (byte) 0x04 };

    // SM APDU NUM MAX SIZE 255
    public static final short MAX_APDU_BUFFER_SIZE   = (short) 0xFF;

    // APDU Offset offset
    public static final byte OFFSET_CLA  = 0x00; // class
    public static final byte OFFSET_P1   = 0x02; // parameter 1
    public static final byte OFFSET_P2   = 0x03; // parameter 2
    public static final byte OFFSET_LC   = 0x04; // length
    /**
     * Shares offset 4 with OFFSET_LC because a short APDU has one byte there: it holds Lc when
     * command data follows and Le when none does.
     */
    public static final byte OFFSET_LE   = 0x04; // expected length
    public static final byte OFFSET_CDATA= 0x05; // start of data
    /**
     * Equal to OFFSET_CDATA, so data starts right after the five header bytes; e.g. a 10-byte
     * payload makes a 15-byte command, and a one-byte length allows at most 255 data bytes.
     */
    public static final byte HEADER_SIZE = 0x05;

    // extended APDU
    public static final byte EXTENDED_OFFSET_LC1 = 0x05;
    /**
     * The extended layout puts a two-byte length at offsets 5 and 6, so the header grows to 7
     * bytes and data starts at 7; e.g. 300 data bytes give a 307-byte command, a length one byte
     * could not hold.
     */
    public static final byte EXTENDED_OFFSET_LC2 = 0x06;
    public static final byte EXTENDED_OFFSET_CDATA = 0x07;
    public static final byte EXTENDED_HEADER_SIZE = 0x07;

    /**
     * These two differ in bit 1 (0x02), the same bit that separates the public and private codes
     * among the encrypt modes below.
     */
    public static final byte PUB_KEY_MODE = (byte) 0x00;
    public static final byte PRI_KEY_MODE = (byte) 0x02;

    // key type index
    public static final byte TYPE_KEY_AES256 = (byte) 0x00;
    public static final byte TYPE_KEY_AES128 = (byte) 0x02;
    public static final byte TYPE_EC_FP_256 = (byte) 0x02;

    // TLV or Optional Type
    public static final byte TYPE_ALG_AES_MAC_128_NOPAD =   0x04;
    public static final byte TYPE_ALG_AES_CBC_NOPAD =       0x08;
    public static final byte TYPE_ALG_AES_ECB_NOPAD =       0x09;
    public static final byte TYPE_ALG_AES_CBC_PKCS5 =       0x0C;
    public static final byte TYPE_ALG_AES_ECB_PKCS5 =       0x0F;
    public static final byte TYPE_ALG_SIGN_DES_MAC8_NOPAD =0x10;
    public static final byte TYPE_ALG_SIGN_DES_MAC8_ISO9797_M1 = 0x12;
    public static final byte TYPE_ALG_SIGN_DES_MAC8_PKCS5 = 0x16;
    public static final byte TYPE_ALG_SIGN_DES_MAC8_ISO9797_M2 = 0x14;
    public static final byte TYPE_ALG_SIGN_AES_MAC_128_NOPAD = 0x17;
    public static final byte TYPE_ALG_SIGN_AES_MAC_192_NOPAD = 0x18;
    public static final byte TYPE_ALG_SIGN_AES_MAC_256_NOPAD = 0x19;
    public static final byte TYPE_ALG_ECDSA_SHA_256 = 0x0C;
    public static final byte TYPE_ALG_ECDSA_SHA = 0x0A;
    public static final byte TYPE_ALG_ECDSA_SHA_512 = 0x0E;

    // ALGORITHM
    public static final byte ALG_SHA = 0x00;
    public static final byte ALG_MD5 = 0x01;
    public static final byte ALG_SHA_256 = 0x02;
    public static final byte ALG_SHA_384 = 0x03;
    public static final byte ALG_SHA_512 = 0x04;

    /**
     * Each encrypt/decrypt pair differs only in bit 0 (0x20/0x21, 0x00/0x01, 0x10/0x11), so
     * setting bit 0 on an encrypt code gives its decrypt code.
     */
    public static final byte KEK_ENCRYPT_MODE = 0x20;
    public static final byte KEK_DECRYPT_MODE = 0x21;

    public static final byte ENCRYPT_MODE = 0x00;
    public static final byte DECRYPT_MODE = 0x01;

    public static final byte DEVICE_KEY_ENCRYPT_MODE = 0x10;
    public static final byte DEVICE_KEY_DECRYPT_MODE = 0x11;

    // Mode of Encrypt
    public static final byte ENCRYPT_PUB_KEY = 0x00;
    /**
     * Bit 0 picks decrypt and bit 1 picks the private key, so 0x00 to 0x03 cover all four
     * combinations; e.g. DECRYPT_PRI_KEY is 0x02 | 0x01 = 0x03.
     */
    public static final byte DECRYPT_PUB_KEY = 0x01;
    public static final byte ENCRYPT_PRI_KEY = 0x02;
    public static final byte DECRYPT_PRI_KEY = 0x03;

    /**
     * The device-key codes add 0x10 to the matching base code, e.g. ENCRYPT_DEVICE_PRI_KEY 0x12 =
     * ENCRYPT_PRI_KEY 0x02 + 0x10; sign and verify take 0x10 and 0x11.
     */
    public static final byte SIGN_DEVICE_PUB_KEY = 0x10;
    public static final byte VERIFY_DEVICE_PUB_KEY = 0x11;
    public static final byte ENCRYPT_DEVICE_PUB_KEY = 0x10;
    public static final byte ENCRYPT_DEVICE_PRI_KEY = 0x12;
    public static final byte DECRYPT_DEVICE_PUB_KEY = 0x11;
    public static final byte DECRYPT_DEVICE_PRI_KEY = 0x13;

    /**
     * Plain-text reader-name prefixes, one for each of the three slots.
     */
    public static final String ESE_READER_PREFIX = "eSE";
    public static final String UICC1_READER_PREFIX = "SIM1";
    public static final String UICC2_READER_PREFIX = "SIM2";

    public static final byte MAC_KEK_KEY = 0x20;

    /**
     * 0x10 is 16 bytes, the same length as HOST_SESSIONKEY_LENGTH.
     */
    public static final short CMAC_SIZE = 0x10;

    public static final short UV_TYPE_LENGTH = 0x01;

    // TLV tag length
    public static final short       TLV_TAG_LENGTH     = 4;

    public static final short       HOST_SESSIONKEY_LENGTH = 16;
}
