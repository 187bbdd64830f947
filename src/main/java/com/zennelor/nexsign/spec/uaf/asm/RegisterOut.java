package com.zennelor.nexsign.spec.uaf.asm;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.common.registry.AssertionSchemes;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

/**
 * Registration response from an ASM, holding the base64url assertion and the name of its format.
 */
public class RegisterOut implements Message {

    /**
     * The generated UAFAuthenticatorAssertion. It contains a UAFAuthenticatorSignedData
     * object.
     */
    private final String assertion;

    /**
     * Identification of the Assertion Format
     */
    private final String assertionScheme;

    private RegisterOut(Builder builder) {
        this.assertion = builder.assertion;
        this.assertionScheme = builder.assertionScheme;
    }

    /**
     * Converts a JSON string into a message object.
     * The converted message is validated after the conversion.
     *
     * @param jsonStr    a JSON string
     * @return a message object converted from the JSON string
     * @throws IllegalArgumentException if {@code jsonStr} isn't a valid JSON string
     * @throws IllegalStateException  if the object isn't in a right state
     */
    public static RegisterOut fromJson(String jsonStr) {
        RegisterOut obj;
        try {
            obj = GsonHelper.fromJson(jsonStr, RegisterOut.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Preconditions.checkArgument(obj != null, "gson.fromJson() return NULL");
        obj.validate();
        return obj;
    }

    public static RegisterOut.Builder newBuilder(String assertion, String assertionScheme) {
        return new Builder(assertion, assertionScheme);
    }

    /**
     * Returns the generated UAFAuthenticatorAssertion, which contains a UAFAuthenticatorSignedData object
     *
     * @return the generated UAFAuthenticatorAssertion. It contains a UAFAuthenticatorSignedData object.
     */
    public String getAssertion() {
        return assertion;
    }

    /**
     * Returns the identification of the Assertion Format.
     *
     * @return the identification of the Assertion Format
     */
    public String getAssertionScheme() {
        return assertionScheme;
    }

    /**
     * Serializes the message object into a JSON string.
     *
     * @return a JSON string
     */
    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object
     */
    @Override
    public String toString() {
        return "RegisterOut{" +
                "assertion='" + assertion + '\'' +
                ", assertionScheme='" + assertionScheme + '\'' +
                '}';
    }

    /**
     * Validates the state of the message object.
     *
     * @throws IllegalStateException if the object isn't in a right state
     */
    @Override
    public void validate() {
        Preconditions.checkState(this.assertion != null, "assertion is NULL");
        Preconditions.checkState(!this.assertion.isEmpty(), "assertion is EMPTY");
        try {
            // Only the encoding is checked here. The assertion content itself is not parsed.
            BaseEncoding.base64Url().decode(this.assertion);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("assertion is NOT encoded as base64url");
        }

        Preconditions.checkState(this.assertionScheme != null, "assertionScheme is NULL");
        // Unlike the assertion, an empty scheme is not checked separately. It is rejected only if
        // AssertionSchemes does not contain it.
        Preconditions.checkState(AssertionSchemes.contains(this.assertionScheme), "assertionScheme is unsupported");
    }

    public static final class Builder implements Message.Builder {
        private final String assertion;  // required
        private final String assertionScheme;  // required

        private Builder(String assertion, String assertionScheme) {
            this.assertion = assertion;
            this.assertionScheme = assertionScheme;
        }

        /**
         * Builds a message object with the properties set in the builder.
         *
         * @return a message object
         */
        @Override
        public RegisterOut build() {
            RegisterOut registerOut = new RegisterOut(this);
            registerOut.validate();
            return registerOut;
        }
    }
}
