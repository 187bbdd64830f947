package com.zennelor.nexsign.spec.common.metadata.statement;

/**
 * FIDO allowed protocol families.
 */
public enum ProtocolFamilies {
	/** Universal Authentication Framework */
	uaf,
	/** Universal 2nd Factor */
	u2f,
	/** WebAuthn / CTAP2 framework */
	fido2;
}
