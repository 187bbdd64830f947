/*
 * Holds a token as a type string and a value string, made either through Builder or by parsing
 * JSON. Both paths end in validate(), so build() and fromJson() never return a Token without a
 * type listed in TokenType and a non-empty value. Serialization goes through the shared
 * GsonHelper.
 */
package com.zennelor.nexsign.spec.uaf.transport;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

public class Token implements Message {

    private final String type;      // TokenType
    private final String value;

    public static final class Builder implements Message.Builder {

        private final String type;    // TokenType
        private final String value;

        private Builder(String type, String value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public Token build() {
            // The Token is constructed first and validated after, so an invalid builder makes
            // build() throw IllegalStateException from validate() instead of returning a Token.
            Token token = new Token(this);
            token.validate();
            return token;
        }
    }

    private Token(Builder builder) {
        this.type = builder.type;
        this.value = builder.value;
    }

    public static Token fromJson(String json) {
        boolean success;
        Token token;
        try {
            // Parsing does not go through Builder, so the validate() call below is the only check
            // on JSON input; Gson parse failures are rethrown as IllegalArgumentException.
            token = GsonHelper.fromJson(json, Token.class);
            success = token != null;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // A null parse result is reported as IllegalArgumentException, which keeps input errors
        // apart from the IllegalStateException that validate() throws.
        Preconditions.checkArgument(success, "gson.fromJson() return NULL");
        token.validate();
        return token;
    }

    public static Builder newBuilder(String type, String value) {
        return new Builder(type, value);
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "Token{" +
                "type='" + type + '\'' +
                ", value='" + value + '\'' +
                '}';
    }

    @Override
    public void validate() {
        // The null check comes first so a missing type gets its own message. The TokenType lookup
        // is an exact, case-sensitive match, so "JWT" passes and "jwt" fails.
        Preconditions.checkState(this.type != null, "type is NULL.");
        Preconditions.checkState(TokenType.contains(this.type), "type is invalid" +
                "(" + this.type + ")");
        // value is checked for null before isEmpty() so the empty check can't throw
        // NullPointerException.
        Preconditions.checkState(this.value != null, "value is NULL.");
        Preconditions.checkState(!this.value.isEmpty(), "value is EMPTY.");
    }
}
