/*
 * Defines the numeric status codes as int constants. At class load it builds a reverse map from
 * each code to its constant's name, so callers can test a code with contains() and turn it into a
 * name with stringValueOf(). The map is filled by reflection, so a new int constant declared here
 * joins the lookup without further code.
 */
package com.zennelor.nexsign.spec.uaf.transport;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class UafStatusCode {
    public static final int OK = 1200;
    public static final int ACCEPTED = 1202;
    public static final int BAD_REQUEST = 1400;
    public static final int UNAUTHORIZED = 1401;
    public static final int FORBIDDEN = 1403;
    public static final int NOT_FOUND = 1404;
    public static final int REQUEST_TIMEOUT = 1408;
    public static final int INTERNAL_SERVER_ERROR = 1500;

    public static final int CHANNEL_BINDING_REFUSED = 1490;
    public static final int REQUEST_INVALID = 1491;
    public static final int UNACCEPTABLE_AUTHENTICATOR = 1492;
    public static final int REVOKED_AUTHENTICATOR = 1493;
    public static final int UNACCEPTABLE_KEY = 1494;
    public static final int UNACCEPTABLE_ALGORITHM = 1495;
    public static final int UNACCEPTABLE_ATTESTATION = 1496;
    public static final int UNACCEPTABLE_CLIENT_CAPABILITIES = 1497;
    public static final int UNACCEPTABLE_CONTENT = 1498;
    public static final int UNACCEPTABLE_CREDENTIAL = 1499;
    public static final int UNKNOWN_AAID = 1480;
    public static final int UNKNOWN_KEYID = 1481;

    public static final int EXT_TC_UNACCEPTABLE_ATTESTATION = 5001;

    /**
     * Keyed by code value. If two int constants ever shared a value, only one name would remain,
     * because put() replaces the earlier entry.
     */
    private static Map<Integer, String> sUafStatusCode;

    private UafStatusCode() { throw new AssertionError();}

    // Maps each int constant of this class to its field name.
    static {
        sUafStatusCode = new HashMap<>();
        for (Field f : UafStatusCode.class.getDeclaredFields()) {
            // Only fields of primitive int type are mapped, which skips this map field itself.
            if ("int".equals(f.getType().getName())) {
                try {
                    // The fields are static, so the object passed to getInt() is ignored.
                    sUafStatusCode.put(f.getInt(f), f.getName());
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(
                            "Reflection error on field.getInt for field:" + f, ex);
                }
            }
        }
    }

    public static boolean contains(Integer statusCode) {
        return (statusCode != null && sUafStatusCode.containsKey(statusCode));
    }

    /**
     * Example: 1401 returns "UNAUTHORIZED". An unlisted code or null returns an empty string, not
     * null.
     */
    public static String stringValueOf(Integer statusCode) {
        return (statusCode != null && contains(statusCode)) ?
                sUafStatusCode.get(statusCode) : "";
    }
}
