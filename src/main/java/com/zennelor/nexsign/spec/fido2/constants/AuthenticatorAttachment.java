/*
 * Attachment names kept as string constants.
 */
package com.zennelor.nexsign.spec.fido2.constants;

public class AuthenticatorAttachment {

  public static final String PLATFORM = "platform";
  public static final String CROSS_PLATFORM = "cross-platform";
  /**
   * Both names comma-joined: "platform,cross-platform".
   */
  public static final String ALL = PLATFORM + "," + CROSS_PLATFORM;
}
