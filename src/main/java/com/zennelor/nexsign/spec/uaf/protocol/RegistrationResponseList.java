package com.zennelor.nexsign.spec.uaf.protocol;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registration response message list.<br>
 *
 * According to the UAF specification, a {@code RegistrationResponseList} must be a JSON
 * array in order to simplify parsing and avoid ambiguity that might result from multiple
 * root-level JSON structures. This class wraps the top-level list and serializes it as
 * a JSON array.
 *
 * @see RegistrationResponse
 */
public class RegistrationResponseList implements Message {
    private final List<RegistrationResponse> uafRegResponse;

    private RegistrationResponseList(Builder builder) {
        this.uafRegResponse = builder.uafRegResponse;
    }

    /**
     * Parses the specified JSON and returns a parsed {@code RegistrationResponseList} instance.
     *
     * @param json JSON string
     * @return parsed {@code RegistrationResponseList} instance
     * @throws IllegalArgumentException when the argument JSON string is not a valid
     */
    public static RegistrationResponseList fromJson(String json) {
        List<RegistrationResponse> list = null;
        boolean valid = false;

        Type type = new TypeToken<List<RegistrationResponse>>() {
        }.getType();

        try {
            // A JSON object or other non-array input fails here and becomes
            // IllegalArgumentException.
            list = GsonHelper.fromJson(json, type);
            valid = (list != null);

        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        checkArgument(valid, "gson.fromJson() return NULL");

        for (RegistrationResponse response : list) {
            // Null elements are rejected here as argument errors before validation.
            checkArgument(response != null, "RegistrationResponseService list has NULL");
            response.validate();
        }

        // The builder copies the list and adds the list-level checks, such as the unique upv rule.
        return newBuilder(list).build();
    }

    /**
     * Creates {@code Builder} to create an {@code RegistrationResponseList} instance.
     *
     * @param uafRegResponse registration response list
     * @return a builder instance
     */
    public static Builder newBuilder(List<RegistrationResponse> uafRegResponse) {

        return new Builder(uafRegResponse);
    }

    /**
     * Returns the {@code RegistrationResponse} list of this message.
     *
     * @return registration response list
     */
    public List<RegistrationResponse> getRegistrationResponseList() {
        // A fresh immutable copy is returned each call.
        return ImmutableList.copyOf(this.uafRegResponse);
    }

    /**
     * Returns JSON representation of this message.
     *
     * @return JSON string
     */
    @Override
    public String toJson() {
        // The list itself is serialized, giving a bare top-level JSON array.
        return GsonHelper.getGson().toJson(uafRegResponse);
    }

    @Override
    public String toString() {
        return "UafRegistrationResponse" + "{"
                + "uafRegResponse=" + uafRegResponse
                + '}';
    }

    /**
     * Checks if this message follows the FIDO UAF protocol semantics.
     *
     * @throws IllegalStateException if this message is not valid
     */
    @Override
    public void validate() {
        checkState(this.uafRegResponse != null, "uafRegResponse is NULL");
        checkState(!this.uafRegResponse.isEmpty(), "uafRegResponse is EMPTY");

        // Each upv may appear once across the responses; equality comes from the upv value's
        // equals and hashCode.
        Set<Object> uniqueVersion = new HashSet<>();

        for (RegistrationResponse response : this.uafRegResponse) {
            checkState(response != null, "uafRegResponse has NULL");

            // The null check above keeps validate() from hitting a null element, and validate()
            // checks the header before it is read here.
            response.validate();

            if (!uniqueVersion.add(response.getOperationHeader().getUpv())) {
                throw new IllegalStateException("duplicate versions");
            }
        }
    }

    /**
     * The Builder for the {@code RegistrationResponseList}.<br>
     *
     * Usage: {@code RegistrationResponseList response =
     * RegistrationResponseList.newBuilder(uafRegResponse).build()}
     * <p>
     * <p>
     * The returned {@code RegistrationResponseList} instance validates its state.
     */
    public static final class Builder implements com.zennelor.nexsign.spec.uaf.common.Message.Builder {
        private List<RegistrationResponse> uafRegResponse;

        public Builder(List<RegistrationResponse> uafRegResponse) {
            // A null list stays null so that validate() reports it as an IllegalStateException.
            if (uafRegResponse != null) {
                this.uafRegResponse = new ArrayList<RegistrationResponse>(uafRegResponse);
            }
        }

        /**
         * Returns a new {@code RegistrationResponseList} instance.
         *
         * @return a new {@code RegistrationResponseList} instance
         * @throws IllegalStateException if the built message is not valid
         */
        @Override
        public RegistrationResponseList build() {
            RegistrationResponseList message = new RegistrationResponseList(this);
            message.validate();

            return message;
        }
    }
}
