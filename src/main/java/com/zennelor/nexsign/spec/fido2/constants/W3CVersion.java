/*
 * Three version tags as lowercase strings, wd8 through wd10.
 */
package com.zennelor.nexsign.spec.fido2.constants;

public class W3CVersion {
  public static final String WD8 = "wd8";
  public static final String WD9 = "wd9";
  public static final String WD10 = "wd10";
}
