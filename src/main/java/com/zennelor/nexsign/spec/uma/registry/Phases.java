/*
 * Distinguishes the request side of an exchange from the response side.
 */
package com.zennelor.nexsign.spec.uma.registry;

public enum Phases {
    REQUEST,
    RESPONSE
}
