/*
 * Encodes the PNG characteristics of a transaction confirmation display as one fixed-layout TLV
 * element. Seven of the eight values are required and checked in encode. The palette bytes are
 * optional and, when present, are appended after the fixed fields.
 */
package com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.authenticator.tag.TlvEncoder;

public class TagTcDisplayPngCharacteristics {

  private static final short TAG = (short) 0x280B;

  private Byte mBitDepth;
  private Byte mColourType;
  private Byte mCompression;
  private Byte mFilter;
  private Integer mHeight;
  private Byte mInterlace;
  private final byte[] mPlte;
  private Integer mWidth;

  public TagTcDisplayPngCharacteristics(Byte bitDepth,
                                        Byte colourType,
                                        Byte compression,
                                        Byte filter,
                                        Integer height,
                                        Byte interlace,
                                        byte[] plte,
                                        Integer width) {
    mBitDepth = bitDepth;
    mColourType = colourType;
    mCompression = compression;
    mFilter = filter;
    mHeight = height;
    mInterlace = interlace;
    mPlte = plte;
    mWidth = width;
  }

  /**
   * Each required field is checked for null in turn; the first null one throws
   * NullPointerException, with a message ending in INVALID, and nothing is encoded.
   */
  public byte[] encode() {
    mWidth = Preconditions.checkNotNull(mWidth, "mWidth is INVALID");
    mHeight = Preconditions.checkNotNull(mHeight, "mHeight is INVALID");
    mBitDepth = Preconditions.checkNotNull(mBitDepth, "mBitDepth is INVALID");
    mColourType = Preconditions.checkNotNull(mColourType, "mColourType is INVALID");
    mCompression = Preconditions.checkNotNull(mCompression, "mCompression is INVALID");
    mFilter = Preconditions.checkNotNull(mFilter, "mFilter is INVALID");
    mInterlace = Preconditions.checkNotNull(mInterlace, "mInterlace is INVALID");

    // Layout order: width then height via putUint32, followed by bit depth, colour type,
    // compression, filter and interlace as single bytes.
    final TlvEncoder encoder = TlvEncoder.newEncoder(TAG);
    encoder.putUint32(mWidth);
    encoder.putUint32(mHeight);
    encoder.putByte(mBitDepth);
    encoder.putByte(mColourType);
    encoder.putByte(mCompression);
    encoder.putByte(mFilter);
    encoder.putByte(mInterlace);
    // A null palette is left out, so the element then holds only the fixed fields; palette bytes
    // that are present are appended raw at the end.
    if (mPlte != null) {
      encoder.putValue(mPlte);
    }
    return encoder.encode();
  }
}
