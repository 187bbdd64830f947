/*
 * Encodes a key ID byte array as one TLV element under a fixed tag; encode first rejects a null
 * key ID with NullPointerException from Guava's checkNotNull.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public class TagKeyId {

  private static final short TAG = (short) 0x2E09;
  private byte[] mKeyId;

  public TagKeyId(byte[] keyId) {
    mKeyId = keyId;
  }

  public byte[] encode() {
    mKeyId = Preconditions.checkNotNull(mKeyId, "keyIdBytes is NULL");
    return TlvEncoder.newEncoder(TAG)
        .putValue(mKeyId)
        .encode();
  }
}
