/*
 * String keys and values used for offline authentication and OTP data, such as registration info,
 * public keys, seeds and OTP settings.
 */
package com.zennelor.nexsign.client.uma.devkit.messages.offline;

public final class OfflineConstants {
	
    /**
     * Each constant is a literal text value, so editing one changes the text that every
     * referencing site produces or looks up.
     */
    public static final String EXTENSION_KEY_OTP = "otp";
    
    public static final String OTP_TIMEOUT = "otpTimeout";
    
    public static final String OFFLINE_REG_ASSERTION = "regAssertion";
    
    public static final String OFFLINE_LOGS = "offlineLogs";
    
    public static final String OFFLINE_AUTHENTICATION_KEY = "offAuth";
    
    public static final String OFFLINE_APPID = "uafAppId";
    
    public static final String OFFLINE_KEYID = "uafKeyId";
    
    public static final String OFFLINE_REG_INFO_LIST = "uafRegInfo";
    
    public static final String OFFLINE_USER_VERIFICATION = "uafUsrVrfCd";
    
    public static final String OFFLINE_PUBKEY = "offlinePubKey";
    
    public static final String OFFLINE_PUBKEY_ALG = "keyAlg";
    
    /**
     * The encoding types are Strings holding digits, so compare them with equals rather than ==,
     * or parse them before any numeric use.
     */
    public static final String OFFLINE_PUBKEY_ENCODING_TYPE_ECC_X962_RAW = "256";
    
    public static final String OFFLINE_PUBKEY_ENCODING_TYPE_ECC_X962_DER = "257";
    
    public static final String OTP_REG_ASSERTION = "otpRegAssertion";
    
    public static final String OTP_SEED = "otpSeed";
    
    public static final String OTP_REG_TIME = "otpClientRegTime";
    
    public static final String OTP_FORMAT = "otpFormat";	
	
    /**
     * These three are values for the OTP_FORMAT key, not keys themselves.
     */
    public static final String OTP_FORMAT_ALPHABETIC = "Alphabetic";
	
    public static final String OTP_FORMAT_ALPHANUMERIC = "Alphanumeric";
	
    public static final String OTP_FORMAT_NUMERIC = "Numeric";
    
    public static final String OTP_DIGITS = "otpDigits";
    
    /**
     * Unlike the camelCase keys, this one is hyphenated and must be matched with the hyphen
     * exactly.
     */
    public static final String OFFLINE_FINGERPRINT_HASH = "fingerprint-hash";
    
    public static final String OFFLINE_DELETE_KEY = "deleteOfflineKey";
    
    public static final String OFFLINE_SEED = "offlineSeed";
    
    public static final String OFFLINE_AUTHENTICATION_ENABLED = "offlineAuthenticationEnabled";
    
    public static final String OFFLINE_OTP_ENABLED = "offlineOtpEnabled";	
	
    public static final String OTP_DELETE_SEED = "deleteOtpSeed";	
}
