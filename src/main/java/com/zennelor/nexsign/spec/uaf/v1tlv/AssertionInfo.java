/*
 * Parses and builds the fixed-layout assertion info record under tag 0x2E0E, whose shape depends
 * on an operation string. "Reg" holds a version (two bytes), a mode (one byte), a signature
 * algorithm (two bytes) and a public key algorithm (two bytes), seven bytes in all; "Auth" drops
 * the last field, leaving five. The parsing constructor reads the fields in that order and then
 * validates, while the setValue overloads pick the operation by how many values they get. validate
 * checks the algorithm codes against registries and the mode against the operation.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.common.registry.AuthenticationAlgorithm;
import com.zennelor.nexsign.spec.common.registry.PublicKeyFormat;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/*
 * AssertionInfo Tag: 0x2E0E
 */
public class AssertionInfo implements Tag {

    private static short tag = 0x2E0E;

    private short authenticatorVersion;		// Authenticator protocol version
    private byte authenticationMode; 		// Authentication mode
    private short signatureAlgAndEncoding; 	// Signature algorithm
    private short publicKeyAlgAndEncoding; 	// Public key algorithm
    /**
     * "Reg" or "Auth"; it decides which fields exist, which bytes encode writes and whether
     * getPublicKeyAlgAndEncoding answers.
     */
    private String operation;

    public AssertionInfo() {
    }

    public AssertionInfo(byte[] buffer, String operation) {
        this(Tlv.newTlv(tag, buffer), operation);
    }

    public AssertionInfo(Tlv assertionInfoTlv, String operation) {
        // Each read advances the buffer, so the order of these calls is the wire layout.
        ByteBuffer buffer = assertionInfoTlv.getValueBuffer();
        try {
            this.authenticatorVersion = buffer.getShort();
            this.authenticationMode = buffer.get();
            this.signatureAlgAndEncoding = buffer.getShort();
        } catch (BufferUnderflowException e) {
            throw new IllegalStateException("BufferUnderflowException is occurred. The buffer has invalid length");
        }
        if ("Reg".equals(operation)) {
            // This read is outside the try, so a "Reg" value of five or six bytes surfaces as a
            // raw BufferUnderflowException rather than IllegalStateException.
            this.publicKeyAlgAndEncoding = buffer.getShort();
        } else if ("Auth".equals(operation)) {
            // do nothing
        } else {
            throw new IllegalArgumentException("Unsupported operation(" + operation + ")");
        }
        this.operation = operation;
        validate();
    }

    public byte[] encode() {
        TlvEncoder encoder = null;
        // Writes only the fields of the current operation; an object from the no-arg constructor
        // has a null operation and reaches the throw below.
        if ("Reg".equals(this.operation)) {
            encoder = TlvEncoder.newEncoder(tag)
                .putUint16(this.authenticatorVersion)
                .putByte(this.authenticationMode)
                .putUint16(this.signatureAlgAndEncoding)
                .putUint16(this.publicKeyAlgAndEncoding);
        } else if ("Auth".equals(this.operation)) {
            encoder = TlvEncoder.newEncoder(tag)
                .putUint16(this.authenticatorVersion)
                .putByte(this.authenticationMode)
                .putUint16(this.signatureAlgAndEncoding);
        } else {
            throw new IllegalStateException("Unsupported operation(" + this.operation + ")");
        }
        return encoder.encode();
    }

    public byte getAuthenticationMode() {
        return this.authenticationMode;
    }

    public short getAuthenticatorVersion() {
        return this.authenticatorVersion;
    }

    public short getPublicKeyAlgAndEncoding() {
        // Only "Reg" records carry this field, so the getter refuses otherwise.
        if (!this.operation.equals("Reg")) {
            throw new UnsupportedOperationException("The method is unsupported when the operation is 'Auth'");
        }
        return this.publicKeyAlgAndEncoding;
    }

    public short getSignatureAlgAndEncoding() {
        return this.signatureAlgAndEncoding;
    }

    /**
     * Marks the record "Auth" but leaves publicKeyAlgAndEncoding as it was, so a nonzero value
     * from an earlier four-value call makes validate fail.
     */
    public AssertionInfo setValue(short authenticatorVersion, byte authenticationMode, short signatureAlgAndEncoding) {
        this.authenticatorVersion = authenticatorVersion;
        this.authenticationMode = authenticationMode;
        this.signatureAlgAndEncoding = signatureAlgAndEncoding;
        this.operation = "Auth";
        return this;
    }

    public AssertionInfo setValue(short authenticatorVersion, byte authenticationMode, short signatureAlgAndEncoding, short publicKeyAlgAndEncoding) {
        this.authenticatorVersion = authenticatorVersion;
        this.authenticationMode = authenticationMode;
        this.signatureAlgAndEncoding = signatureAlgAndEncoding;
        this.publicKeyAlgAndEncoding = publicKeyAlgAndEncoding;
        this.operation = "Reg";
        return this;
    }

    public void validate() {
        Preconditions.checkState(AuthenticationAlgorithm.contains(this.signatureAlgAndEncoding), "AssertionInfo.signatureAlgAndEncoding is unsupported algorithm");
        if ("Reg".equals(this.operation)) {
            Preconditions.checkState(1 == this.authenticationMode, "For Reg AssertionInfo.authenticationMode must be 0x01");
            Preconditions.checkState(PublicKeyFormat.contains(this.publicKeyAlgAndEncoding), "AssertionInfo.publicKeyAlgAndEncoding is unsupported algorithm");
        } else if ("Auth".equals(this.operation)) {
            Preconditions.checkState(1 == this.authenticationMode || 2 == this.authenticationMode, "For Auth AssertionInfo.authenticationMode must be 0x01 or 0x02");
            // A parsed "Auth" record never sets this field, so it stays 0 there and passes.
            Preconditions.checkState(this.publicKeyAlgAndEncoding==0, "AssertionInfo.publicKeyAlgAndEncoding have to absent in SignedData");
        } else {
            throw new IllegalStateException("Unsupported operation(" + this.operation + ")");
        }
    }
}
