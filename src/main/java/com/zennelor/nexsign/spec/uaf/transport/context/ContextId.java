/*
 * Lists the accepted OxygenContext ids, currently just LOCATION. contains() does an exact match
 * and is used by OxygenContext.validate(); null returns false.
 */
package com.zennelor.nexsign.spec.uaf.transport.context;

import java.util.HashSet;
import java.util.Set;

public final class ContextId {
    private ContextId() { throw new AssertionError();}

    public static final String LOCATION = "LOCATION";
    private static Set<String> contextId = new HashSet<>();

    static {
        contextId.add(LOCATION);
    }

    public static boolean contains(String id) {
        return contextId.contains(id);
    }

}
