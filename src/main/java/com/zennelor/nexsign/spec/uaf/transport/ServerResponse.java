/*
 * Models the server's reply to a client request: a required UAF status code, with an optional
 * description, extra tokens, a location and data to post there, a replacement UAF request and
 * detailed status. Values are gathered in the Builder and copied into final fields, or parsed from
 * JSON. Either path runs validate, which also validates each token in the list. The getter hands
 * out the token list as an immutable copy, so callers cannot change the stored list.
 */
package com.zennelor.nexsign.spec.uaf.transport;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of the UAF server to a request.
 */
public class ServerResponse implements Message {
    /**
     * StatusCode:<br>
     * shall be one of the UAF status codes
     */
    private final Integer statusCode;

    /**
     * Description:<br>
     * shall provide a human readable message describing the status
     * optional
     */
    private final String description;

    /**
     * AdditionalTokens:<br>
     * additional tokens, if needed.<br>
     * optional
     */
    private final List<Token> additionalTokens;

    /**
     * Location:<br>
     * indicates the URL (Uniform Resource Locator) of a resource.
     * optional
     */
    private final String location;

    /**
     * PostData:<br>
     * data to be posted to the Location.<br>
     * optional
     */
    private final String postData;

    /**
     * NewUAFRequest:<br>
     * shall provide the new encoded UAF request.
     * optional
     */
    private final String newUAFRequest;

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
     * The token list is taken by reference. It is still separate from the caller's list because
     * setAdditionalTokenList already made a private ArrayList. Calling that setter again gives the
     * builder a new list rather than changing this one.
     */
    private ServerResponse(Builder builder) {
        /* Required */
        this.statusCode = builder.mStatusCode;
        /* Optional */
        this.description = builder.mDescription;
        this.additionalTokens = builder.mAdditionalTokens;
        this.location = builder.mLocation;
        this.postData = builder.mPostData;
        this.newUAFRequest = builder.mNewUafRequest;
        this.detailedStatusCode = builder.mDetailedStatusCode;
        this.detailedStatusMessage = builder.mDetailedStatusMessage;
    }

    /**
     * Each caught exception, like a null parse result, becomes IllegalArgumentException; errors
     * found by validate afterwards are IllegalStateException.
     */
    public static ServerResponse fromJson(String jsonString) {
        ServerResponse instance;
        try {
            instance = GsonHelper.fromJson(jsonString, ServerResponse.class);
            Preconditions.checkArgument(instance != null, "gson.fromJson() return NULL");
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        } catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        instance.validate();

        return instance;
    }

    public static Builder newBuilder(int statusCode) {
        return new Builder(statusCode);
    }

    /**
     * Null stays null, so callers can tell a missing list from a present one. Guava's copyOf
     * rejects null elements, which validate has already excluded.
     */
    public List<Token> getAdditionalTokenList() {
        return additionalTokens == null ? null : ImmutableList.copyOf(additionalTokens);
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public String getNewUafRequest() {
        return newUAFRequest;
    }

    public String getPostData() {
        return postData;
    }

    /**
     * Unboxes statusCode, which validate guarantees is non-null for built or parsed instances.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "ServerResponse{" +
                "statusCode=" + UafStatusCode.stringValueOf(statusCode) +
                ", description='" + description + '\'' +
                ", additionalTokens=" + additionalTokens +
                ", location='" + location + '\'' +
                ", postData='" + postData + '\'' +
                ", newUAFRequest='" + newUAFRequest + '\'' +
                ", detailedStatusCode='" + detailedStatusCode + '\'' +
                ", detailedStatusMessage='" + detailedStatusMessage + '\'' +
                '}';
    }

    /**
     * The status code is required and must be known to UafStatusCode. Optional fields may be null.
     * When present, a string must be non-empty, and the token list must hold at least one element
     * with no null entry. A missing list passes, but an empty list fails. Detailed status code and
     * message are not checked.
     */
    @Override
    public void validate() {
        /* Required */
        Preconditions.checkState(statusCode != null, "statusCode is NULL");
        Preconditions.checkState(UafStatusCode.contains(statusCode), "statusCode is invalid(" + statusCode + ").");
        /* Optional */
        if (description != null) {
            Preconditions.checkState(!description.isEmpty(), "description is EMPTY");
        }
        if (additionalTokens != null) {
            Preconditions.checkState(!additionalTokens.isEmpty(), "additionalTokens is EMPTY");
            // Checks run in list order and stop at the first failure. For three tokens where the
            // second is null, the first is validated, then the null check fails before the third
            // is examined.
            for (Token token : additionalTokens) {
                Preconditions.checkState(token != null, "additionalTokens has NULL");
                token.validate();
            }
        }

        if (location != null) {
            Preconditions.checkState(!location.isEmpty(), "location is EMPTY");
        }
        if (postData != null) {
            Preconditions.checkState(!postData.isEmpty(), "postData is EMPTY");
        }
        if (newUAFRequest != null) {
            Preconditions.checkState(!newUAFRequest.isEmpty(), "newUAFRequest is EMPTY");
        }
    }

    public static final class Builder implements Message.Builder {
        /* Required */
        private final Integer mStatusCode;
        /* Optional */
        private String mDescription;
        private List<Token> mAdditionalTokens;
        private String mLocation;
        private String mPostData;
        private String mNewUafRequest;
        private Integer mDetailedStatusCode;
        private String mDetailedStatusMessage;

        /**
         * The status code is the only required field, so it is fixed at construction and has no
         * setter.
         */
        private Builder(int statusCode) {
            this.mStatusCode = statusCode;
        }

        @Override
        public ServerResponse build() {
            ServerResponse instance = new ServerResponse(this);
            // Validating before returning makes build throw IllegalStateException for an unknown
            // status code, an empty string or a failing token.
            instance.validate();

            return instance;
        }

        /**
         * Copies the given list, so later changes by the caller do not reach the response. Null is
         * ignored rather than clearing: after setting a list and then null, the earlier list is
         * still used.
         */
        public Builder setAdditionalTokenList(List<Token> additionalTokens) {
            if (additionalTokens != null) {
                this.mAdditionalTokens = new ArrayList<>(additionalTokens);
            }

            return this;
        }

        public Builder setDescription(String description) {
            this.mDescription = description;

            return this;
        }

        public Builder setDetailedStatusCode(Integer detailedStatusCode) {
            this.mDetailedStatusCode = detailedStatusCode;

            return this;
        }

        public Builder setDetailedStatusMessage(String detailedStatusMessage) {
            this.mDetailedStatusMessage = detailedStatusMessage;

            return this;
        }

        public Builder setLocation(String location) {
            this.mLocation = location;

            return this;
        }

        public Builder setNewUAFRequest(String newUAFRequest) {
            this.mNewUafRequest = newUAFRequest;

            return this;
        }

        public Builder setPostData(String postData) {
            this.mPostData = postData;

            return this;
        }
    }
}
