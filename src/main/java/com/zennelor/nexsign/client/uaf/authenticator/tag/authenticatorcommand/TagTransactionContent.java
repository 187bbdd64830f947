/*
 * Encodes the transaction content bytes as one TLV element under a fixed tag; encode requires
 * non-null content and throws NullPointerException otherwise, while any non-null array, including
 * an empty one, is passed through.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public class TagTransactionContent {

  private static final short TAG = (short) 0x2810;
  private byte[] mTransactionContent;

  public TagTransactionContent(byte[] transactionContent) {
    mTransactionContent = transactionContent;
  }

  public byte[] encode() {
    mTransactionContent = Preconditions.checkNotNull(mTransactionContent, "mTransactionContent is NULL");
    return TlvEncoder.newEncoder(TAG)
        .putValue(mTransactionContent)
        .encode();
  }
}
