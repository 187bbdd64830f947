/*
 * Lists the two client operating system codes, Android and iOS.
 */
package com.zennelor.nexsign.spec.uma.constants;

public enum ClientOsTypeCode {
    Android,
    iOS
}
