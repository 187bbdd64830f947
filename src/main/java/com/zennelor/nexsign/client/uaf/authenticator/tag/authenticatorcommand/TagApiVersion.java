/*
 * Encodes one API version byte as a TLV element under a fixed tag, failing with
 * NullPointerException from Guava's checkNotNull when no version was supplied.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public class TagApiVersion {

  private static final short TAG = (short) 0x280E;
  private Byte mVersion;

  public TagApiVersion(Byte version) {
    mVersion = version;
  }

  public byte[] encode() {
    mVersion = Preconditions.checkNotNull(mVersion, "mVersion is NULL");
    return TlvEncoder.newEncoder(TAG)
        .putByte(mVersion)
        .encode();
  }
}
