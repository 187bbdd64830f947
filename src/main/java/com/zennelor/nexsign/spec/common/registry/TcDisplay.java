/*
 * Defines transaction confirmation display flags and maps each nonzero flag to its name through
 * reflection. Values are validated by numeric range, so flag combinations pass.
 */
package com.zennelor.nexsign.spec.common.registry;

import com.zennelor.nexsign.util.BitFields;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class TcDisplay {
    public static final short TRANSACTION_CONFIRMATION_DISPLAY_NONE = 0x0000;
    public static final short TRANSACTION_CONFIRMATION_DISPLAY_ANY = 0x0001;
    public static final short TRANSACTION_CONFIRMATION_DISPLAY_PRIVILEGED_SOFTWARE = 0x0002;
    public static final short TRANSACTION_CONFIRMATION_DISPLAY_TEE = 0x0004;
    public static final short TRANSACTION_CONFIRMATION_DISPLAY_HARDWARE = 0x0008;
    public static final short TRANSACTION_CONFIRMATION_DISPLAY_REMOTE = 0x0010;

    private static final int S_LOWER_BOUND = TRANSACTION_CONFIRMATION_DISPLAY_NONE;
    private static final int S_UPPER_BOUND = TRANSACTION_CONFIRMATION_DISPLAY_REMOTE;

    private static Map<Short, String> sTcDisplay = new HashMap<Short, String>();

    static {
        for (Field field : TcDisplay.class.getDeclaredFields()) {
            // NONE (zero) is left out of the map; stringValueOf returns its name before reaching
            // BitFields.
            if (field.getName().startsWith("TRANSACTION_CONFIRMATION_DISPLAY_") &&
                    ! field.getName().endsWith("NONE") &&
                    "short".equals(field.getType().getName())) {
                try {
                    sTcDisplay.put((Short) field.getShort(field), field.getName());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(
                            "Reflection error on field.getShort for field:" + field, e);
                }
            }
        }
    }

    private TcDisplay() {
        throw new AssertionError();
    }

    /**
     * Accepts 0 through 31, since the lower bound is NONE and 0x10 << 1 is 0x20. For example,
     * 0x0006 (PRIVILEGED_SOFTWARE plus TEE) passes, while 0x0020 and negatives fail.
     */
    public static boolean contains(Short value) {
        return value != null && S_LOWER_BOUND <= value && value < (S_UPPER_BOUND << 1);
    }

    public static String stringValueOf(Short value) {
        if (value == null) {
            return "";
        }
        // Unboxed numeric comparison, so any Short holding zero returns the NONE name, whatever
        // instance it is.
        if (value == TRANSACTION_CONFIRMATION_DISPLAY_NONE) {
            return "TRANSACTION_CONFIRMATION_DISPLAY_NONE";
        }
        return BitFields.stringValueOf(sTcDisplay, value.shortValue());
    }
}
