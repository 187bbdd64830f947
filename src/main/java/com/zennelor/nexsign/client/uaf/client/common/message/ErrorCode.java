package com.zennelor.nexsign.client.uaf.client.common.message;

import java.util.HashMap;

/**
 * This set of values represents the results of an operation.
 */
@SuppressWarnings("WeakerAccess")
public final class ErrorCode {

    /** The operation has completed without reporting any errors. */
    public static final short NO_ERROR = 0x00;

    /** The UAF operation is waiting for a user action. */
    public static final short WAIT_USER_ACTION = 0x01;

    /** The operation failed due to an insecure transport. */
    public static final short INSECURE_TRANSPORT = 0x02;

    /** The user cancelled the operation. */
    public static final short USER_CANCELLED = 0x03;

    /** The operation failed due to an UAF protocol version mismatch. */
    public static final short UNSUPPORTED_VERSION = 0x04;

    /** There are no suitable authenticators for processing the request. */
    public static final short NO_SUITABLE_AUTHENTICATOR = 0x05;

    /** The operation failed due to a protocol error. */
    public static final short PROTOCOL_ERROR = 0x06;

    /** The caller's facet ID isn't trusted. */
    public static final short UNTRUSTED_FACET_ID = 0x07;

    /** Unknown error. */
    public static final short UNKNOWN = (short) 0xFF;

    // disable explicit object creation
    public ErrorCode() {
        throw new AssertionError();
    }

    /**
     * Maps each code to its constant name. The map is public and mutable, so contains() and
     * stringValueOf() follow any change made to it.
     */
    public static final HashMap<Short, String> NAMES_BY_CODE = new HashMap<>();

    static {
        NAMES_BY_CODE.put(NO_ERROR, "NO_ERROR");
        NAMES_BY_CODE.put(WAIT_USER_ACTION, "WAIT_USER_ACTION");
        NAMES_BY_CODE.put(INSECURE_TRANSPORT, "INSECURE_TRANSPORT");
        NAMES_BY_CODE.put(USER_CANCELLED, "USER_CANCELLED");
        NAMES_BY_CODE.put(UNSUPPORTED_VERSION, "UNSUPPORTED_VERSION");
        NAMES_BY_CODE.put(NO_SUITABLE_AUTHENTICATOR, "NO_SUITABLE_AUTHENTICATOR");
        NAMES_BY_CODE.put(PROTOCOL_ERROR, "PROTOCOL_ERROR");
        NAMES_BY_CODE.put(UNTRUSTED_FACET_ID, "UNTRUSTED_FACET_ID");
        NAMES_BY_CODE.put(UNKNOWN, "UNKNOWN");
    }

    public static boolean contains(Short value) {
        return value != null && NAMES_BY_CODE.containsKey(value);
    }

    /**
     * Returns "" for null or unknown codes rather than throwing.
     */
    public static String stringValueOf(Short value) {
        return contains(value) ? NAMES_BY_CODE.get(value) : "";
    }

}
