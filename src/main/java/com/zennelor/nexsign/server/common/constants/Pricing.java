/*
 * Pairs each of three pricing codes with a display name and an upper-case metering target; NA
 * displays as "Authentication" but meters by "TRANSACTION".
 */
package com.zennelor.nexsign.server.common.constants;

public enum Pricing {
    D("Device", "DEVICE"), U("User", "USER"), NA("Authentication", "TRANSACTION");
    private String displayName;
    private String meteringTarget;

    Pricing(String displayName, String meteringTarget) {
        this.displayName = displayName;
        this.meteringTarget = meteringTarget;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getMeteringTarget() {
        return this.meteringTarget;
    }
}
