/*
 * Holds the final challenge bytes under tag 0x2E0A and requires a non-null, non-empty value,
 * checked after parsing and before encoding.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

/*
 * FinalChallenge Tag: 0x2E0A
 */
public class FinalChallenge implements Tag {

	private static short tag = 0x2E0A;

	private byte[] finalChallenge;		 // FinalChallenge

	public FinalChallenge() {
	}

	public FinalChallenge(byte[] finalChallenge) {
		// Goes through the Tlv constructor, so an empty array throws IllegalStateException here
		// too.
		this(Tlv.newTlv(tag, finalChallenge));
	}

	public FinalChallenge(Tlv finalChallengeTlv) {
		this.finalChallenge = finalChallengeTlv.getValue();
		validate();
	}

	public byte[] encode() {
		validate();
		return TlvEncoder.newEncoder(tag)
			.putBytes(this.finalChallenge)
			.encode();
	}

	public byte[] getValue() {
		return this.finalChallenge;
	}

	public FinalChallenge setValue(byte[] finalChallenge) {
		// No check on set; an empty value fails only at encode.
		this.finalChallenge = finalChallenge;
		return this;
	}

	public void validate() {
		Preconditions.checkState(this.finalChallenge != null, "finalChallenge is NULL");
		Preconditions.checkState(this.finalChallenge.length != 0, "finalChallenge is EMPTY");
	}

}
