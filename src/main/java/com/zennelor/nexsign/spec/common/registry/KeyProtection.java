/*
 * Defines key protection bit flags and maps each nonzero flag to its name through reflection.
 * Values are checked by numeric range rather than map lookup, so combinations of flags are
 * accepted.
 */
package com.zennelor.nexsign.spec.common.registry;

import com.zennelor.nexsign.util.BitFields;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class KeyProtection {
    public static final short KEY_PROTECTION_UNKNOWN = 0x0000;
    public static final short KEY_PROTECTION_SOFTWARE = 0x0001;
    public static final short KEY_PROTECTION_HARDWARE = 0x0002;
    public static final short KEY_PROTECTION_TEE = 0x0004;
    public static final short KEY_PROTECTION_SECURE_ELEMENT = 0x0008;
    public static final short KEY_PROTECTION_REMOTE_HANDLE = 0x0010;

    private static final short S_LOWER_BOUND = KEY_PROTECTION_SOFTWARE;
    private static final short S_UPPER_BOUND = KEY_PROTECTION_REMOTE_HANDLE;

    private static Map<Short, String> sKeyProtection = new HashMap<Short, String>();

    static {
        for (Field field : KeyProtection.class.getDeclaredFields()) {
            // UNKNOWN (zero) is kept out of the name map; stringValueOf answers it directly before
            // handing other values to BitFields.
            if (field.getName().startsWith("KEY_PROTECTION_") &&
                    ! field.getName().endsWith("UNKNOWN") &&
                    "short".equals(field.getType().getName())) {
                try {
                    sKeyProtection.put((Short) field.getShort(field), field.getName());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(
                            "Reflection error on field.getShort for field:" + field, e);
                }
            }
        }
    }

    private KeyProtection() {
        throw new AssertionError();
    }

    /**
     * Accepts 1 through 31, since 0x10 << 1 is 0x20. Any combination such as 0x0006 (HARDWARE plus
     * TEE) passes, while zero, negatives and 0x0020 fail.
     */
    public static boolean contains(Short value) {
        return value != null && S_LOWER_BOUND <= value && value < (S_UPPER_BOUND << 1);
    }

    public static String stringValueOf(Short value) {
        if (value == null) {
            return "";
        }
        // Numeric comparison after unboxing, so any Short holding zero takes this branch.
        if (value == KEY_PROTECTION_UNKNOWN) {
            return "KEY_PROTECTION_UNKNOWN";
        }
        return BitFields.stringValueOf(sKeyProtection, value.shortValue());
    }
}
