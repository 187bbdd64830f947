/*
 * The three user verification requirement strings.
 */
package com.zennelor.nexsign.spec.fido2.constants;

public class UserVerificationRequirement {

  public static final String REQUIRED = "required";
  public static final String PREFERRED = "preferred";
  public static final String DISCOURAGED = "discouraged";
  /**
   * Joined: "required,preferred,discouraged".
   */
  public static final String ALL = REQUIRED + "," + PREFERRED + "," + DISCOURAGED;
}
