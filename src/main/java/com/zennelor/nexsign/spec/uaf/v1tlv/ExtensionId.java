/*
 * Holds an extension identifier as raw bytes under tag 0x2E13, requiring only that it is non-null.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

public class ExtensionId implements Tag {

	private static short tag = 0x2E13;

	private byte[] extensionId;  // Extension ID

	public ExtensionId() {
	}

	public ExtensionId(byte[] extensionId) {
		this(Tlv.newTlv(tag, extensionId));
		// The raw-array path validates after the Tlv constructor; the Tlv path alone stores the
		// value unchecked, and encode checks again.
		validate();
	}

	public ExtensionId(Tlv extensionIdTlv) {
		this.extensionId = extensionIdTlv.getValue();
	}

	public byte[] encode() {
		validate();
		return TlvEncoder.newEncoder(tag)
			.putBytes(this.extensionId)
			.encode();
	}

	public byte[] getValue() {
		return this.extensionId;
	}

	public ExtensionId setValue(byte[] extensionId) {
		this.extensionId = extensionId;
		return this;
	}

	public void validate() {
		Preconditions.checkState(this.extensionId != null, "extensionId is NULL");
	}

}
