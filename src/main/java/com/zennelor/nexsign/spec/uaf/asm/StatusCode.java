/*
 * Maps each ASM status code constant to its field name, so callers can check a code and get a
 * readable name for it; reflection fills the table once at class load.
 */
package com.zennelor.nexsign.spec.uaf.asm;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class StatusCode {
    private StatusCode() {
        throw new AssertionError();
    }

    private static Map<Short, String> sStatusCode;

    static {
        sStatusCode = new HashMap<>();
        // Only short fields starting with UAF_ASM_STATUS_ are added, so the map field is skipped
        // and any new constant with that prefix joins automatically.
        for (Field field : StatusCode.class.getDeclaredFields()) {
            if (field.getName().startsWith("UAF_ASM_STATUS_")
                    && "short".equals(field.getType().getName())) {
                try {
                    sStatusCode.put(field.getShort(field), field.getName());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Reflection error on field.getShort for field:" + field, e);
                }
            }
        }
    }

    public static boolean contains(Short statusCode) {
        return statusCode != null && sStatusCode.containsKey(statusCode);
    }

    public static String stringValueOf(Short statusCode) {
        // Unknown or null codes give an empty string rather than null; for example, 0x03 gives
        // "UAF_ASM_STATUS_USER_CANCELLED".
        return statusCode != null && contains(statusCode) ? sStatusCode.get(statusCode) : "";
    }


    public static final short UAF_ASM_STATUS_OK = 0x00;
    public static final short UAF_ASM_STATUS_ERROR = 0x01;
    public static final short UAF_ASM_STATUS_ACCESS_DENIED = 0x02;
    public static final short UAF_ASM_STATUS_USER_CANCELLED = 0x03;
}
