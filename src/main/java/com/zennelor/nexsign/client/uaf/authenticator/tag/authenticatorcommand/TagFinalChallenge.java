/*
 * Wraps the final challenge bytes in a single TLV element under a fixed tag, handing the array to
 * the encoder without a null check.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public class TagFinalChallenge {

  private static final short TAG = (short) 0x2E0A;
  private final byte[] mFinalChallenge;

  public TagFinalChallenge(byte[] FinalChallenge) {
    mFinalChallenge = FinalChallenge;
  }

  public byte[] encode() {
    return TlvEncoder.newEncoder(TAG)
        .putValue(mFinalChallenge)
        .encode();
  }
}
