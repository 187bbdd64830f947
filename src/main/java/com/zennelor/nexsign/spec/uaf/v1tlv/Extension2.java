/*
 * Parses or builds an extension container under tag 0x3E12 with an ID child (0x2E13) and a data
 * child (0x2E14), the same layout as the 0x3E11 container. Parsing validates and stores the input
 * bytes; otherwise the first encode builds ID then data and stores the result for later calls.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

/*
 * Field tag: 0x3E12
 *
 */
public class Extension2 implements Extension {

    private static short tag = 0x3E12;

    private ExtensionId extensionId;
    private ExtensionData extensionData;
    /**
     * Filled by parsing or by the first encode and returned unchanged afterwards, so a setValue
     * after that point does not alter the output.
     */
    private byte[] encoded;

    /**
     * An instance from this constructor needs setValue before encode, or validate throws.
     */
    public Extension2() {
    }

    public Extension2(byte[] buffer) {
        this(Tlv.newTlv(tag, buffer));
    }

    public Extension2(Tlv extension2Tlv) {
        this.extensionId = new ExtensionId(extension2Tlv.getChildTlv((short) 0x2E13));
        this.extensionData = new ExtensionData(extension2Tlv.getChildTlv((short) 0x2E14));

        validate();
        this.encoded = extension2Tlv.encode();
    }

    @Override
    public byte[] encode() {
        if (this.encoded == null) {
            validate();
            this.encoded = TlvEncoder.newEncoder(tag)
                .putValue(this.extensionId.encode())
                .putValue(this.extensionData.encode())
                .encode();
        }

        return this.encoded;
    }

    @Override
    public ExtensionData getExtensionData() {
        return this.extensionData;
    }

    @Override
    public ExtensionId getExtensionId() {
        return this.extensionId;
    }

    @Override
    public short getTag() {
        return tag;
    }

    public Extension2 setValue(ExtensionId extensionId, ExtensionData extensionData) {
        this.extensionId = extensionId;
        this.extensionData = extensionData;
        return this;
    }

    @Override
    public void validate() {
        Preconditions.checkState(this.extensionId != null, "extensionId is NULL");
        Preconditions.checkState(this.extensionData != null, "extensionData is NULL");
    }

}
