/*
 * Enumerates the status values an OTP can be reported with.
 */
package com.zennelor.nexsign.spec.uma.constants;

public enum OtpStatus {
    READY,
    ACTIVE,
    INVALID_OTP,
    VERIFIED,
    EXPIRED
}
