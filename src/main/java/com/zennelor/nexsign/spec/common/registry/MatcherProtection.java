/*
 * Defines three matcher protection flags and maps each one to its name by reflecting over the
 * class's short fields. contains checks only the map keys, so exactly 1, 2 or 4 pass and a
 * combination such as 3 returns false.
 */
package com.zennelor.nexsign.spec.common.registry;

import com.zennelor.nexsign.util.BitFields;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class MatcherProtection {
    public static final short MATCHER_PROTECTION_SOFTWARE = 0x0001;
    public static final short MATCHER_PROTECTION_TEE = 0x0002;
    public static final short MATCHER_PROTECTION_ON_CHIP = 0x0004;

    private static Map<Short, String> sMatcherProtection = new HashMap<Short, String>();

    static {
        for (Field field : MatcherProtection.class.getDeclaredFields()) {
            if (field.getName().startsWith("MATCHER_PROTECTION_") &&
                    "short".equals(field.getType().getName())) {
                try {
                    sMatcherProtection.put((Short) field.getShort(field), field.getName());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(
                            "Reflection error on field.getShort for field:" + field, e);
                }
            }
        }
    }

    private MatcherProtection() {
        throw new AssertionError();
    }

    public static boolean contains(Short value) {
        return value != null && sMatcherProtection.containsKey(value);
    }

    public static String stringValueOf(Short value) {
        // Null gives an empty string; any other value, combinations included, goes with the name
        // map to BitFields.stringValueOf.
        return value != null ? BitFields.stringValueOf(sMatcherProtection, value.shortValue()) : "";
    }
}
