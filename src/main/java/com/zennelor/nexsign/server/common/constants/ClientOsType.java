package com.zennelor.nexsign.server.common.constants;

/**
 * This class contains field to store client OS type value
 * 
 */
public class ClientOsType {
    /**
     * Lowercase values; any comparison against them is case-sensitive unless the caller normalises
     * case.
     */
    public static final String FACET_PROTOCOL_ANDROID = "android";
    public static final String FACET_PROTOCOL_IOS = "ios";
}
