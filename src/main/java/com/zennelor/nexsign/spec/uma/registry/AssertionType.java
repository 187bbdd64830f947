/*
 * Declares the two assertion type constants, in declaration order with UAF first.
 */
package com.zennelor.nexsign.spec.uma.registry;

public enum AssertionType {
    UAF,
    SAMSUNG_PASS
}
