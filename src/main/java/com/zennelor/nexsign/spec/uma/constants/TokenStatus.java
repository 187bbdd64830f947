/*
 * Enumerates token states, including two distinct invalid results.
 */
package com.zennelor.nexsign.spec.uma.constants;

public enum TokenStatus {
    ISSUED,
    READY,
    ACTIVE,
    EXTEND,
    INVALID_STATUS,
    INVALID_TOKEN,
    VERIFIED,
    EXPIRED,
}
