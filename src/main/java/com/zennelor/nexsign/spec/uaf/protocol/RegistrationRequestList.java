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
 * Registration request message list.<br>
 *
 * According to the UAF specification, a {@code RegistrationRequestList} must be a JSON
 * array in order to simplify parsing and avoid ambiguity that might result from multiple
 * root-level JSON structures. This class wraps the top-level list and serializes it as
 * a JSON array.
 *
 * @see RegistrationRequest
 */
public class RegistrationRequestList implements Message {
    private final List<RegistrationRequest> uafRegRequest;

    private RegistrationRequestList(Builder builder) {
        this.uafRegRequest = builder.uafRegRequest;
    }

    /**
     * Parses the specified JSON and returns a parsed {@code RegistrationRequestList} instance.
     *
     * @param json JSON string
     * @return parsed {@code RegistrationRequestList} instance
     * @throws IllegalArgumentException when the argument JSON string is not a valid
     */
    public static RegistrationRequestList fromJson(String json) {
        List<RegistrationRequest> list = null;
        boolean valid = false;

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // RegistrationRequest objects rather than maps.
        Type type = new TypeToken<List<RegistrationRequest>>() {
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

        for (RegistrationRequest request : list) {
            // A JSON null element is reported as an argument error before any element is used.
            checkArgument(request != null, "RegistrationRequestService list has NULL");
            request.validate();
        }

        // Rebuilding through the builder copies the list and adds the list-level checks, such as
        // the unique upv rule.
        return newBuilder(list).build();
    }

    /**
     * Creates {@code Builder} to create an {@code RegistrationRequestList} instance.
     *
     * @param uafRegRequest registration request list
     * @return a builder instance
     */
    public static Builder newBuilder(List<RegistrationRequest> uafRegRequest) {

        return new Builder(uafRegRequest);
    }

    /**
     * Returns the {@code RegistrationRequest} list of this message.
     *
     * @return registration request list
     */
    public List<RegistrationRequest> getRegistrationRequestList() {
        // A fresh immutable copy is returned on every call, so callers cannot change the stored
        // list.
        return ImmutableList.copyOf(this.uafRegRequest);
    }

    /**
     * Returns JSON representation of this message.
     *
     * @return JSON string
     */
    @Override
    public String toJson() {
        // The list itself is serialized, so the output is a bare JSON array rather than an object
        // with a field.
        return GsonHelper.getGson().toJson(uafRegRequest);
    }

    @Override
    public String toString() {
        return "UafRegistrationRequest" + "{"
                + "uafRegRequest=" + uafRegRequest
                + '}';
    }

    /**
     * Checks if this message follows the FIDO UAF protocol semantics.
     *
     * @throws IllegalStateException if this message is not valid
     */
    @Override
    public void validate() {
        checkState(this.uafRegRequest != null, "uafRegRequest is NULL");
        // An empty array is not a valid request list.
        checkState(!this.uafRegRequest.isEmpty(), "uafRegRequest is EMPTY");

        // Each upv may appear once; two requests with equal versions make the list invalid.
        Set<Object> uniqueVersion = new HashSet<>();

        for (RegistrationRequest request : this.uafRegRequest) {
            checkState(request != null, "uafRegRequest has NULL");

            // The null check runs first so validate() cannot hit a null element, and validate()
            // runs before the upv lookup, so a missing header is refused by its own check.
            request.validate();

            // Equal versions are found through the upv value's equals and hashCode.
            if (!uniqueVersion.add(request.getOperationHeader().getUpv())) {
                throw new IllegalStateException("duplicate versions");
            }
        }
    }

    /**
     * The Builder for the {@code RegistrationRequestList}.<br>
     *
     * Usage: {@code RegistrationRequestList request =
     * RegistrationRequestList.newBuilder(uafRegRequest).build()}
     * <p>
     * <p>
     * The returned {@code RegistrationRequestList} instance validates its state.
     */
    public static final class Builder implements com.zennelor.nexsign.spec.uaf.common.Message.Builder {
        private List<RegistrationRequest> uafRegRequest;

        private Builder(List<RegistrationRequest> uafRegRequest) {
            // A null list stays null so that validate() reports it as an IllegalStateException.
            if (uafRegRequest != null) {
                // The copy keeps later changes to the caller's list out of the built message.
                this.uafRegRequest = new ArrayList<RegistrationRequest>(uafRegRequest);
            }
        }

        /**
         * Returns a new {@code RegistrationRequestList} instance.
         *
         * @return a new {@code RegistrationRequestList} instance
         * @throws IllegalStateException if the built message is not valid
         */
        @Override
        public RegistrationRequestList build() {
            RegistrationRequestList message = new RegistrationRequestList(this);
            message.validate();

            return message;
        }
    }
}
