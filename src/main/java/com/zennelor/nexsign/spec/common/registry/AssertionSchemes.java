/*
 * Keeps the four accepted assertion scheme strings in a static set and answers membership checks
 * against it.
 */
package com.zennelor.nexsign.spec.common.registry;

import java.util.HashSet;
import java.util.Set;

public final class AssertionSchemes {
    public static final String UAFV1_TLV = "UAFV1TLV";
    public static final String U2FV1_TLV = "U2FV1TLV";
    public static final String U2FV1_BIN = "U2FV1BIN";
    public static final String FIDOV2_CBOR = "FIDOV2";

    private static Set<String> sAssertionSchemes = new HashSet<String>();

    static {
        sAssertionSchemes.add(UAFV1_TLV);
        sAssertionSchemes.add(U2FV1_TLV);
        sAssertionSchemes.add(U2FV1_BIN);
        sAssertionSchemes.add(FIDOV2_CBOR);
    }

    private AssertionSchemes() {
        throw new AssertionError();
    }

    /**
     * Exact, case-sensitive match against the four constants; null gives false because the set
     * never holds null.
     */
    public static boolean contains(String value) {
        return sAssertionSchemes.contains(value);
    }
}
