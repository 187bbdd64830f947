/*
 * One credential type string kept as a compile-time constant.
 */
package com.zennelor.nexsign.spec.fido2.constants;

public class PublicKeyCredentialType {

  public static final String PUBLIC_KEY = "public-key";
}
