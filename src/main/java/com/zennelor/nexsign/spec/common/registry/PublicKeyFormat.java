/*
 * Registers public key format codes as short constants and maps each to its constant name,
 * collected by reflection over fields starting with ALG_KEY_. The codes are scattered (0x0100 to
 * 0x0104, 0x0111 to 0x0114, 0x0121 to 0x0126, 0x0202, 0x0203, 0x0300, 0x0301), so both methods use
 * exact map lookup instead of a range.
 */
package com.zennelor.nexsign.spec.common.registry;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class PublicKeyFormat {
    public static final short ALG_KEY_ECC_X962_RAW = 0x0100;
    public static final short ALG_KEY_ECC_X962_DER = 0x0101;
    public static final short ALG_KEY_RSA_2048_PSS_RAW = 0x0102;
    public static final short ALG_KEY_RSA_2048_PSS_DER = 0x0103;
    public static final short ALG_KEY_COSE = 0x0104;
    public static final short ALG_KEY_RSA_3072_PSS_RAW = 0x0111;
    public static final short ALG_KEY_RSA_3072_PSS_DER = 0x0113;
    public static final short ALG_KEY_RSA_4096_PSS_RAW = 0x0112;
    public static final short ALG_KEY_RSA_4096_PSS_DER = 0x0114;
    public static final short ALG_KEY_Ed_RAW = 0x0300;
    public static final short ALG_KEY_Ed_DER = 0x0301;
    public static final short ALG_KEY_RSA_1024_PSS_RAW = 0x0202;
    public static final short ALG_KEY_RSA_1024_PSS_DER = 0x0203;
    public static final short ALG_KEY_RSA_2048_PKCS15_RAW = 0x0121;
    public static final short ALG_KEY_RSA_3072_PKCS15_RAW = 0x0122;
    public static final short ALG_KEY_RSA_4096_PKCS15_RAW = 0x0123;
    public static final short ALG_KEY_RSA_2048_PKCS15_DER = 0x0124;
    public static final short ALG_KEY_RSA_3072_PKCS15_DER = 0x0125;
    public static final short ALG_KEY_RSA_4096_PKCS15_DER = 0x0126;

    private static Map<Short, String> sPublicKeyAlgorithm = new HashMap<Short, String>();

    static {
        for (Field field : PublicKeyFormat.class.getDeclaredFields()) {
            // The match is case-sensitive only on the ALG_KEY_ prefix, so mixed-case names such as
            // ALG_KEY_Ed_RAW are still registered.
            if (field.getName().startsWith("ALG_KEY_") &&
                    "short".equals(field.getType().getName())) {
                try {
                    sPublicKeyAlgorithm.put((Short) field.getShort(field), field.getName());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(
                            "Reflection error on field.getShort for field:" + field, e);
                }
            }
        }
    }

    private PublicKeyFormat() {
        throw new AssertionError();
    }

    /**
     * Takes a primitive short, so there is no null case; the value is boxed to Short for the
     * lookup.
     */
    public static boolean contains(short value) {
        return sPublicKeyAlgorithm.containsKey(value);
    }

    public static String stringValueOf(short value) {
        // For example, 0x0104 yields ALG_KEY_COSE, while an unlisted code like 0x0105 yields an
        // empty string.
        return contains(value) ? sPublicKeyAlgorithm.get(value): "";
    }
}
