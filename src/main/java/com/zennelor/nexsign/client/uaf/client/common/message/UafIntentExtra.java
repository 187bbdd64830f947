/*
 * Defines the string keys the UAF client uses for intent extras, with a set and a lookup method
 * that tell whether a given extra name is accepted.
 */
package com.zennelor.nexsign.client.uaf.client.common.message;

import java.util.HashSet;

/**
 * This class contains intent extra names used by the UAF client module.
 */
@SuppressWarnings("WeakerAccess")
public final class UafIntentExtra {

    public static final String UAF_INTENT_TYPE = "UAFIntentType";
    public static final String DISCOVERY_DATA = "discoveryData";
    public static final String COMPONENT_NAME = "componentName";
    public static final String ERROR_CODE = "errorCode";
    public static final String MESSAGE = "message";
    public static final String ORIGIN = "origin";
    public static final String CHANNEL_BINDINGS = "channelBindings";
    public static final String NEXT_POLICY = "next_policy";
    public static final String RESPONSE_CODE = "responseCode";
    public static final String REQUEST_CODE = "requestCode";
    public static final String NEXSIGN_STATUS_CODE = "nexsignStatusCode";
    public static final String BIO_TEMPLATE_SYNC = "bioTemplateSync";

    // disable explicit object creation
    public UafIntentExtra() {
        // Throwing here stops instances from being made, even through reflection.
        throw new AssertionError();
    }

    /**
     * Filled once by the static block below. contains answers true only for names added there, so
     * a constant declared above but not added is not accepted.
     */
    public static final HashSet<String> ALLOWED_EXTRA_NAMES = new HashSet<>();

    static {
        ALLOWED_EXTRA_NAMES.add(UAF_INTENT_TYPE);
        ALLOWED_EXTRA_NAMES.add(DISCOVERY_DATA);
        ALLOWED_EXTRA_NAMES.add(COMPONENT_NAME);
        ALLOWED_EXTRA_NAMES.add(ERROR_CODE);
        ALLOWED_EXTRA_NAMES.add(MESSAGE);
        ALLOWED_EXTRA_NAMES.add(ORIGIN);
        ALLOWED_EXTRA_NAMES.add(CHANNEL_BINDINGS);
        ALLOWED_EXTRA_NAMES.add(RESPONSE_CODE);
    }

    /**
     * Matches exact, case-sensitive names; a null name returns false because null is never added
     * to the set.
     */
    public static boolean contains(String extraName) {
        return ALLOWED_EXTRA_NAMES.contains(extraName);
    }

}
