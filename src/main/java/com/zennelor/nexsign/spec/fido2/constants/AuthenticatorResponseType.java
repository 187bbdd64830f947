/*
 * The two client data type strings for WebAuthn create and get.
 */
package com.zennelor.nexsign.spec.fido2.constants;

public class AuthenticatorResponseType {

  public static final String WEBAUTHN_CREATE = "webauthn.create";
  public static final String WEBAUTHN_GET = "webauthn.get";
}
