/*
 * Holds an extension's opaque data bytes under tag 0x2E14, together with the length read from a
 * parsed TLV; validate applies no checks.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

public class ExtensionData implements Tag {

	private static short tag = 0x2E14;

	private byte[] extensionData;  // Extension data
	/**
	 * Filled only by the Tlv constructor; setValue leaves it unchanged, so an object from the
	 * no-arg constructor reports 0.
	 */
	private short length; 		 // Data length

	public ExtensionData() {
	}

	public ExtensionData(byte[] buffer) {
		this(Tlv.newTlv(tag, buffer));
	}

	public ExtensionData(Tlv extensionDataTlv) {
		this.extensionData = extensionDataTlv.getValue();
		this.length = extensionDataTlv.getLength();
	}

	public byte[] encode() {
		validate();
		return TlvEncoder.newEncoder(tag)
			.putBytes(this.extensionData)
			.encode();
	}

	public short getLength() {
		return this.length;
	}

	public byte[] getValue() {
		return this.extensionData;
	}

	public ExtensionData setValue(byte[] extensionData) {
		this.extensionData = extensionData;
		return this;
	}

	public void validate() {
	}

}
