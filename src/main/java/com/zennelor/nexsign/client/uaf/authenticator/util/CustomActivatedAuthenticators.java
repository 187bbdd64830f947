/*
 * Holds one nullable on/off flag per authenticator kind. Each has... accessor unboxes its flag but
 * treats null as true, so an unset flag counts as activated and only an explicit false turns a
 * kind off.
 */
package com.zennelor.nexsign.client.uaf.authenticator.util;

public class CustomActivatedAuthenticators {
    private final Boolean face;
    private final Boolean voice;
    private final Boolean faceandvoice;
    private final Boolean pin;
    private final Boolean fingerprint;
    private final Boolean otp;
    private final Boolean serverBasedAuth;
    private final Boolean bioPrompt;
    private final Boolean userChoice;
    private final Boolean facesait;

    /**
     * The parameter order differs from the field order: facesait comes before bioPrompt and
     * userChoice, so callers passing arguments by position must follow this list, not the field
     * declarations.
     */
    public CustomActivatedAuthenticators(Boolean face, Boolean voice, Boolean faceandvoice, Boolean pin, Boolean fingerprint, Boolean otp, Boolean serverBasedAuth, Boolean facesait, Boolean bioPrompt, Boolean userChoice) {
        this.face = face;
        this.voice = voice;
        this.faceandvoice = faceandvoice;
        this.pin = pin;
        this.fingerprint = fingerprint;
        this.otp = otp;
        this.serverBasedAuth = serverBasedAuth;
        this.bioPrompt = bioPrompt;
        this.userChoice = userChoice;
        this.facesait = facesait;
    }

    public boolean hasBioPrompt() {
        return bioPrompt != null ? bioPrompt : true;
    }

    public boolean hasFace() {
        return face != null ? face : true;
    }

    public boolean hasFaceAndVoice() {
        return faceandvoice != null ? faceandvoice : true;
    }

    public boolean hasFacesait() {
        return facesait != null ? facesait : true;
    }

    public boolean hasFingerprint() {
        return fingerprint != null ? fingerprint : true;
    }

    public boolean hasOtp() {
        return otp != null ? otp : true;
    }

    public boolean hasPin() {
        return pin != null ? pin : true;
    }

    /**
     * Reads the serverBasedAuth flag, with the same null-means-true rule as the other accessors.
     */
    public boolean hasSharedDevice() {
        return serverBasedAuth != null ? serverBasedAuth : true;
    }

    public boolean hasUserChoice() {
        return userChoice != null ? userChoice : true;
    }

    public boolean hasVoice() {
        return voice != null ? voice : true;
    }
}
