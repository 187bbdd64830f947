/*
 * Assembles a composite TLV element that describes one authenticator by nesting the encodings of
 * its child tag objects inside an outer tag. Each child encodes itself to a complete TLV byte
 * array, and encode appends those arrays in a fixed order: index, AAID, assertion scheme,
 * metadata, attestation types, then the optional display content type, PNG characteristics and
 * extension IDs. Validation happens inside each child, so any child failure aborts the whole
 * encoding.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

import java.util.List;

public class TagAuthenticatorInfo {

  private static final short TAG = (short) 0x3811;

  private final TagAaid mTagAaid;
  private final List<TagAttestationType> mTagAttestationTypeList;
  private final TagAuthenticatorIndex mTagAuthenticatorIndex;
  private final TagAuthenticatorMetadata mTagAuthenticatorMetadata;
  private final TagAssertionScheme mTagAssertionScheme;
  private final TagTcDisplayContentType mTagTcDisplayContentType;
  private final List<TagTcDisplayPngCharacteristics> mTagTcDisplayPngCharacteristicsList;
  private final List<TagSupportedExtensionId> mTagSupportedExtensionIdList;

  public TagAuthenticatorInfo(TagAaid tagAaid,
                              List<TagAttestationType> tagAttestationTypeList,
                              TagAuthenticatorIndex tagAuthenticatorIndex,
                              TagAuthenticatorMetadata tagAuthenticatorMetadata,
                              TagAssertionScheme tagAssertionScheme,
                              TagTcDisplayContentType tagTcDisplayContentType,
                              List<TagTcDisplayPngCharacteristics> tagTcDisplayPngCharacteristicsList,
                              List<TagSupportedExtensionId> tagSupportedExtensionIdList) {
    mTagAaid = tagAaid;
    mTagAttestationTypeList = tagAttestationTypeList;
    mTagAuthenticatorIndex = tagAuthenticatorIndex;
    mTagAuthenticatorMetadata = tagAuthenticatorMetadata;
    mTagAssertionScheme = tagAssertionScheme;
    mTagTcDisplayContentType = tagTcDisplayContentType;
    mTagTcDisplayPngCharacteristicsList = tagTcDisplayPngCharacteristicsList;
    mTagSupportedExtensionIdList = tagSupportedExtensionIdList;
  }

  /**
   * The four single children are required: a null one throws NullPointerException here, and their
   * own validation errors surface from this call.
   */
  public byte[] encode() {
    final TlvEncoder encoder = TlvEncoder.newEncoder(TAG)
        .putValue(mTagAuthenticatorIndex.encode())
        .putValue(mTagAaid.encode())
        .putValue(mTagAssertionScheme.encode())
        .putValue(mTagAuthenticatorMetadata.encode());

    // The attestation type list must be non-null but may be empty; entries are appended in list
    // order, so two types give two consecutive child elements.
    for (TagAttestationType tagAttestationType : mTagAttestationTypeList) {
      encoder.putValue(tagAttestationType.encode());
    }

    // Absent display or extension data is left out of the output rather than encoded as an empty
    // element.
    if (mTagTcDisplayContentType != null) {
      encoder.putValue(mTagTcDisplayContentType.encode());
    }

    if (mTagTcDisplayPngCharacteristicsList != null) {
      for (TagTcDisplayPngCharacteristics tagTcDisplayPngCharacteristics : mTagTcDisplayPngCharacteristicsList) {
        encoder.putValue(tagTcDisplayPngCharacteristics.encode());
      }
    }
    if (mTagSupportedExtensionIdList != null) {
      for (TagSupportedExtensionId tagSupportedExtensionId : mTagSupportedExtensionIdList) {
        encoder.putValue(tagSupportedExtensionId.encode());
      }
    }
    return encoder.encode();
  }
}
