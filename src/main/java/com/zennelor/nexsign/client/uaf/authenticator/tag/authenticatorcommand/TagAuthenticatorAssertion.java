/*
 * Wraps an already built registration or authentication assertion inside an outer TLV element,
 * using the operation string to choose which encode to call.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;
import com.zennelor.nexsign.spec.uaf.v1tlv.AuthAssertion;
import com.zennelor.nexsign.spec.uaf.v1tlv.RegAssertion;
import com.zennelor.nexsign.spec.uaf.v1tlv.Tag;

public class TagAuthenticatorAssertion {

  private static final short TAG = (short) 0x280F;
  private final Tag mAssertion;
  private final String mOperation;

  public TagAuthenticatorAssertion(Tag assertion, String operation) {
    mAssertion = assertion;
    mOperation = operation;
  }

  public byte[] encode() {
    final TlvEncoder encoder = TlvEncoder.newEncoder(TAG);
    // Only the exact string RegAssertion selects the registration cast; every other value, null
    // included, casts to AuthAssertion, and a mismatched Tag subtype throws ClassCastException.
    if ("RegAssertion".equals(mOperation)) {
      encoder.putValue(((RegAssertion) mAssertion).encode());
    } else {
      encoder.putValue(((AuthAssertion) mAssertion).encode());
    }
    return encoder.encode();
  }
}
