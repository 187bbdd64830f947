/*
 * Models the same count-plus-vi-list extension, but with a fixed 36-byte dummy TLV placed ahead of
 * the list. On decode the first 36 bytes are dropped and the rest is parsed as the vi info TLV. On
 * encode the dummy TLV is written first, followed by the info TLV built by SecExtAstResViInfo.
 * Both the outer class and the info class cache their encoded bytes, so an instance made from
 * bytes returns those bytes unchanged from encode(). The vi values are exposed as unpadded Base64
 * URL strings through the FidListExt methods.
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
import java.util.Arrays;
import java.util.List;

public class SecAssertionExt extends AssertionExt implements FidListExt {
    /**
     * Size of the dummy TLV: a 2-byte tag, a 2-byte length and its 32 value bytes.
     */
    public static final int    TAG_SEC_EXT_AST_RES_DUMMY_SIZE = 36;
    public static final short  TAG_SEC_EXT_AST_RES_VI_INFO = (short) 0x11a4;
    public static final short  TAG_SEC_EXT_AST_RES_VI_NUM  = (short) 0x01a4;
    public static final short  TAG_SEC_EXT_AST_RES_VI      = (short) 0x01a5;

    /**
     * Set only by the list and count constructors. Instances built from bytes leave it null and
     * rely on encoded instead.
     */
    Dummy dummy;
    SecExtAstResViInfo secExtAstResViInfo;
    private byte[] encoded;

    public SecAssertionExt(Extension extension) {
        if (TagType.TAG_EXTENSION_2 == extension.getTag()) {
            // Assigned before decodeComposite because validate() checks it. decodeComposite
            // indexes the dummy and info TLVs alike into the tag map.
            encoded = extension.getExtensionData().getValue();
            decodeComposite(extension);
            // Parses only what follows the dummy. Any other extension tag leaves every field null.
            secExtAstResViInfo = new SecExtAstResViInfo(removeDummy(encoded));
        }
    }

    public SecAssertionExt(byte[] array) {
        // No validation happens here, and an array shorter than 36 bytes makes removeDummy throw.
        this.secExtAstResViInfo = new SecExtAstResViInfo(removeDummy(array));
        this.encoded = array;
    }

    public SecAssertionExt(List<String> encodedViList) {
        newSecAssertionExt(encodedViList);
    }

    public SecAssertionExt(short secExtAstResViNum) {
        newSecAssertionExt(secExtAstResViNum);
   }

    private void newSecAssertionExt(List<String> encodedViList) {
        dummy = new Dummy();
        secExtAstResViInfo = new SecExtAstResViInfo(encodedViList);
    }

    private void newSecAssertionExt(short secExtAstResViNum) {
        dummy = new Dummy();
        secExtAstResViInfo = new SecExtAstResViInfo(secExtAstResViNum);
    }

    private byte[] removeDummy(byte[] array) {
        ByteBuffer buffer = ByteBuffer.wrap(array).order(ByteOrder.LITTLE_ENDIAN);
        // The byte order set above plays no part here. This is a plain copy of everything after
        // the first 36 bytes; for example, a 118-byte value yields 82 bytes.
        return Arrays.copyOfRange(buffer.array(), TAG_SEC_EXT_AST_RES_DUMMY_SIZE, buffer.array().length);
    }

    public byte[] encode() {
        if (encoded ==  null) {
            // 8192 bytes is fixed room for the dummy plus the info TLV. Only the bytes written, up
            // to position, are copied out.
            ByteBuffer buffer = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(dummy.encode());
            buffer.put(secExtAstResViInfo.encode());
            encoded = Arrays.copyOfRange(buffer.array(), 0, buffer.position());
        }
        return encoded;
    }

    @Override
    public String getEncodedVi() {
        // Reads the first entry only, so an empty list throws IndexOutOfBoundsException.
        return BaseEncoding.base64Url().omitPadding().encode(secExtAstResViInfo.secExtAstResViList.get(0).getVi());
    }

    @Override
    public List<String> getEncodedViList() {
        List<String> encodedViList = new ArrayList<>();
        for (SecExtAstResViInfo.SecExtAstResVi resVi : secExtAstResViInfo.secExtAstResViList)
            encodedViList.add(BaseEncoding.base64Url().omitPadding().encode(resVi.getVi()));
        return encodedViList;
    }

    @Override
    public short getNum() {
        return secExtAstResViInfo.secExtAstResViNum.getNum();
    }

    public static class SecExtAstResViInfo {
        private SecExtAstResViNum secExtAstResViNum;
        private List<SecExtAstResViInfo.SecExtAstResVi> secExtAstResViList;
        private byte[] encoded;

        public SecExtAstResViInfo(List<String> encodedViList) {
            SecExtAstResViNum num = new SecExtAstResViNum();
            num.setValue((short) encodedViList.size());

            List<SecExtAstResVi> secExtAstResViList = new ArrayList<>();
            for (String encodedVi : encodedViList) {
                SecExtAstResVi resVi = new SecExtAstResVi();
                resVi.setValue(BaseEncoding.base64Url().decode(encodedVi));
                secExtAstResViList.add(resVi);
            }
            setValue(num, secExtAstResViList);
        }

        public SecExtAstResViInfo(short secExtAstResViNum) {
            SecExtAstResViNum num = new SecExtAstResViNum();
            num.setValue(secExtAstResViNum);

            List<SecExtAstResVi> secExtAstResViList = new ArrayList<>();
            for (int i = 0; i < secExtAstResViNum; i++) {
                SecExtAstResVi resVi = new SecExtAstResVi();
                // A new SecureRandom is created for each entry. Each vi is 32 random bytes,
                // matching the 36-byte slot that encode() reserves.
                SecureRandom random = new SecureRandom();
                byte[] array = new byte[32];
                random.nextBytes(array);
                resVi.setValue(array);
                secExtAstResViList.add(resVi);
            }
            setValue(num, secExtAstResViList);
        }

        public SecExtAstResViInfo(Tlv tlv) {
            // The count is kept as stored and is not checked against how many VI children follow.
            secExtAstResViNum = new SecExtAstResViNum(tlv.getChildTlv(TAG_SEC_EXT_AST_RES_VI_NUM));

            List<Tlv> resViList = tlv.getChildTlvList(TAG_SEC_EXT_AST_RES_VI);
            secExtAstResViList = new ArrayList<>();
            for (Tlv resTlv : resViList)
                secExtAstResViList.add(new SecExtAstResVi(resTlv));

            // Caching the parsed TLV's bytes means encode() returns them as received.
            encoded = tlv.encode();
        }

        public SecExtAstResViInfo(byte[] array) {
            this(Tlv.newTlv(TAG_SEC_EXT_AST_RES_VI_INFO, array));
        }

        public SecExtAstResViInfo setValue(SecExtAstResViNum secExtAstResViNum, List<SecExtAstResVi> secExtAstResViList) {
            this.secExtAstResViNum = secExtAstResViNum;
            this.secExtAstResViList = secExtAstResViList;
            return this;
        }

        public byte[] encode() {
            if (encoded == null) {
                // Reserves 36 bytes per VI TLV (a 4-byte header plus a 32-byte vi), sized from the
                // stored count; a count of 3 gives 108 bytes.
                ByteBuffer buffer = ByteBuffer.allocate(secExtAstResViNum.num * 36).order(ByteOrder.LITTLE_ENDIAN);
                for (SecExtAstResVi secExtAstResVi : secExtAstResViList)
                    buffer.put(secExtAstResVi.encode());

                encoded = TlvEncoder.newEncoder(TAG_SEC_EXT_AST_RES_VI_INFO)
                        .putValue(secExtAstResViNum.encode())
                        .putValue(buffer.array())
                        .encode();
            }

            return encoded;
        }

        public static class SecExtAstResViNum {
            private short num;

            public SecExtAstResViNum(Tlv tlv) {
                // Reads the first two value bytes as the count.
                this.num = tlv.getValueBuffer().getShort();
            }

            public SecExtAstResViNum(byte[] array) {
                this(Tlv.newTlv(TAG_SEC_EXT_AST_RES_VI_NUM, array));
            }

            public SecExtAstResViNum() {
            }

            public byte[] encode() {
                return TlvEncoder.newEncoder(TAG_SEC_EXT_AST_RES_VI_NUM).putUint16(num).encode();
            }

            public short getNum() {
                return num;
            }

            /**
             * Auto-unboxing means a null argument throws NullPointerException.
             */
            public SecExtAstResViNum setValue(Short num) {
                this.num = num;
                return this;
            }
        }

        public static class SecExtAstResVi {
            private byte[] vi;

            public SecExtAstResVi(Tlv tlv) {
                this.vi = tlv.getValue();
            }

            public SecExtAstResVi(byte[] array) {
                this(Tlv.newTlv(TAG_SEC_EXT_AST_RES_VI, array));
            }

            public SecExtAstResVi() {
            }

            public byte[] encode() {
                return TlvEncoder.newEncoder(TAG_SEC_EXT_AST_RES_VI).putValue(vi).encode();
            }

            public byte[] getVi() {
                return vi;
            }

            public SecExtAstResVi setValue(byte[] vi) {
                this.vi = vi;
                return this;
            }
        }
    }

    public static class Dummy {
        /**
         * Tag written ahead of the fixed 32-byte value. removeDummy assumes this TLV is exactly 36
         * bytes long.
         */
        private final static short TAG = 0x0104;
        private final byte[] value = new byte[] {
                (byte) 0xbb, (byte) 0xa5, (byte) 0x84, (byte) 0x9d,
                (byte) 0x46, (byte) 0x7d, (byte) 0x5e, (byte) 0x45,
                (byte) 0x5e, (byte) 0x06, (byte) 0xaa, (byte) 0x7c,
                (byte) 0xc7, (byte) 0x2b, (byte) 0xbe, (byte) 0xef,
                (byte) 0xfb, (byte) 0x84, (byte) 0x91, (byte) 0xdf,
                (byte) 0xa9, (byte) 0x52, (byte) 0x06, (byte) 0xec,
                (byte) 0xf8, (byte) 0xb6, (byte) 0x04, (byte) 0x0a,
                (byte) 0x68, (byte) 0x5c, (byte) 0xe0, (byte) 0x61
        };

        public byte[] encode() {
            return TlvEncoder.newEncoder(TAG).putBytes(value).encode();
        }
    }

    @Override
    public void validate() {
        // Checks the raw bytes, so for instances built from a list or a count it fails until
        // encode() has run.
        Preconditions.checkState(encoded != null && encoded.length != 0, "array is NULL or EMPTY.");
    }

}
