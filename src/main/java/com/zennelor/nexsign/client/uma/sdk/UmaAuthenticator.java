/*
 * Holds an authenticator's name, registration flag, optional aaid and a user-verification value,
 * and can be serialized. Constructors take either a name directly or a numeric type that
 * nameForType turns into a name.
 */
package com.zennelor.nexsign.client.uma.sdk;

import java.io.Serializable;

public class UmaAuthenticator implements Serializable {
    public static final int FACE_VOICE_VERIFICATION = 1048;

    /**
     * A fixed serialVersionUID keeps stored instances readable while the class's serialized fields
     * stay compatible.
     */
    static final long serialVersionUID = 9103658319690261655L;
    private final String name;
    private boolean registered = false;
    /**
     * Stays null when a constructor without an aaid parameter is used.
     */
    private String aaid;
    /**
     * Stays 0 unless the five-argument constructor or setUserVerification sets it.
     */
    private int userVerification;

    public UmaAuthenticator(int authenticatorType, boolean registered) {
        // Calling an instance method from a constructor is safe here because nameForType is final
        // and reads no fields.
        this.name = nameForType(authenticatorType);
        this.registered = registered;
    }

    public UmaAuthenticator(int authenticatorType, boolean registered, String aaid) {
        this.name = nameForType(authenticatorType);
        this.registered = registered;
        this.aaid = aaid;
    }

    public UmaAuthenticator(final String name, boolean registered) {
        this.name = name;
        this.registered = registered;
    }

    public UmaAuthenticator(final String name, boolean registered, String aaid) {
        this.name = name;
        this.registered = registered;
        this.aaid = aaid;
    }

    public UmaAuthenticator(final String name, boolean registered, String aaid, int userVerification) {
        this.name = name;
        this.registered = registered;
        this.aaid = aaid;
        this.userVerification = userVerification;
    }

    /**
     * Only 2, 8, 64 and 16 map to names; any other type, for example 1048, falls through the
     * switch and returns null.
     */
    public final String nameForType(int authenticatorType) {
        String name = null;
        switch (authenticatorType) {
            case 2:
                name = "uaf-fingerprint";
                break;
            case 8:
                name = "uaf-voice";
                break;
            case 64:
                name = "uaf-iris";
                break;
            case 16:
                name = "uaf-face";
                break;
        }
        return name;
    }

    public String getAaid() {
        return aaid;
    }

    public String getName() {
        return name;
    }

    public int getUserVerification() {
        return userVerification;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public void setUserVerification(int userVerification) {
        this.userVerification = userVerification;
    }
}
