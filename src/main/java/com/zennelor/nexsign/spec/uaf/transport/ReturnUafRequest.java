/*
 * Holds the server's reply to a request for a UAF message: a required UAF status code plus an
 * optional request, operation, lifetime and detailed status. Objects come from the Builder, which
 * needs the status code up front, or from JSON. Both routes run validate before returning an
 * instance. The detailed status fields pass through JSON and toString but are not validated and
 * have no getters.
 */
package com.zennelor.nexsign.spec.uaf.transport;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.protocol.Operation;
import com.zennelor.nexsign.util.GsonHelper;

public class ReturnUafRequest implements Message {
    /**
     * StatusCode:<br>
     * shall be one of the UAF status codes.
     */
    private final Integer statusCode;
    /**
     * UafRequest:<br>
     * UAF request
     * optional
     */
    private final String uafRequest;
    /**
     * Operation:<br>
     * shall be one of the supported operations
     * optional
     */
    private final String op;

    /**
     * LifetimeMillis:<br>
     * non-negative value indicating the lifetime of the FIDO operation.
     * optional
     */
    private final Long lifetimeMillis;

    /**
     * DetailedStatusCode:<br>
     * detailed error code<br>
     * optional
     */
    private final Integer detailedStatusCode;
    /**
     * DetailedStatusMessage:<br>
     * detailed error description<br>
     * optional
     */
    private final String detailedStatusMessage;

    /**
     * Copies the builder's values, so changing the builder later does not affect this instance.
     */
    private ReturnUafRequest(Builder builder) {
        /* Required */
        this.statusCode = builder.mStatusCode;
        /* Optional */
        this.uafRequest = builder.mUafRequest;
        this.op = builder.mOperation;
        this.lifetimeMillis = builder.mLifetimeMillis;
        this.detailedStatusCode = builder.mDetailedStatusCode;
        this.detailedStatusMessage = builder.mDetailedStatusMessage;
    }

    /**
     * Gson problems and a null result become IllegalArgumentException, and validate failures raise
     * IllegalStateException. JSON without statusCode still parses but is then rejected by
     * validate.
     */
    public static ReturnUafRequest fromJson(String jsonString) {
        ReturnUafRequest instance;
        try {
            instance = GsonHelper.getGson()
                    .fromJson(jsonString, com.zennelor.nexsign.spec.uaf.transport.ReturnUafRequest.class);
            Preconditions.checkArgument(instance != null, "gson.fromJson() return NULL");
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        instance.validate();

        return instance;
    }

    /**
     * A primitive int means a builder always starts with a non-null status code; only JSON input
     * can leave it null.
     */
    public static Builder newBuilder(int statusCode) {
        return new Builder(statusCode);
    }

    public Long getLifetimeMillis() {
        return lifetimeMillis;
    }

    public String getOperation() {
        return op;
    }

    /**
     * Unboxes the field; instances from build or fromJson have passed validate, so it is non-null
     * there.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public String getUafRequest() {
        return uafRequest;
    }

    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "ReturnUafRequest{" +
                "statusCode=" + UafStatusCode.stringValueOf(statusCode) +
                ", uafRequest='" + uafRequest + '\'' +
                ", op='" + op + '\'' +
                ", lifetimeMillis=" + lifetimeMillis +
                ", detailedStatusCode='" + detailedStatusCode + '\'' +
                ", detailedStatusMessage='" + detailedStatusMessage + '\'' +
                '}';
    }

    /**
     * The status code must be present and known to UafStatusCode. Present strings must be
     * non-empty, op must be an accepted operation, and lifetimeMillis must be at least zero, so 0
     * passes and -1 fails.
     */
    @Override
    public void validate() {
        /* Required */
        Preconditions.checkState(statusCode != null, "statusCode is NULL");
        Preconditions.checkState(UafStatusCode.contains(statusCode), "statusCode is invalid(" + statusCode + ").");
        /* Optional */
        if (uafRequest != null) {
            Preconditions.checkState(!uafRequest.isEmpty(), "uafRequest is EMPTY");
        }
        if (op != null) {
            Preconditions.checkState(Operation.contains(op), "op is invalid(" + op + ")");
        }
        if (lifetimeMillis != null) {
            Preconditions.checkState(lifetimeMillis >= 0, "lifetimeMillis is invalid(" + lifetimeMillis + ").");
        }
    }

    /**
     * Each setter returns this for chaining; a field left unset stays null and is treated as
     * absent.
     */
    public static final class Builder implements Message.Builder {
        /* Required */
        public Integer mStatusCode;
        /* Optional */
        private String mUafRequest;
        private String mOperation;
        private Long mLifetimeMillis;
        private Integer mDetailedStatusCode;
        private String mDetailedStatusMessage;

        private Builder(int statusCode) {
            this.mStatusCode = statusCode;
        }

        @Override
        public ReturnUafRequest build() {
            ReturnUafRequest instance = new ReturnUafRequest(this);
            // Validating in build makes an unknown status code or operation fail here with
            // IllegalStateException.
            instance.validate();

            return instance;
        }

        public Builder setDetailedStatusCode(Integer detailedStatusCode) {
            this.mDetailedStatusCode = detailedStatusCode;

            return this;
        }

        public Builder setDetailedStatusMessage(String detailedStatusMessage) {
            this.mDetailedStatusMessage = detailedStatusMessage;

            return this;
        }

        public Builder setLifetimeMillis(Long lifetimeMillis) {
            this.mLifetimeMillis = lifetimeMillis;

            return this;
        }

        public Builder setOperation(String op) {
            this.mOperation = op;

            return this;
        }

        public Builder setUafRequest(String uafRequest) {
            this.mUafRequest = uafRequest;

            return this;
        }
    }
}
