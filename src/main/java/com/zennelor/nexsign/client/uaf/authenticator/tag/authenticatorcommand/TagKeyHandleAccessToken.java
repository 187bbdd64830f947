/*
 * Wraps a key handle access token in a single TLV element under a fixed tag; the bytes are passed
 * to putValue as given, without validation.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public class TagKeyHandleAccessToken {

  private static final short TAG = (short) 0x2805;
  private final byte[] mKeyHandleAccessToken;

  public TagKeyHandleAccessToken(byte[] keyHandleAccessToken) {
    mKeyHandleAccessToken = keyHandleAccessToken;
  }

  public byte[] encode() {
    return TlvEncoder.newEncoder(TAG).putValue(mKeyHandleAccessToken).encode();
  }
}
