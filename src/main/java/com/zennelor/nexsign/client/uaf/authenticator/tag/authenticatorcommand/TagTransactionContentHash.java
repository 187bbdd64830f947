/*
 * Provides a TransactionContentHash whose encode emits a TLV element under its own fixed tag,
 * carrying the hash bytes when they are present.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.spec.uaf.v1tlv.TransactionContentHash;

public class TagTransactionContentHash extends TransactionContentHash {

  private static final short TAG = (short) 0x2E10;
  private final byte[] mTransactionContentHash;

  public TagTransactionContentHash(byte[] transactionContentHash) {
    mTransactionContentHash = transactionContentHash;
  }

  @Override
  public void validate() {

  }

  @Override
  public byte[] encode() {
    final TlvEncoder encoder = TlvEncoder.newEncoder(TAG);
    // With a null hash no value is appended, so the output comes from the tag alone rather than
    // from an exception.
    if (mTransactionContentHash != null) {
      encoder.putValue(mTransactionContentHash);
    }
    return encoder.encode();
  }
}
