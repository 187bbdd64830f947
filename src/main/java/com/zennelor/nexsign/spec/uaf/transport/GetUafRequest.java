/*
 * Holds a client's request for a UAF message: an operation, a previous request and a context, all
 * optional. Instances come from the Builder or from JSON, and both paths end in validate. A
 * returned object therefore never has an unknown operation or an empty string, though its fields
 * may be null.
 */
package com.zennelor.nexsign.spec.uaf.transport;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.protocol.Operation;
import com.zennelor.nexsign.util.GsonHelper;

public class GetUafRequest implements Message {

    private final String op;
    private final String previousRequest;
    private final String context;

    private GetUafRequest(Builder builder) {
        this.op = builder.mOperation;
        this.previousRequest = builder.mPreviousRequest;
        this.context = builder.mContext;
    }

    /**
     * Gson failures and a null result both end as IllegalArgumentException; the null check throws
     * that type directly, not through the catch. A parsed object that fails validate raises
     * IllegalStateException instead.
     */
    public static GetUafRequest fromJson(String jsonString) {
        GetUafRequest instance;
        try {
            instance = GsonHelper.fromJson(jsonString, GetUafRequest.class);
            Preconditions.checkArgument(instance != null, "gson.fromJson() return NULL");
        } catch (
                JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        instance.validate();

        return instance;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getContext() {
        return context;
    }

    public String getOperation() {
        return op;
    }

    public String getPreviousRequest() {
        return previousRequest;
    }

    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "GetUafRequest{" +
                "op='" + op + '\'' +
                ", previousRequest='" + previousRequest + '\'' +
                ", context='" + context + '\'' +
                '}';
    }

    /**
     * Null passes for every field, but a present value must be non-empty and op must be a name
     * Operation accepts. An empty builder therefore gives a valid request.
     */
    @Override
    public void validate() {
        if (op != null) {
            Preconditions.checkState(Operation.contains(op), "op is NOT supported request");
        }
        if (previousRequest != null) {
            Preconditions.checkState(!previousRequest.isEmpty(), "previousRequest is EMPTY");
        }
        if (context != null) {
            Preconditions.checkState(!context.isEmpty(), "context is EMPTY");
        }
    }

    public static final class Builder implements Message.Builder {
        private String mOperation;
        private String mPreviousRequest;
        private String mContext;

        private Builder() {
        }

        @Override
        public GetUafRequest build() {
            GetUafRequest instance = new GetUafRequest(this);
            // Validating here makes build throw IllegalStateException rather than return an
            // invalid request.
            instance.validate();

            return instance;
        }

        public Builder setContext(String context) {
            this.mContext = context;

            return this;
        }

        public Builder setOperation(String operation) {
            this.mOperation = operation;

            return this;
        }

        public Builder setPreviousRequest(String previousRequest) {
            this.mPreviousRequest = previousRequest;

            return this;
        }
    }
}
