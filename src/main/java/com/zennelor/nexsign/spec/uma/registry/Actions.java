/*
 * Lists six action kinds, from REGISTRATION through OTP, as enum constants.
 */
package com.zennelor.nexsign.spec.uma.registry;

public enum Actions {
    REGISTRATION,
    AUTHENTICATION,
    CONFIRMATION,
    DEREGISTRATION,
    AUTHENTICATORS,
    OTP
}
