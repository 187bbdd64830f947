/*
 * Two token binding status strings, present and supported, as constants.
 */
package com.zennelor.nexsign.spec.fido2.constants;

public class TokenBindingStatus {

  public static final String PRESENT = "present";
  public static final String SUPPORTED = "supported";
}
