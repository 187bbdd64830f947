package com.zennelor.nexsign.spec.uaf.protocol;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.google.gson.JsonArray;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

/**
 * Main data structure needed in all 3 UAF protocol operations.<br><br>
 *
 * <pre class="code">
 * <code>uafProtocolMessage</code> : Message sent to the FIDO Client.<br>
 * <code>additionalData</code> : Optional arbitrary data sent to the FIDO Client,
 * but not over the FIDO UAF Protocol.<br>
 * </pre>
 *
 * @see ProtocolMessage
 */
public class UafMessage implements Message {
    private final String uafProtocolMessage;
    /**
     * This is held as a plain Object and serialized by Gson according to its runtime type.
     */
    private final Object additionalData;

    private UafMessage(Builder builder) {
        this.uafProtocolMessage = builder.uafProtocolMessage;
        this.additionalData = builder.additionalData;
    }

    /**
     * Parses the specified JSON and returns a parsed {@code UafMessage} instance.
     *
     * @param json JSON string
     * @return parsed {@code UafMessage} instance
     * @throws IllegalArgumentException when the argument JSON string is not a valid
     */
    public static UafMessage fromJson(String json) {
        UafMessage uafMessage = null;
        boolean valid = false;

        try {
            // Gson skips the builder, so validate() is the only check on parsed input.
            uafMessage = GsonHelper.fromJson(json, UafMessage.class);
            valid = (uafMessage != null);

        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        checkArgument(valid, "gson.fromJson() return NULL");

        uafMessage.validate();

        return uafMessage;
    }

    /**
     * Creates {@code Builder} to create an {@code UafMessage} instance.
     *
     * @param message JSON stringified UAF protocol message
     * @return a builder instance
     */
    public static Builder newBuilder(String message) {
        return new Builder(message);
    }

    public Object getAdditionalData() {
        return this.additionalData;
    }

    /**
     * <code>UafMessage</code> has the stringified UAF protocol message in its
     * <code>uafProtocolMessage</code> field (json) and an additional (optional) - generally
     * helpful in phone implementations
     * - field - <code>additionalData</code> (json). This method returns operation type
     * ("Reg", "Auth", "Dereg") which is extracted from the first index of <code>uafProtocolMessage</code>
     * field. <br><br>
     * <p>
     * If message is not in valid format, IllegalArgumentException is thrown.
     *
     * @return operation type ("Reg", "Auth", "Dereg", etc)
     * @throws IllegalArgumentException if uafProtocolMessage field is not a valid format
     */
    public String getOperationType() {
        String op = null;

        try {
            // The protocol message must be a JSON array whose first element carries header.op; a
            // non-array or malformed input throws IllegalStateException or JsonSyntaxException.
            JsonArray array = new JsonParser().parse(uafProtocolMessage).getAsJsonArray();
            if (array.size() == 0) {
                throw new IllegalArgumentException("uafProtocolMessage array is emptied");
            }
            // Only the first element is read; the op of any later element is ignored.
            JsonObject jsonObject = array.get(0).getAsJsonObject();
            if (!jsonObject.has("header")) {
                throw new IllegalArgumentException("uafProtocolMessage doesn'tools contain 'header'");
            }
            JsonObject header = jsonObject.getAsJsonObject("header");
            if (!header.has("op")) {
                throw new IllegalArgumentException("uafProtocolMessage doesn'tools contain 'header.op'");
            }
            // This fails when op is not a primitive, and is then mapped to
            // IllegalArgumentException below.
            op = header.get("op").getAsString();

        } catch (JsonIOException | IllegalStateException | IllegalArgumentException | JsonSyntaxException e) {
            // The catch also wraps the IllegalArgumentExceptions thrown above, so every failure
            // comes out with the same outer message and the specific reason as its cause.
            throw new IllegalArgumentException("Invalid uafProtocolMessage format", e);
        }

        return op;
    }

    public String getUafProtocolMessage() {
        return this.uafProtocolMessage;
    }

    /**
     * Returns JSON representation of this message.
     *
     * @return JSON string
     */
    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "UafMessage{" +
                "uafProtocolMessage='" + uafProtocolMessage + '\'' +
                ", additionalData=" + additionalData +
                '}';
    }

    /**
     * Checks if this message follows the FIDO UAF protocol semantics.
     *
     * @throws IllegalStateException if this message is not valid
     */
    @Override
    public void validate() {
        checkState(uafProtocolMessage != null, "uafProtocolMessage is NULL");
        // Only null and empty are rejected; the JSON inside is checked only when
        // getOperationType() is called.
        checkState(!uafProtocolMessage.isEmpty(), "uafProtocolMessage is EMPTY");
    }

    /**
     * The Builder for the {@code UafMessage}.<br>
     *
     * Usage: {@code UafMessage message = UafMessage.newBuilder(uafProtocolMessage)
     * .setAdditionalData(additionalData)
     * .build()}
     * <p>
     * <p>
     * The returned {@code UafMessage} instance validates its state.
     */
    public static final class Builder implements com.zennelor.nexsign.spec.uaf.common.Message.Builder {
        private final String uafProtocolMessage;
        private Object additionalData;

        private Builder(String uafProtocolMessage) {
            this.uafProtocolMessage = uafProtocolMessage;
        }

        /**
         * Returns a new {@code UafMessage} instance.
         *
         * @return a new {@code UafMessage} instance
         * @throws IllegalStateException if the built message is not valid
         */
        @Override
        public UafMessage build() {
            UafMessage message = new UafMessage(this);
            message.validate();

            return message;
        }

        /**
         * Sets an (optional) - generally helpful in phone implementations
         * - field - <code>additionalData</code>
         * 
         * @param additionalData optional data sent to the FIDO Client
         * @return builder
         */
        public Builder setAdditionalData(Object additionalData) {
            // This may stay null. Whether Gson writes a null additionalData depends on the
            // GsonHelper settings.
            this.additionalData = additionalData;

            return this;
        }
    }
}
