/*
 * Wraps an AAID byte array as a single TLV element under a fixed tag; encode rejects a null array
 * and otherwise emits the bytes as the value.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public class TagAaid {

  private static final short TAG = (short) 0x2E0B;
  private byte[] mAAID;

  public TagAaid(byte[] AAID) {
    mAAID = AAID;
  }

  public byte[] encode() {
    mAAID = Preconditions.checkNotNull(mAAID, "mAAID is NULL");
    return TlvEncoder.newEncoder(TAG)
        .putValue(mAAID)
        .encode();
  }
}
