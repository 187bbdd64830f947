/*
 * Holds the fixed set of ASM request names and checks whether a given string is one of them by
 * exact, case-sensitive match; null gives false.
 */
package com.zennelor.nexsign.spec.uaf.asm;

import java.util.HashSet;
import java.util.Set;

public final class Request {
    private Request() {
        throw new AssertionError();
    }

    private static Set<String> request;

    static {
        // This block can read constants declared further down because they are compile-time String
        // constants, inlined rather than assigned in textual order.
        request = new HashSet<>();
        request.add(Request.GET_INFO);
        request.add(Request.REGISTER);
        request.add(Request.AUTHENTICATE);
        request.add(Request.DEREGISTER);
        request.add(Request.GET_REGISTRATIONS);
        request.add(Request.OPEN_SETTINGS);
    }

    public static boolean contains(String requestStr) {
        return request.contains(requestStr);
    }

    public static final String GET_INFO = "GetInfo";
    public static final String REGISTER = "Register";
    public static final String AUTHENTICATE = "Authenticate";
    public static final String DEREGISTER = "Deregister";
    public static final String GET_REGISTRATIONS = "GetRegistrations";
    public static final String OPEN_SETTINGS = "OpenSettings";
}
