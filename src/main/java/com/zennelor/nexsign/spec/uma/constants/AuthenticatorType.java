/*
 * Enumerates authenticator type codes, with ANY alongside the specific kinds.
 */
package com.zennelor.nexsign.spec.uma.constants;

public enum AuthenticatorType {
    UAF,
    U2F,
    SSP,
    OTP,
    FD2,
    CMB,
    OFF,
    SBA,
    ANY
}
