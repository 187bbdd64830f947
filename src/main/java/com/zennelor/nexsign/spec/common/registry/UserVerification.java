/*
 * Defines user verification method flags as ints and maps every USER_VERIFY_ constant, NONE and
 * ALL included, to its name by reflection. Values are validated by numeric range.
 */
package com.zennelor.nexsign.spec.common.registry;

import com.zennelor.nexsign.util.BitFields;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class UserVerification {
    public static final int USER_VERIFY_PRESENCE = 0x00000001;
    public static final int USER_VERIFY_FINGERPRINT = 0x00000002;
    public static final int USER_VERIFY_PASSCODE = 0x00000004;
    public static final int USER_VERIFY_VOICEPRINT = 0x00000008;
    public static final int USER_VERIFY_FACEPRINT = 0x00000010;
    public static final int USER_VERIFY_LOCATION = 0x00000020;
    public static final int USER_VERIFY_EYEPRINT = 0x00000040;
    public static final int USER_VERIFY_PATTERN = 0x00000080;
    public static final int USER_VERIFY_HANDPRINT = 0x00000100;
    public static final int USER_VERIFY_NONE = 0x00000200;
    public static final int USER_VERIFY_ALL = 0x00000400;

    private static final int S_LOWER_BOUND = USER_VERIFY_PRESENCE;
    /**
     * 0x5FF is every flag bit except NONE (0x200): PRESENCE through HANDPRINT make 0x1FF, plus ALL
     * at 0x400.
     */
    private static final int S_UPPER_BOUND = 0x000005FF;

    private static Map<Integer, String> sAuthenticationFactor = new HashMap<Integer, String>();

    static {
        for (Field field : UserVerification.class.getDeclaredFields()) {
            if (field.getName().startsWith("USER_VERIFY_") &&
                    "int".equals(field.getType().getName())) {
                try {
                    sAuthenticationFactor.put((Integer) field.getInt(field), field.getName());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(
                            "Reflection error on field.getInt for field:" + field, e);
                }
            }
        }
    }

    private UserVerification() {
        throw new AssertionError();
    }

    /**
     * Accepts 1 through 3069, since 0x5FF << 1 is 0xBFE. Zero and negatives fail, and a
     * combination such as 0x0003 (PRESENCE plus FINGERPRINT) passes.
     */
    public static boolean contains(Integer value) {
        return value != null && S_LOWER_BOUND <= value &&
                value < (S_UPPER_BOUND << 1);
    }

    /**
     * Null yields an empty string; other values go with the name map to BitFields.stringValueOf.
     */
    public static String stringValueOf(Integer value) {
        return value != null ?
                BitFields.stringValueOf(sAuthenticationFactor, value.intValue()) : "";
    }
}
