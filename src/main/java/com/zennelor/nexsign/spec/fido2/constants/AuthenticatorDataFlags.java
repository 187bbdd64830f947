/*
 * Single-bit masks for the authenticator data flags byte.
 */
package com.zennelor.nexsign.spec.fido2.constants;

public enum AuthenticatorDataFlags {
  USER_PRESENT((byte)0x01),
  USER_VERIFIED_RESULT((byte)0x04),
  ATTESTED_CREDENTIAL_DATA_INCLUDED((byte)0x40),
  EXTENSION_DATA_INCLUDED((byte)0x80);

  /**
   * Each mask sets one bit; the 0x80 mask casts to byte -128.
   */
  private byte mask;

  AuthenticatorDataFlags(byte mask) {
    this.mask = mask;
  }

  public byte getMask() {
    return this.mask;
  }
}
