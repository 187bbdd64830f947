/*
 * Holds a UAF response message, plus an optional context, sent from the client to the server. The
 * response is fixed when the Builder is created, and context can be added afterwards. Both build
 * and fromJson end in validate, which requires a non-empty response.
 */
package com.zennelor.nexsign.spec.uaf.transport;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

public class SendUafResponse implements Message {

    private final String uafResponse;
    private final String context;

    private SendUafResponse(Builder builder) {
        this.uafResponse = builder.uafResponse;
        this.context = builder.context;
    }

    /**
     * Parse failures and a null result become IllegalArgumentException; a parsed object without
     * uafResponse fails validate with IllegalStateException.
     */
    public static SendUafResponse fromJson(String jsonString) {
        SendUafResponse instance;
        try {
            instance = GsonHelper.getGson().fromJson(jsonString, SendUafResponse.class);
            Preconditions.checkArgument(instance != null, "gson.fromJson() return NULL");
        } catch (
                JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        instance.validate();

        return instance;
    }

    public static Builder newBuilder(String response) {
        return new Builder(response);
    }

    public String getContext() {
        return context;
    }

    public String getUafResponse() {
        return uafResponse;
    }

    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "SendUafResponse{" +
                "uafResponse='" + uafResponse + '\'' +
                ", context='" + context + '\'' +
                '}';
    }

    @Override
    public void validate() {
        // The null check must come first, because isEmpty on a null response would throw
        // NullPointerException instead of the intended IllegalStateException.
        Preconditions.checkState(uafResponse != null, "uafResponse is NULL");
        Preconditions.checkState(!uafResponse.isEmpty(), "uafResponse is EMPTY");

        // Context is optional; only a present but empty value is refused.
        if (context != null) {
            Preconditions.checkState(!context.isEmpty(), "context is EMPTY");
        }
    }

    public static final class Builder implements Message.Builder {

        private final String uafResponse;

        private String context;

        /**
         * Stores the response unchecked; a null or empty value is rejected only when build runs
         * validate.
         */
        private Builder(String response) {
            this.uafResponse = response;
        }

        @Override
        public SendUafResponse build() {
            SendUafResponse instance = new SendUafResponse(this);
            instance.validate();

            return instance;
        }

        public Builder setContext(String context) {
            this.context = context;

            return this;
        }
    }
}
