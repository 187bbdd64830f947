/*
 * Holds the string names of the intent types exchanged with the UAF client, a set of all seven
 * names for membership checks, and a mapping from each request type to its result type. Every
 * member is static, and creating an instance fails.
 */
package com.zennelor.nexsign.client.uaf.client.common.message;

import java.util.HashSet;

public final class UafIntentType {

    public static final String DISCOVER = "DISCOVER";
    public static final String DISCOVER_RESULT = "DISCOVER_RESULT";
    public static final String CHECK_POLICY = "CHECK_POLICY";
    public static final String CHECK_POLICY_RESULT = "CHECK_POLICY_RESULT";
    public static final String UAF_OPERATION = "UAF_OPERATION";
    public static final String UAF_OPERATION_RESULT = "UAF_OPERATION_RESULT";
    public static final String UAF_OPERATION_COMPLETION_STATUS = "UAF_OPERATION_COMPLETION_STATUS";

    /**
     * The static block fills this once with all seven constants, and contains() reads only this
     * set. A new type constant must be added here as well, or contains() returns false for it.
     */
    public static final HashSet KNOWN_TYPES;

    static {
        KNOWN_TYPES = new HashSet<String>();
        KNOWN_TYPES.add(DISCOVER);
        KNOWN_TYPES.add(DISCOVER_RESULT);
        KNOWN_TYPES.add(CHECK_POLICY);
        KNOWN_TYPES.add(CHECK_POLICY_RESULT);
        KNOWN_TYPES.add(UAF_OPERATION);
        KNOWN_TYPES.add(UAF_OPERATION_RESULT);
        KNOWN_TYPES.add(UAF_OPERATION_COMPLETION_STATUS);
    }

    /**
     * Throws AssertionError even though the constructor is public, so the class works only through
     * its static members.
     */
    public UafIntentType() {
        throw new AssertionError();
    }

    public static boolean contains(String intent) {
        return KNOWN_TYPES.contains(intent);
    }

    /**
     * Maps DISCOVER, UAF_OPERATION and CHECK_POLICY to their *_RESULT names. Any other type,
     * including the result types and UAF_OPERATION_COMPLETION_STATUS, yields null. A null argument
     * throws NullPointerException, because a Java switch on a String dereferences it.
     */
    public static String getResultOfType(String intentType) {
        switch (intentType) {
            case DISCOVER:
                return DISCOVER_RESULT;
            case UAF_OPERATION:
                return UAF_OPERATION_RESULT;
            case CHECK_POLICY:
                return CHECK_POLICY_RESULT;
            default:
                return null;
        }
    }

}
