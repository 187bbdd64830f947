/*
 * Enumerates token scope values, one per kind of operation.
 */
package com.zennelor.nexsign.spec.uma.constants;

public enum TokenScope {
    registration,
    authentication,
    confirmation,
    offlineAuthentication,
    otp
}
