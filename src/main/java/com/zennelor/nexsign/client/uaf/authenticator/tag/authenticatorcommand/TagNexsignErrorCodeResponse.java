/*
 * Builds a response message whose outer TLV element holds exactly one nested error code element,
 * produced by encoding the supplied TagNexsignErrorCode.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public final class TagNexsignErrorCodeResponse {

  private static final short TAG_CMD = (short) 0x4601;

  private final TagNexsignErrorCode mTagErrorCode;

  private TagNexsignErrorCodeResponse(TagNexsignErrorCode tagNexsignErrorCode) {
    mTagErrorCode = tagNexsignErrorCode;
  }

  /**
   * Despite the builder name, this returns the finished instance directly; the private constructor
   * makes this factory the only way to create one.
   */
  public static TagNexsignErrorCodeResponse newBuilder(TagNexsignErrorCode tagNexsignErrorCode) {
    return new TagNexsignErrorCodeResponse(tagNexsignErrorCode);
  }

  public byte[] encode() {
    final TlvEncoder encoder = TlvEncoder.newEncoder(TAG_CMD);

    encoder.putValue(mTagErrorCode.encode());

    return encoder.encode();
  }
}
