/*
 * Wraps caller-supplied assertion-scheme bytes in a single TLV element under a fixed tag, passing
 * the array to the encoder without any check.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public class TagAssertionScheme {

  private static final short TAG = (short) 0x280A;
  private final byte[] mData;

  public TagAssertionScheme(byte[] data) {
    mData = data;
  }

  public byte[] encode() {
    return TlvEncoder.newEncoder(TAG).putValue(mData).encode();
  }
}
