/*
 * Encodes an application identifier, held as raw bytes, into one TLV element; a null identifier
 * makes encode throw NullPointerException before any encoder is created.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public class TagAppId {

  private static final short TAG = (short) 0x2804;
  private byte[] mAppId;

  public TagAppId(byte[] appId) {
    mAppId = appId;
  }

  public byte[] encode() {
    mAppId = Preconditions.checkNotNull(mAppId, "mAppId is NULL");
    return TlvEncoder.newEncoder(TAG)
        .putValue(mAppId)
        .encode();
  }
}
