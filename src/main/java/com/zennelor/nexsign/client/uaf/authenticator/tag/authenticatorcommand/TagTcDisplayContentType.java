/*
 * Encodes the transaction confirmation display content type as a TLV element, but only after
 * confirming that the bytes name a value listed in TcDisplayContentType.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TcDisplayContentType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public class TagTcDisplayContentType {

  private static final short TAG = (short) 0x280C;
  private byte[] mContentType;

  public TagTcDisplayContentType(byte[] contentType) {
    mContentType = contentType;
  }

  public byte[] encode() {
    mContentType = Preconditions.checkNotNull(mContentType, "mContentType is NULL");
    // The bytes are decoded to a String with the platform default charset before the lookup; null
    // fails first with NullPointerException, and an unlisted type fails with
    // IllegalStateException.
    Preconditions.checkState(TcDisplayContentType.contains(new String(mContentType)),
        "mContentType is INVALID : " + new String(mContentType));
    return TlvEncoder.newEncoder(TAG).putValue(mContentType).encode();
  }
}
