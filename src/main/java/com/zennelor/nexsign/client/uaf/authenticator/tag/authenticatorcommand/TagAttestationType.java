/*
 * Encodes one attestation type as a single TLV element, writing the boxed Short through putUint16;
 * a null type fails in encode with NullPointerException, since construction does no validation.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public class TagAttestationType {

  private static final short TAG = (short) 0x2807;
  private Short mAttestationType;

  public TagAttestationType(Short attestationType) {
    mAttestationType = attestationType;
  }

  public byte[] encode() {
    mAttestationType = Preconditions.checkNotNull(mAttestationType, "mAttestationType is NULL");
    return TlvEncoder.newEncoder(TAG)
        .putUint16(mAttestationType)
        .encode();
  }
}
