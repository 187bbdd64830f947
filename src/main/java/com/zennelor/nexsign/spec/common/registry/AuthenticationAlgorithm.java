/*
 * Registers signature algorithm codes as short constants and, at class load, maps each code to its
 * constant name by reflecting over the class's own fields. Both lookups are exact map hits, so
 * only the listed codes are recognised and codes are not treated as bit flags.
 */
package com.zennelor.nexsign.spec.common.registry;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class AuthenticationAlgorithm {
    public static final short ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW = 0x0001;
    public static final short ALG_SIGN_SECP256R1_ECDSA_SHA256_DER = 0x0002;
    public static final short ALG_SIGN_RSASSA_PSS_SHA256_RAW = 0x0003;
    public static final short ALG_SIGN_RSASSA_PSS_SHA256_DER = 0x0004;
    public static final short ALG_SIGN_SECP256K1_ECDSA_SHA256_RAW = 0x0005;
    public static final short ALG_SIGN_SECP256K1_ECDSA_SHA256_DER = 0x0006;
    public static final short ALG_SIGN_SM2_SM3_RAW = 0x0007;
    public static final short ALG_SIGN_RSA_EMSA_PKCS1_SHA256_RAW = 0x0008;
    public static final short ALG_SIGN_RSA_EMSA_PKCS1_SHA256_DER = 0x0009;
    public static final short ALG_SIGN_RSASSA_PSS_SHA384_RAW = 0x000A;
    public static final short ALG_SIGN_RSASSA_PSS_SHA512_RAW = 0x000B;
    public static final short ALG_SIGN_RSASSA_PKCSV15_SHA256_RAW = 0x000C;
    public static final short ALG_SIGN_RSASSA_PKCSV15_SHA384_RAW = 0x000D;
    public static final short ALG_SIGN_RSASSA_PKCSV15_SHA512_RAW = 0x000E;
    public static final short ALG_SIGN_RSASSA_PKCSV15_SHA1_RAW = 0x000F;
    public static final short ALG_SIGN_SECP384R1_ECDSA_SHA384_RAW = 0x0010;
    public static final short ALG_SIGN_SECP521R1_ECDSA_SHA512_RAW = 0x0011;
    public static final short ALG_SIGN_ED25519_EDDSA_SHA512_RAW = 0x0012;
    public static final short ALG_SIGN_RSASSA_PSS_SHA1_RAW = 0x0031;
    public static final short ALG_SIGN_RSA1024SSA_PSS_SHA256_RAW = (short) 0x00FA;
    public static final short ALG_SIGN_SECP384R1_ECDSA_SHA384_DER = 0x0050;
    public static final short ALG_SIGN_SECP521R1_ECDSA_SHA512_DER = 0x0051;
    public static final short ALG_SIGN_ED25519_EDDSA_SHA512_DER = 0x0052;
    public static final short ALG_SIGN_RSASSA_PKCSV15_SHA256_DER = 0x004C;
    public static final short ALG_SIGN_RSASSA_PKCSV15_SHA384_DER = 0x004D;
    public static final short ALG_SIGN_RSASSA_PKCSV15_SHA512_DER = 0x004E;
    public static final short ALG_SIGN_RSASSA_PKCSV15_SHA1_DER = 0x004F;
    public static final short ALG_SIGN_RSASSA_PSS_SHA384_DER = 0x004A;
    public static final short ALG_SIGN_RSASSA_PSS_SHA512_DER = 0x004B;
    public static final short ALG_SIGN_RSASSA_PSS_SHA1_DER = 0x0071;
    public static final short ALG_SIGN_RSA1024SSA_PSS_SHA256_DER = (short) 0x00FB;

    /**
     * Must stay declared above the static block: static initializers run in textual order, so a
     * map declared below it would still be null when the loop calls put.
     */
    private static Map<Short, String> sAuthenticationAlgorithm = new HashMap<Short, String>();

    static {
        // Only short fields with the ALG_SIGN_ prefix are taken, which skips this map field. Each
        // code should stay distinct, since a repeated value keeps whichever name getDeclaredFields
        // returns last, and that order is unspecified.
        for (Field field : AuthenticationAlgorithm.class.getDeclaredFields()) {
            if (field.getName().startsWith("ALG_SIGN_") &&
                    "short".equals(field.getType().getName())) {
                try {
                    // The fields are static, so the object passed to getShort is ignored; boxing
                    // to Short lets lookups match any equal Short instance.
                    sAuthenticationAlgorithm.put((Short) field.getShort(field), field.getName());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(
                            "Reflection error on field.getShort for field:" + field, e);
                }
            }
        }
    }

    private AuthenticationAlgorithm() {
        throw new AssertionError();
    }

    public static boolean contains(Short value) {
        return value != null && sAuthenticationAlgorithm.containsKey(value);
    }

    /**
     * A known code returns its constant name, e.g. (short) 0x0002 gives
     * ALG_SIGN_SECP256R1_ECDSA_SHA256_DER; null or an unlisted code such as 0x0013 gives an empty
     * string.
     */
    public static String stringValueOf(Short value) {
        return contains(value) ? sAuthenticationAlgorithm.get(value): "";
    }
}
