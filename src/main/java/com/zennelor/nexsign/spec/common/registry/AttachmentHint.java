package com.zennelor.nexsign.spec.common.registry;

import com.zennelor.nexsign.util.BitFields;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class AttachmentHint {
    public static final int ATTACHMENT_HINT_INTERNAL = 0x0001;
    public static final int ATTACHMENT_HINT_EXTERNAL = 0x0002;
    public static final int ATTACHMENT_HINT_WIRED = 0x0004;
    public static final int ATTACHMENT_HINT_WIRELESS = 0x0008;
    public static final int ATTACHMENT_HINT_NFC = 0x0010;
    public static final int ATTACHMENT_HINT_BLUETOOTH = 0x0020;
    public static final int ATTACHMENT_HINT_NETWORK = 0x0040;
    public static final int ATTACHMENT_HINT_READY = 0x0080;
    public static final int ATTACHMENT_HINT_WIFI_DIRECT = 0x0100;

    private static final int S_LOWER_BOUND = ATTACHMENT_HINT_INTERNAL;
    private static final int S_UPPER_BOUND = ATTACHMENT_HINT_WIFI_DIRECT;

    private static Map<Integer, String> sAttachmentHint = new HashMap<Integer, String>();

    static {
        // Only int fields named ATTACHMENT_HINT_ are collected, so the private bounds, which share
        // the type but not the prefix, stay out of the name map.
        for (Field field : AttachmentHint.class.getDeclaredFields()) {
            if (field.getName().startsWith("ATTACHMENT_HINT_") &&
                    "int".equals(field.getType().getName())) {
                try {
                    // The fields are static, so the object argument to getInt is ignored.
                    sAttachmentHint.put((Integer) field.getInt(field), field.getName());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(
                            "Reflection error on field.getInt for field:" + field, e);
                }
            }
        }
    }

    private AttachmentHint() {
        throw new AssertionError();
    }

    /**
     * Check whether the given value is a valid combination of attachment hints.
     * INTERNAL can't be combined with any other hint, and NFC, BLUETOOTH and
     * WIFI_DIRECT are only valid together with WIRELESS.
     * @param value the value to check
     * @return {@code true} if the given value is contained, {@code false} if not
     */
    public static boolean contains(Integer value) {
        // Compares the int value, so a null value throws NullPointerException on unboxing here.
        if (value == ATTACHMENT_HINT_INTERNAL) {
            // Do nothing, always valid
        } else if ((value & ATTACHMENT_HINT_INTERNAL) == ATTACHMENT_HINT_INTERNAL) {
            return false;
        }

        // Without WIRELESS, any of NFC, BLUETOOTH or WIFI_DIRECT makes the value invalid; for
        // example 0x0018 passes but 0x0010 fails.
        if ((value & ATTACHMENT_HINT_WIRELESS) == ATTACHMENT_HINT_WIRELESS) {
            // Do nothing, always valid
        } else if ((value & ATTACHMENT_HINT_NFC) == ATTACHMENT_HINT_NFC
                || (value & ATTACHMENT_HINT_BLUETOOTH) == ATTACHMENT_HINT_BLUETOOTH
                || (value & ATTACHMENT_HINT_WIFI_DIRECT) == ATTACHMENT_HINT_WIFI_DIRECT) {
            return false;
        }

        // The upper limit is the next bit above WIFI_DIRECT, 0x0200, so every combination of the
        // nine defined bits up to 0x01FF passes; zero fails.
        return S_LOWER_BOUND <= value && value < (S_UPPER_BOUND << 1);
    }

    public static String stringValueOf(Integer value) {
        return value != null ? BitFields.stringValueOf(sAttachmentHint, value.intValue()) : "";
    }
}
