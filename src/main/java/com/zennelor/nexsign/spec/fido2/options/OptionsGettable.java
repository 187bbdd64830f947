package com.zennelor.nexsign.spec.fido2.options;

// Common accessors shared by credential creation and request options
public interface OptionsGettable {
    /**
     * Both options types expose the challenge and relying party id, so callers can handle either
     * one.
     */
    String getChallenge();

    String getRpId();
}
