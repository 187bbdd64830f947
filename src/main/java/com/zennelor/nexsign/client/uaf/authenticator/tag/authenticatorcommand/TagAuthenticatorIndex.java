/*
 * Encodes the authenticator index byte as a single TLV element under a fixed tag, with no
 * validation of the value before it reaches putByte.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public class TagAuthenticatorIndex {

  private static final short TAG = (short) 0x280D;
  private final Byte mAuthenticatorIndex;

  public TagAuthenticatorIndex(Byte authenticatorIndex) {
    mAuthenticatorIndex = authenticatorIndex;
  }

  public byte[] encode() {
    return TlvEncoder.newEncoder(TAG)
        .putByte(mAuthenticatorIndex)
        .encode();
  }
}
