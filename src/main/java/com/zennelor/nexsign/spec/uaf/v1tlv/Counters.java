/*
 * Parses or builds the authenticator counters under tag 0x2E0D, whose layout follows an operation
 * string. "Reg" holds a sign counter and a registration counter, four bytes each, eight in all;
 * "Auth" holds only the sign counter. The parsing constructor reads in that order and validates;
 * the setValue overloads pick the operation by how many counters they get, and encode validates
 * before writing.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.util.TlvEncoder;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/*
 * Counters Tag: 0x2E0D
 */
public class Counters implements Tag {

    private static short tag = 0x2E0D;
    private int signCounter; 	// Sign counter
    private int regCounter; 	// Reg counter
    private String operation;

    public Counters() {
    }

    public Counters(byte[] buffer, String operation) {
        this(Tlv.newTlv(tag, buffer), operation);
    }

    public Counters(Tlv authenticatorCountersTlv, String operation) {
        ByteBuffer buffer = authenticatorCountersTlv.getValueBuffer();
        try {
            // Counters are read as signed ints, so a stored value of 0x80000000 or above becomes
            // negative and fails validate below.
            this.signCounter = buffer.getInt();
        } catch (BufferUnderflowException e) {
            throw new IllegalStateException("BufferUnderflowException is occurred. The buffer has invalid length");
        }
        if ("Reg".equals(operation)) {
            // This read is outside the try, so a "Reg" value of four to seven bytes throws a raw
            // BufferUnderflowException.
            this.regCounter = buffer.getInt();
        } else if ("Auth".equals(operation)) {
            // do nothing
        } else {
            throw new IllegalArgumentException("Unsupported operation(" + operation + ")");
        }
        this.operation = operation;
        validate();
    }

    public byte[] encode() {
        validate();
        TlvEncoder encoder = null;
        if ("Reg".equals(this.operation)) {
            encoder = TlvEncoder.newEncoder(tag)
                .putUint32(this.signCounter)
                .putUint32(this.regCounter);
        } else if ("Auth".equals(this.operation)){
            encoder = TlvEncoder.newEncoder(tag)
                .putUint32(this.signCounter);
        } else {
            throw new IllegalStateException("Unsupported operation(" + this.operation + ")");
        }

        return encoder.encode();
    }

    public int getRegCounter() {
        if (!this.operation.equals("Reg")) {
            throw new UnsupportedOperationException("The method is unsupported when the operation is 'Auth'");
        }
        return this.regCounter;
    }

    public int getSignCounter() {
        return this.signCounter;
    }

    /**
     * Marks the object "Auth"; regCounter keeps any earlier value but is no longer written or
     * readable through getRegCounter.
     */
    public Counters setValue(int signCounter) {
        this.signCounter = signCounter;
        this.operation = "Auth";
        return this;
    }

    public Counters setValue(int signCounter, int regCounter) {
        this.signCounter = signCounter;
        this.regCounter = regCounter;
        this.operation = "Reg";
        return this;
    }

    public void validate() {
        Preconditions.checkState(operation != null, "operation is NULL");
        // Zero passes; for example, after setValue(-1) this check fails when encode runs.
        Preconditions.checkState(this.signCounter >= 0, "signCounter is not set");

        if ("Reg".equals(this.operation)) {
            Preconditions.checkState(this.regCounter >= 0, "regCounter is not set");
        } else if ("Auth".equals(this.operation)) {
            // do nothing
        } else {
            throw new IllegalStateException("Unsupported operation(" + this.operation + ")");
        }
    }
}
