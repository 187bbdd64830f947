package com.zennelor.nexsign.spec.uaf.util;

import com.google.common.base.Preconditions;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Class that provides basic functionalities to decode or encode messages in TLV format.</p>
 */
public final class Tlv {
    /**
     * Decodes the TLV.
     * @param byteBuffer
     */
    private Tlv(ByteBuffer byteBuffer) {
        // Kept so that encoded covers the header as well as the value.
        int startPosition = byteBuffer.position();
        
        // A whole header must be there; a 4-byte TLV whose length field is 0 has an empty value.
        Preconditions.checkState(Tlv.TAG_FIELD_LEN + Tlv.LENGTH_FIELD_LEN <= byteBuffer.remaining(),
                "Tlv format has invalid length");
        this.tag = byteBuffer.getShort();
        this.length = byteBuffer.getShort();
      
        // A negative length means the signed short read from the wire had its top bit set, and
        // that is rejected instead of being treated as unsigned.
        Preconditions.checkState(this.length <= byteBuffer.remaining() && this.length >= 0,
                "length mismatch. length = " + this.length + " > remaining = " + byteBuffer.remaining());
        
        int endPosition = this.length + byteBuffer.position();
        // array() assumes a heap buffer with offset 0; a nested TLV copies from the parent's
        // backing array at its absolute position.
        this.encoded = Arrays.copyOfRange(byteBuffer.array(), startPosition, endPosition);
        ((Buffer) byteBuffer).position(endPosition);
        
        childTlvMap = new HashMap<Short, List<Tlv>>();
        decodeComposite();
        
    }
    
    /**
     * Recursively decodes children of composite tags, grouping repeated tags in arrival order.
     */
    private void decodeComposite() {
        if (!isComposite()) {
            return;
        }
        
        ByteBuffer byteBuffer  = getValueBuffer();
        Tlv newTlv;
        
        while (byteBuffer.hasRemaining()) {
           // Each child advances the shared buffer past itself, so a child whose length runs past
           // the parent's value fails its own length check.
           newTlv = new Tlv(byteBuffer);
           short tag = newTlv.getTag();
           
           // This tag is rejected anywhere inside a composite, whatever its position.
           Preconditions.checkState(tag != TAG_UAFV1_FAIL_IF_UNKNOWN, 
                   "The v1tlv is 0x3E11 - fail_if_unknown is true");
           
           if (!childTlvMap.containsKey(tag)) {
               childTlvMap.put(tag, new ArrayList<Tlv>());
           }
           childTlvMap.get(tag).add(newTlv);
        }
        
        Preconditions.checkState(!byteBuffer.hasRemaining(), "length mismatch. remaining = " + byteBuffer.remaining());
    }
    
    /**
     * @param tag the tag
     * @param tlvData the TLV encoded data
     * @return a Tlv
     */
    public static Tlv newTlv(short tag, byte[] tlvData) {
        // Decodes first, then fails if the outer tag differs from the expected one.
        Tlv tlv = newTlv(tlvData);
        Preconditions.checkState(tlv.getTag() == tag, "Invald TLV. "
                + "decodedTag = " + tlv.getTag() + ", v1tlv = " + tag);
        return tlv;
    }
    
    /**
     * @param tlvData the TLV encoded data
     * @return a Tlv
     */
    public static Tlv newTlv(byte[] tlvData) {
        // Bytes after the first TLV in tlvData are ignored.
        Preconditions.checkState(tlvData != null && tlvData.length != 0, "array is NULL or EMPTY.");
        
        ByteBuffer byteBuffer = ByteBuffer.wrap(tlvData).order(BYTE_ORDER);
        return new Tlv(byteBuffer);
    }
    
    /**
     * @return the encoded TLV
     */
    public byte[] encode() {
        // Returns the internal array itself, so callers that change it also change this TLV.
        return this.encoded;
    }
    
    /**
     * @param tlvTag the tag of child TLV
     * @return the child TLV object
     */
    public Tlv getChildTlv(short tlvTag) {
        // Only the first occurrence is returned; use getChildTlvList for repeated tags.
        List<Tlv> childTlvList = childTlvMap.get(tlvTag);
        Preconditions.checkState(childTlvList != null, "childTlvMap is EMPTY " + "about v1tlv= ", tlvTag);
        return childTlvList.get(0);
    }
    
    /**
     * @param tlvTag the tag of child TLVs
     * @return a list of child TLV objects
     */
    public List<Tlv> getChildTlvList(short tlvTag) {
        // Returns null, not an empty list, when the tag is absent.
        return childTlvMap.get(tlvTag);
    }
    
    /**
     * @return the length of this TLV
     */
    public short getLength() {
        return length;
    }
    
    /**
     * @return the tag of this TLV
     */
    public short getTag() {
        return tag;
    }

    /**
     * @return the value of this TLV
     */
    public byte[] getValue() {
        return Arrays.copyOfRange(this.encoded, TAG_FIELD_LEN + LENGTH_FIELD_LEN,
                (TAG_FIELD_LEN + LENGTH_FIELD_LEN + this.length));
    }
    
    /**
     * @return the buffer including the value of this TLV
     */
    public ByteBuffer getValueBuffer() {
        // The buffer shares encoded, and its position starts at the value offset, not at 0.
        return ByteBuffer.wrap(this.encoded, TAG_FIELD_LEN + LENGTH_FIELD_LEN, this.length).order(BYTE_ORDER);
    }
    
    public boolean hasChildTlv(short tlvTag) {
        return childTlvMap.containsKey(tlvTag);
    }
    
    /**
     * @return whether or not this TLV is a composite type
     */
    public boolean isComposite() {
        // Composite and critical are flag bits inside the tag, so 0x3E11 is both.
        return ((this.tag & TAG_UAFV1_COMPOSITE_GEN) != 0);
    }
    
    /**
     * @return whether or not this TLV is a critical type
     */
    public boolean isCritical() {
        return ((this.tag & TAG_UAFV1_CRITICAL_GEN) != 0);
    }
    
    private final short tag;
    private final short length;
    private final byte[] encoded;
    private final Map<Short, List<Tlv>> childTlvMap;
    
    private static final int TAG_FIELD_LEN = Short.BYTES;
    private static final int LENGTH_FIELD_LEN = Short.BYTES;
    
    private static final short TAG_UAFV1_COMPOSITE_GEN = (short)0x1000;
    private static final short TAG_UAFV1_CRITICAL_GEN = (short)0x2000;
    // Child tag that must be rejected when found inside a composite TLV
    private static final short TAG_UAFV1_FAIL_IF_UNKNOWN = (short)0x3E11;
    
    private static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;
}
