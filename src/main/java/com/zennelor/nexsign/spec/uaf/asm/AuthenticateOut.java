/*
 * Holds the output of an authenticate operation as a base64url assertion string plus its assertion
 * scheme, and converts it to and from JSON through GsonHelper. Instances come from fromJson or
 * from Builder.build. Both paths finish with validate, so a returned object has a non-empty
 * base64url assertion and a scheme listed in AssertionSchemes.
 */
package com.zennelor.nexsign.spec.uaf.asm;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.common.registry.AssertionSchemes;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

/**
 * ASM_Authenticate 메시지를 나타내는 클래스.
 */
public class AuthenticateOut implements Message {
    private final String assertion;
    private final String assertionScheme;

    private AuthenticateOut(Builder builder) {
        assertion = builder.assertion;
        assertionScheme = builder.assertionScheme;
    }

    /**
     * Parsing problems, including a null parse result, surface as IllegalArgumentException.
     * Content that parses but breaks a rule in validate surfaces as IllegalStateException, so
     * callers can tell malformed JSON from an invalid message.
     */
    public static AuthenticateOut fromJson(String jsonStr) {
        AuthenticateOut instance;
        boolean isValidMessage;

        try {
            instance = GsonHelper.fromJson(jsonStr, AuthenticateOut.class);
            isValidMessage = (instance != null);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        Preconditions.checkArgument(isValidMessage, "gson.fromJson() return NULL");
        // The Builder is not involved when parsing, so this call is what enforces the field rules
        // on JSON input.
        instance.validate();
        return instance;
    }

    public static Builder newBuilder(String assertion, String assertionScheme) {
        return new Builder(assertion, assertionScheme);
    }

    public String getAssertion() {
        return assertion;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "AuthenticateOut{" +
                "assertion='" + assertion + '\'' +
                ", assertionScheme='" + assertionScheme + '\'' +
                '}';
    }

    @Override
    public void validate() {
        // Checks stop at the first failure. The null check must come before isEmpty and the
        // decode, which would otherwise throw NullPointerException instead of a named message.
        Preconditions.checkState(assertion != null, "assertion is NULL");
        Preconditions.checkState(!assertion.isEmpty(), "assertion is EMPTY");
        try {
            // The decoded bytes are discarded because decoding serves only as a format check.
            // Guava rejects input outside the base64url alphabet with IllegalArgumentException,
            // and that is rethrown as IllegalStateException so every validate failure has one
            // type.
            BaseEncoding.base64Url().decode(assertion);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("assertion is NOT encoded as base64url");
        }
        Preconditions.checkState(assertionScheme != null, "assertionScheme is NULL");
        Preconditions.checkState(AssertionSchemes.contains(assertionScheme), "assertionScheme isn'tools supported");
    }

    public static final class Builder implements Message.Builder {

        private final String assertion;
        private final String assertionScheme;

        private Builder(String assertion, String assertionScheme) {
            this.assertion = assertion;
            this.assertionScheme = assertionScheme;
        }

        @Override
        public AuthenticateOut build() {
            // Validating on build means a Builder never hands out an instance that breaks the
            // rules. A bad argument shows up here as IllegalStateException, not in newBuilder.
            AuthenticateOut instance = new AuthenticateOut(this);
            instance.validate();
            return instance;
        }
    }
}
