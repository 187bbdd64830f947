/*
 * Encodes a status code as one TLV element, writing the boxed Short with putUint16 after
 * checkNotNull turns a missing value into a NullPointerException.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public class TagStatusCode {

  private static final short TAG = (short) 0x2808;
  private Short mValue;

  public TagStatusCode(Short value) {
    mValue = value;
  }

  public byte[] encode() {
    mValue = Preconditions.checkNotNull(mValue, "mValue is NULL");
    return TlvEncoder.newEncoder(TAG)
        .putUint16(mValue)
        .encode();
  }
}
