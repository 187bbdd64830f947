/*
 * Encodes a key handle byte array as one TLV element; encode requires the array to be non-null and
 * otherwise throws NullPointerException from checkNotNull.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public class TagKeyHandle {

  private static final short TAG = (short) 0x2801;
  private byte[] mValue;

  public TagKeyHandle(byte[] value) {
    mValue = value;
  }

  public byte[] encode() {
    mValue = Preconditions.checkNotNull(mValue, "mValue is NULL");
    return TlvEncoder.newEncoder(TAG).putValue(mValue).encode();
  }
}
