/*
 * Encodes a supported extension identifier, given as raw bytes, as one TLV element under a fixed
 * tag. Encode rejects a null identifier with NullPointerException, while an empty array passes the
 * check.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public class TagSupportedExtensionId {

  private static final short TAG = (short) 0x2812;
  private byte[] mSupportedExtensionId;

  public TagSupportedExtensionId(byte[] supportedExtensionId) {
    mSupportedExtensionId = supportedExtensionId;
  }

  public byte[] encode() {
    mSupportedExtensionId = Preconditions.checkNotNull(mSupportedExtensionId, "mSupportedExtensionId is NULL");
    return TlvEncoder.newEncoder(TAG)
        .putValue(mSupportedExtensionId)
        .encode();
  }
}
