package com.zennelor.nexsign.client.uaf.client.common.message;

import java.util.HashSet;

/**
 * This class contains intent extra names used by the UAF client module.
 */
@SuppressWarnings("WeakerAccess")
public final class AsmIntentExtra {

    public static final String MESSAGE = "message";

    // disable explicit object creation
    public AsmIntentExtra() {
        // The public constructor exists only to throw, so any attempt to instantiate fails at run
        // time instead of at compile time.
        throw new AssertionError();
    }

    /**
     * The set is public and mutable, so any caller can add or remove names and change what
     * contains() accepts.
     */
    public static final HashSet<String> ALLOWED_EXTRA_NAMES = new HashSet<>();

    static {
        ALLOWED_EXTRA_NAMES.add(MESSAGE);
    }

    public static boolean contains(String extraName) {
        return ALLOWED_EXTRA_NAMES.contains(extraName);
    }

}
