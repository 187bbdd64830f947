/*
 * Holds string and numeric constants shared across the server: request and response keys, HTTP
 * header names, token scopes and types, log message prefixes, policy names, OTP defaults and
 * operation identifiers. Only SC_OK is computed by a call; every other value is a literal. Several
 * fields hold the same text under different names, such as the five fields holding "clientId", so
 * editing one leaves the others unchanged.
 */
package com.zennelor.nexsign.server.common.constants;

public class CommonConstants {
    public static final String APP_ID_FOR_TENANT = "TENANT";
    /**
     * Same text as PARAM_CLIENT_ID, RES_CLIENT_ID, ADMIN_PARAM_CLIENT_ID and APP_CLIENT_ID;
     * changing one leaves the others at "clientId".
     */
    public static final String CLIENT_ID = "clientId";

    //Token scope & type constants
    public static final String TOKEN_SCOPE_OTP = "otp";
    /**
     * Scope strings compare case-sensitively under String.equals, so "otp" and "OTP" are different
     * scopes.
     */
    public static final String TOKEN_SCOPE_CONFIRMATION = "confirmation";
    public static final String TOKEN_SCOPE_REGISTRATION = "registration";
    public static final String TOKEN_SCOPE_AUTHENTICATION = "authentication";
    public static final String TOKEN_SCOPE_OFFLINE_AUTHENTICATION = "offlineAuthentication";
    public static final String TOKEN_TYPE_BEARER = "bearer";
    /**
     * Same value as TOKEN_SCOPE_OFFLINE_AUTHENTICATION, so the string alone cannot show which of
     * the two constants produced it.
     */
    public static final String TOKEN_TYPE_OFFLINE_AUTHENTICATION = "offlineAuthentication";

    public static final String AUTH_USER_STATUS_ACTIVE = "ACTIVE";

    //Offline authentication algorithm constants
    public static final String OFFLINE_AUTHENTICATION_KEY_ALGORITHM_ECDSA_SHA256_RAW = "256";
    /**
     * Both offline key algorithm identifiers are decimal strings, not ints, so they compare as
     * text; by its name, "257" is the DER form next to the raw "256".
     */
    public static final String OFFLINE_AUTHENTICATION_KEY_ALGORITHM_ECDSA_SHA256_DER = "257";

    /* Error related constants */
    /* Builder exception content */
    public static final String LOG_PREFIX_BUILDER = "[Builder Exception] ";

    /* Rp Policy related constants */
    public static final String POLICY_TYPE_UAF = "UAF";
    /**
     * "UAF" is a suffix of "UMA_UAF", so policy types need matching with equals; an
     * endsWith("UAF") test would accept both.
     */
    public static final String POLICY_TYPE_UMA_UAF = "UMA_UAF";
    public static final String POLICY_TYPE_SSP = "SSP";

    /* HTTP header related constants */
    public static final String HEADER_JTI_SLIM = "Nexsign-JTI-Slim";

    /* UAF user response related constants */
    public static final String RP_LOCALE = "RP_LOCALE";
    /**
     * An int, unlike SC_OK and RES_SUCCESS_CODE, which hold their codes as the strings "200" and
     * "0".
     */
    public static final int FIDO_STATUS_SUCCESS = 1200;
    public static final int FIDO_STATUS_UNACCEPTABLE_CLIENT_CAPABILITIES = 1497;

    /* Overall success response related constants */
    public static final String JSON_VALUE_TRUE = "true";
    /**
     * Boolean.toString yields these same two strings.
     */
    public static final String JSON_VALUE_FALSE = "false";

    /* UAF system constants */
    public static final String UMA_TEMP_REGISTRATION_ID = "uma-builder-reg-id";
    public static final String UMA_TEMP_REGISTRATION_ITEM = "uma-builder-reg-item";

    /**
     * Built with Integer.toString, so it is not a compile-time constant: it is not inlined into
     * other classes and cannot serve as a switch case label or annotation value, unlike the
     * literal strings here.
     */
    public static final String SC_OK = Integer.toString(200);

    /**
     * A boxed Integer, not an int, so it is also not a compile-time constant and unboxes in
     * arithmetic; comparing it with == against another Integer compares references.
     */
    public static final Integer MAX_RESULTS_COUNT = 100;
    public static final String MAP_KEY_TOKEN_ID = "mapKeyTokenId";
    public static final String PUSH_TITLE = "push.title";
    /**
     * Unlike PUSH_TITLE, this ends with a dot, so appending a suffix "x" gives "push.message.x".
     */
    public static final String PUSH_MESSAGE = "push.message.";


    /**
     * Each LOG_PREFIX value here, and LOG_PREFIX_BUILDER above, ends with a space, so an appended
     * message reads "[Crypto error] detail" with no extra padding.
     */
    public final static String LOG_PREFIX_TLS_BINDING = "[TLS Channel Binding] ";
    public final static String LOG_PREFIX_FROMJSON_CACHE_DATA = "[Cache data fromJson Exception] ";
    public final static String LOG_PREFIX_FROMJSON_DB_DATA = "[DataBase data fromJson Exception] ";
    public final static String LOG_PREFIX_INVALID_ENTITY = "[Invalid Entity] ";
    public final static String LOG_PREFIX_SERVER_CHALLENGE = "[Invalid ServerChallenge] ";
    public final static String LOG_PREFIX_PERSISTENCE = "[Persistence Exception] ";
    public final static String LOG_PREFIX_NO_DB_DATA = "[NO data in DB] ";
    public final static String LOG_PREFIX_REG_ATTESTATION = "[Invalid Reg Assertion] ";
    public final static String LOG_PREFIX_SIGN_ATTESTATION = "[Invalid Auth Assertion] ";
    public final static String LOG_PREFIX_REQ_INFO = "[Insufficient information in Request payload] ";
    public final static String LOG_PREFIX_WRAPPED_EXCEPTION = "[Wrapped Exception] ";
    public final static String LOG_PREFIX_CRYPTO = "[Crypto error] ";
    public final static String LOG_PREFIX_NOT_SUPPORTED = "[Not Supported] ";

    // otp related constants

    public static final String OTP_DEFAULT_TIMEOUT     = "300";
    /**
     * The OTP timeout and digit defaults are strings while the try count is an int, so the first
     * two need parsing, for example Integer.parseInt("300") gives 300, before numeric use.
     */
    public static final String OTP_DEFAULT_DIGITS      = "6";
    public static final int    OTP_DEFAULT_MAX_TRY_COUNT = 5;

    /**
     * Format names are capitalized words and compare case-sensitively, so "numeric" does not equal
     * OTP_FORMAT_NUMERIC.
     */
    public static final String OTP_FORMAT_ALPHANUMERIC = "Alphanumeric";
    public static final String OTP_FORMAT_NUMERIC      = "Numeric";
    public static final String OTP_FORMAT_ALPHABETIC   = "Alphabetic";

    /**
     * Request keys in lower camel case; several match the RES_ keys below character for character,
     * such as "systemId" and "userId".
     */
    public static final String PARAM_SYSTEM_ID = "systemId";

    public static final String PARAM_CLIENT_ID = "clientId";

    public static final String PARAM_USER_ID = "userId";

    public static final String PARAM_DEVICE_ID = "deviceId";
    public static final String PARAM_APP_ID = "appId";

    public static final String PARAM_TRNX_CODE = "trnxCode";

    public static final String PARAM_OTP = "otp";
    public static final String PARAM_OTP_ID = "otpId";

    /**
     * The text "trnxHash" is shared with RES_TRNX_HASH.
     */
    public static final String PARAM_OTP_TRNX_HASH = "trnxHash";
	public static final String PARAM_OTP_NEED_TRNX_CODE = "needTrnxCode";

    public static final String RES_SYSTEM_ID = "systemId";
    public static final String RES_CLIENT_ID = "clientId";
    public static final String RES_USER_ID = "userId";
    public static final String RES_TRNX_HASH = "trnxHash";
    public static final String RES_SCOPE = "scope";
    public static final String RES_UMA_STATUS_CODE = "umaStatusCode";
    /**
     * The field name mentions UMA, but the key text "verificationResult" carries no prefix.
     */
    public static final String RES_UMA_VERIFICATION_RESULT = "verificationResult";

    // RESP CODE:
    public static final String RES_SUCCESS_CODE = "0";


    // tc channel related constants
    public static final String PARAM_TC_TYPE_TC_TEXT = "tc-text";
    /**
     * These type values are hyphenated lower-case strings, unlike the camel-case keys that follow
     * them.
     */
    public static final String PARAM_TC_TYPE_TC_IMAGE = "tc-image";
    public static final String PARAM_TC_TYPE_EXT_TC_TEXT = "exttc-text";
    public static final String PARAM_TC_ORIGIN_TX_DATA = "originTxData";
    public static final String PARAM_TC_IMAGE = "tcImage";
    public static final String PARAM_TC_SIGNATURE = "signature";
    public static final String PARAM_TC_UAF_REG_ID = "uafRegId";

    /**
     * Same text as PARAM_TC_ORIGIN_TX_DATA, PARAM_TC_IMAGE and PARAM_TC_SIGNATURE, so request and
     * response use identical keys for these three values.
     */
    public static final String RES_ORIGIN_TX_DATA = "originTxData";
    public static final String RES_TC_IMAGE = "tcImage";
    public static final String RES_SIGNATURE = "signature";

    // spass related constants
    public static final String PARAM_USER_DEVICE_TYPE = "userDeviceType";
    public static final String RES_APP_ID = "appId";
    public static final String RES_DEVICE_ID = "deviceId";
    public static final String RES_AUTHORIZATION_CODE = "authorizationCode";
    public static final String RES_CONTEXT_ID = "contextId";
    public static final String RESPONSE_SPASS_STATUS = "status";

    /**
     * Same text, "appId", as PARAM_APP_ID and RES_APP_ID.
     */
    public static final String PARAM_SPASS_APP_ID = "appId";
    /**
     * The header name is the PARAM_SPASS_APP_ID text with an "x-spass-" prefix;
     * HEADER_SPASS_APP_CERT_HASH follows the same pattern.
     */
    public static final String HEADER_SPASS_APP_ID = "x-spass-appId";
    public static final String PARAM_SPASS_APP_CERT_HASH = "appCertHash";
    public static final String HEADER_SPASS_APP_CERT_HASH = "x-spass-appCertHash";

    public static final String PARAM_SPASS_PARTNER_CODE = "partnerCode";
    public static final String PARAM_SPASS_REQ_ID = "reqId";
    public static final String RES_RESULT_CODE = "resultCode";
    public static final String RES_RESULT_MESSAGE = "resultMessage";

    public static final String PARAM_SPASS_SERVICE_USER_ID = "svcUserId";
    public static final String PARAM_SPASS_BANK_CODE = "bankCode";
    public static final String PARAM_SPASS_BROKER_CODE = "brokerCode";

    public static final String PARAM_SPASS_SYSTEM_TYPE_CODE = "systemTypeCode";
    public static final String PARAM_SPASS_MESSAGE_TYPE_CODE = "messageTypeCode";
    public static final String PARAM_SPASS_TRANSACTION_TYPE_CODE = "transactionTypeCode";
    public static final String PARAM_TENANT_ID = "tenantId";

    public static final String PARAM_SPASS_TRANSFER_DATETIME = "transferDatetime";
    public static final String PARAM_SPASS_AUTH_TOKEN = "authToken";


    public static final String PARAM_SPASS_TRANSACTION_NO = "transactionNo";
    public static final String PARAM_SPASS_RESERVED = "reserved";

    public static final String RES_PUBLIC_KEY = "publicKey";
    public static final String RES_PUBLIC_KEY_ALGORITHM = "publicKeyAlgorithm";
    public static final String RES_SIGN_ALGORITHM = "signAlgorithm";
    public static final String RES_TARGET_AUTHENTICATOR = "targetAuthenticator";

    //algorithm type constants
    public static final String ALGORITHM_TYPE_RSA = "RSA";
    /**
     * These text names are separate from the numeric-string offline key identifiers "256" and
     * "257" above, so one set cannot stand in for the other in a string comparison.
     */
    public static final String ALGORITHM_TYPE_ECDSA_RAW = "ECDSA_RAW";
    public static final String ALGORITHM_TYPE_ECDSA_DER = "ECDSA_DER";

    //Offline authentication constants
    public static final String OFFLINE_AUTH_ENABLED = "offlineAuthenticationEnabled";
    /**
     * Offline policy names are lower case, hyphen-separated and start with "offline-".
     */
    public static final String OFFLINE_POLICY_OFFLINE_FINGERPRINT = "offline-fingerprint";
    public static final String OFFLINE_POLICY_OFFLINE_FACE = "offline-face";
    /**
     * Differs from the deprecated OFFLINE_POLICY_OFFLINE_FACE_ID_CAP below only in the case of one
     * letter; String.equals is case-sensitive, so the two are distinct values.
     */
    public static final String OFFLINE_POLICY_OFFLINE_FACE_ID = "offline-face-id";
    /**
     * @deprecated use {@link #OFFLINE_POLICY_OFFLINE_FACE_ID}
     */
    @Deprecated
    public static final String OFFLINE_POLICY_OFFLINE_FACE_ID_CAP = "offline-face-Id";
    public static final String OFFLINE_POLICY_OFFLINE_IRIS = "offline-iris";
    public static final String OFFLINE_POLICY_OFFLINE_PASSCODE = "offline-passcode";
    public static final String OFFLINE_POLICY_OFFLINE_VOICE = "offline-voice";
    /**
     * Joins the face and voice words as "offline-face-voice", a value distinct from either single
     * policy.
     */
    public static final String OFFLINE_POLICY_OFFLINE_FACEANDVOICE = "offline-face-voice";

    /**
     * Holds 30 as an int, whereas OTP_DEFAULT_TIMEOUT holds "300" as a string.
     */
    public static final int OFFLINE_OTP_DEFAULT_TIMEOUT_VALUE = 30;
    /**
     * With UMA_MIN_USER_ID_DEVICE_ID_LENGTH, these give the range 1 to 128 for user and device ID
     * lengths; a 129-character ID falls outside it.
     */
    public static final int UMA_MAX_USER_ID_DEVICE_ID_LENGTH = 128;
    public static final int UMA_MIN_USER_ID_DEVICE_ID_LENGTH = 1;
    public static final String RES_VALID = "valid";
    public static final String RES_ERROR_MESSAGE = "errorMessage";

    public final static String ADMIN_PARAM_APP_VERSION = "appVersion";
    public final static String ADMIN_PARAM_IS_UPATE_REQUIRED = "isUpdateRequired";
    public final static String ADMIN_PARAM_UPDATE_URL = "updateURL";

    /**
     * These three admin keys reuse the unabbreviated text of their PARAM_ counterparts.
     */
    public static final String ADMIN_PARAM_USER_ID = "userId";
    public static final String ADMIN_PARAM_CLIENT_ID = "clientId";
    public static final String ADMIN_PARAM_DEVICE_ID = "deviceId";
    public static final String ADMIN_PARAM_VRFY_YN = "vrfyYn";
    public static final String ADMIN_PARAM_BLOCKED = "blocked";

    /**
     * The keys from here on use abbreviated spellings, so ADMIN_PARAM_SYSTEM_ID ("sysId") does not
     * match PARAM_SYSTEM_ID ("systemId") even though the field names line up.
     */
    public static final String ADMIN_PARAM_SYSTEM_ID = "sysId";
    public static final String ADMIN_PARAM_SYSTEM_NM = "sysNm";
    public static final String ADMIN_PARAM_SYSTEM_GROUP_ID = "sysGrpId";
    public static final String ADMIN_PARAM_SYSTEM_GROUP_NM = "sysGrpNm";
    public static final String ADMIN_PARAM_SYSTEM_GROUP_TYPE_CODE = "sysGrpTpCd";
    public static final String ADMIN_PARAM_ORGANIZATION_NAME = "orgNm";
    public static final String ADMIN_PARAM_ORGANIZATION_ID = "orgId";
    public static final String ADMIN_PARAM_TRANSACTION_TYPE = "transactionType";
    public static final String ADMIN_PARAM_TRANSACTION_ID = "transactionId";
    public static final String ADMIN_PARAM_OAUTH_CLIENT_NAME = "clientNm";
    public static final String ADMIN_PARAM_IS_DELETED = "isDeleted";

    public static final String PARAM_DELEGATED_USER_ID = "delegatedUserId";
    public static final String PARAM_IS_OFFLINE = "isOffline";


    public static final String APP_CLIENT_ID = "clientId";

    /**
     * Starts with an underscore, so appending it to a device ID "abc" gives "abc_Reregistration".
     */
    public static final String DVC_ID_REREG_SUFFIX = "_Reregistration";

    public static final String SAMSUNG_PASS = "SamsungPass";
    public static final String SAMSUNGPASS_AAID = "SSSS#SSSS";
    public static final String SAMSUNGPASS_FINGER = "SAMSUNGPASS_FINGER";
    public static final String SAMSUNGPASS_IRIS = "SAMSUNGPASS_IRIS";

    public static final String RES_LOGOUT = "logout";

    /**
     * The standard HTTP Authorization header; the clientType header name carries no "x-" prefix,
     * unlike the app ID headers above.
     */
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_CLIENT_TYPE = "clientType";

    public static final String OFFLINE_AUTH = "offAuth";

    /**
     * The DAV keys share the "dav" prefix, and DAV_UMA_DATA_KEY is that prefix alone.
     */
    public static final String DAV_UMA_ASSERTION = "davAssertion";
    public static final String DAV_UMA_UAF_REG_ID = "davUafRegId";
    public static final String DAV_UMA_AUTHENTICATION_MODE = "davAuthenticationMode";
    public static final String DAV_UMA_DATA_KEY = "dav";

    public static final String DAV_SERVER_OUT_TIME = "davServerOutTime";

    /**
     * Operation context keys are upper case with a DGAUTH_ prefix, unlike the camel-case request
     * keys.
     */
    public static final String OPERATION_CONTEXT_DGAUTH_AUTHORIZED_USERNAME = "DGAUTH_AUTHORIZED_USERNAME";
    public static final String OPERATION_CONTEXT_DGAUTH_SESSION = "DGAUTH_SESSION";
    public static final String OPERATION_CONTEXT_DGAUTH_AUTHORIZED_USER_CLIENT_ID = "DGAUTH_AUTHORIZED_USER_CLIENT_ID";
    public static final String OPERATION_CONTEXT_DGAUTH_AUTHORIZED_USER_DEVICE_ID = "DGAUTH_AUTHORIZED_USER_DEVICE_ID";


    public static final String FIDO2_UNKNOWN_AUTHENTICATOR_NAME = "UnknownFIDO2";
    /**
     * FIDO2 status values are lower-case strings, unlike FIDO_STATUS_SUCCESS, which is the int
     * 1200.
     */
    public static final String FIDO2_STATUS_OK = "ok";
    public static final String FIDO2_STATUS_FAILED = "failed";

    /**
     * The device and user markers share the NEXSIGN_SBA_ prefix, while the operation types below
     * use SBA_OP_.
     */
    public static final String SBA_DEVICE = "NEXSIGN_SBA_DEVICE";
    public static final String SBA_USER = "NEXSIGN_SBA_USER";

    public static final String SBA_OPERATION_TYPE_USER_REG = "SBA_OP_USER_REG";
    public static final String SBA_OPERATION_TYPE_USER_DEREG = "SBA_OP_USER_DEREG";
    public static final String SBA_OPERATION_TYPE_USER_AUTH = "SBA_OP_USER_AUTH";

    /**
     * Upper case, like the "TENANT" value of APP_ID_FOR_TENANT.
     */
    public static final String TENANT_ID_FOR_SYSTEM = "SYSTEM";

}
