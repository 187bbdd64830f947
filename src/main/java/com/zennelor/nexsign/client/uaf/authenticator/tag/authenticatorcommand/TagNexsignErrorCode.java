/*
 * Encodes an integer error code through putUint32 as a single TLV element; a null code fails with
 * NullPointerException at encode time, not at construction.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public class TagNexsignErrorCode {

  private static final short TAG = (short) 0x4602;
  private Integer mValue;

  public TagNexsignErrorCode(Integer value) {
    mValue = value;
  }

  public byte[] encode() {
    mValue = Preconditions.checkNotNull(mValue, "mValue is NULL");
    return TlvEncoder.newEncoder(TAG)
        .putUint32(mValue)
        .encode();
  }
}
