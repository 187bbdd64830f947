/*
 * WebAuthn extension identifier names kept as string constants.
 */
package com.zennelor.nexsign.spec.fido2.constants;

public class ExtensionIdentifier {

  public static final String APP_ID = "appid";
  public static final String TX_AUTH_SIMPLE = "txAuthSimple";
  public static final String TX_AUTH_GENERIC = "txAuthGeneric";
  public static final String AUTHN_SEL = "authnSel";
  public static final String EXTS = "exts";
  public static final String UVI = "uvi";
  public static final String LOC = "loc";
  public static final String UVM = "uvm";
  public static final String BIOMETRIC_PERF_BOUNDS = "biometricPerfBounds";

  /**
   * All nine names comma-joined in declaration order, from "appid" through "biometricPerfBounds";
   * a new identifier must be added here as well to appear in this list.
   */
  public static final String ALL = APP_ID + "," + TX_AUTH_SIMPLE + "," + TX_AUTH_GENERIC +
      "," + AUTHN_SEL + "," + EXTS + "," + UVI + "," + LOC + "," + UVM + "," + BIOMETRIC_PERF_BOUNDS;
}
