/*
 * Models an extension that carries a count followed by a list of vi values, each in its own TLV,
 * and converts it between TLV bytes, objects and unpadded Base64 URL strings. It can be built from
 * a received extension, which is parsed through the TLV constructor, from encoded strings, from a
 * count of fresh random values, or from a TLV directly. encode() caches its output in encoded, so
 * the bytes set or produced first are returned on every later call, even after setValue.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv.ext;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.spec.uaf.registry.TagType;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class SdsAssertionExt extends AssertionExt implements FidListExt {
    // TAG(2)[TAG_SDS_EXT_AST_RES_VI_INFO] + LENGTH(2)
    // TAG(2)[TAG_SDS_EXT_AST_RES_VI_NUM] + LENGTH(2) + V(2)
    // TAG(2)[TAG_SDS_EXT_AST_RES_VI] + LENGTH(2) + V(32) * N
    public static final short TAG_SDS_EXT_AST_RES_VI_INFO      = (short) 0x11a4;
    public static final short TAG_SDS_EXT_AST_RES_VI_NUM       = (short) 0x01a4;
    public static final short TAG_SDS_EXT_AST_RES_VI           = (short) 0x01a5;

    /**
     * Package-private so the Extension constructor can copy them out of a second, parsed instance.
     */
    SdsExtAstResViNum sdsExtAstResViNum;
    List<SdsExtAstResVi> sdsExtAstResViList;
    private byte[] encoded;

    public SdsAssertionExt(Extension extension) {
        if (TagType.TAG_EXTENSION_2 == extension.getTag()) {
            // Must be set before decodeComposite, whose validate() call rejects a null or empty
            // value. Any other extension tag leaves every field null.
            encoded = extension.getExtensionData().getValue();
            decodeComposite(extension);
            // The nested instance does the NUM and VI parsing. Only its parsed parts are kept,
            // while encoded stays the raw extension value.
            SdsAssertionExt viInfo = new SdsAssertionExt(encoded);
            setValue(viInfo.sdsExtAstResViNum, viInfo.sdsExtAstResViList);
        }
    }

    public SdsAssertionExt(byte[] array) {
        this(Tlv.newTlv(TAG_SDS_EXT_AST_RES_VI_INFO, array));
    }

    public SdsAssertionExt(short sdsExtAstResViNum) {
        SdsExtAstResViNum num = new SdsExtAstResViNum();
        num.setValue(sdsExtAstResViNum);

        List<SdsExtAstResVi> sdsExtAstResViList = new ArrayList<>();
        // Each vi gets 32 random bytes, the size that encode() budgets for each entry.
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < sdsExtAstResViNum; i++) {
            SdsExtAstResVi resVi = new SdsExtAstResVi();
            byte[] array = new byte[32];
            random.nextBytes(array);
            resVi.setValue(array);
            sdsExtAstResViList.add(resVi);
        }
        setValue(num, sdsExtAstResViList);
    }

    public SdsAssertionExt(List<String> encodedViList) {
        SdsExtAstResViNum num = new SdsExtAstResViNum();
        // A list longer than 32767 entries wraps to a negative count when cast to short.
        num.setValue((short) encodedViList.size());

        List<SdsExtAstResVi> sdsExtAstResViList = new ArrayList<>();
        for (String encodedVi : encodedViList) {
            SdsExtAstResVi resVi = new SdsExtAstResVi();
            resVi.setValue(BaseEncoding.base64Url().decode(encodedVi));
            sdsExtAstResViList.add(resVi);
        }
        setValue(num, sdsExtAstResViList);
    }

    public SdsAssertionExt(Tlv tlv) {
        // Reads a single NUM child and every VI child. The count is kept as stored and is not
        // checked against how many VI children follow.
        sdsExtAstResViNum = new SdsExtAstResViNum(tlv.getChildTlv(TAG_SDS_EXT_AST_RES_VI_NUM));

        List<Tlv> resViList = tlv.getChildTlvList(TAG_SDS_EXT_AST_RES_VI);
        sdsExtAstResViList = new ArrayList<>();
        for (Tlv resTlv : resViList)
            sdsExtAstResViList.add(new SdsExtAstResVi(resTlv));

        encoded = tlv.encode();
    }

    public byte[] encode() {
        if (encoded == null) {
            // Each VI TLV is a 2-byte tag, a 2-byte length and 32 value bytes, so 36 bytes per
            // entry; a count of 2 gives a 72-byte buffer. The size comes from the stored count,
            // not from the list length.
            ByteBuffer buffer = ByteBuffer.allocate(sdsExtAstResViNum.num * 36).order(ByteOrder.LITTLE_ENDIAN);
            for (SdsExtAstResVi sdsExtAstResVi : sdsExtAstResViList)
                buffer.put(sdsExtAstResVi.encode());

            encoded = TlvEncoder.newEncoder(TAG_SDS_EXT_AST_RES_VI_INFO)
                    .putValue(sdsExtAstResViNum.encode())
                    .putValue(buffer.array())
                    .encode();
        }

        return encoded;
    }

    public String getEncodedVi() {
        // Reads the first entry only, so an empty list throws IndexOutOfBoundsException.
        return BaseEncoding.base64Url().omitPadding().encode(sdsExtAstResViList.get(0).vi);
    }

    public List<String> getEncodedViList() {
        List<String> encodedViList = new ArrayList<>();
        for (SdsExtAstResVi resVi : sdsExtAstResViList)
            encodedViList.add(BaseEncoding.base64Url().omitPadding().encode(resVi.vi));
        return encodedViList;
    }

    public short getNum() {
        return sdsExtAstResViNum.num;
    }

    public SdsAssertionExt setValue(SdsExtAstResViNum sdsExtAstResViNum, List<SdsExtAstResVi> sdsExtAstResViList) {
        this.sdsExtAstResViNum = sdsExtAstResViNum;
        this.sdsExtAstResViList = sdsExtAstResViList;
        return this;
    }

    public static class SdsExtAstResViNum {
        private short num;

        public SdsExtAstResViNum(Tlv tlv) {
            this.num = tlv.getValueBuffer().getShort();
        }

        public SdsExtAstResViNum(byte[] array) {
            this(Tlv.newTlv(TAG_SDS_EXT_AST_RES_VI_NUM, array));
        }

        public SdsExtAstResViNum() {
        }

        public byte[] encode() {
            return TlvEncoder.newEncoder(TAG_SDS_EXT_AST_RES_VI_NUM).putUint16(num).encode();
        }

        public short getNum() {
            return num;
        }

        /**
         * Auto-unboxing means a null argument throws NullPointerException.
         */
        public SdsExtAstResViNum setValue(Short num) {
            this.num = num;
            return this;
        }
    }

    public static class SdsExtAstResVi {
        private byte[] vi;

        public SdsExtAstResVi(Tlv tlv) {
            this.vi = tlv.getValue();
        }

        public SdsExtAstResVi(byte[] array) {
            this(Tlv.newTlv(TAG_SDS_EXT_AST_RES_VI, array));
        }

        public SdsExtAstResVi() {
        }

        public byte[] encode() {
            return  TlvEncoder.newEncoder(TAG_SDS_EXT_AST_RES_VI).putValue(vi).encode();
        }

        public byte[] getVi() {
            return vi;
        }

        public SdsExtAstResVi setValue(byte[] vi) {
            this.vi = vi;
            return this;
        }
    }

    @Override
    public void validate() {
        // Checks the raw bytes, so decodeComposite fails unless encoded was assigned before it was
        // called.
        Preconditions.checkState(encoded != null && encoded.length != 0, "array is NULL or EMPTY.");
    }

}
