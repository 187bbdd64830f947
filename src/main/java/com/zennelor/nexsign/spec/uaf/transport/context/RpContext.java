/*
 * Describes the relying party's side of a request: user name, device id, policy identifiers,
 * registration and transaction data, an optional Token and an optional list of AAIDs. Context
 * stores it as a JSON string and checks it by calling fromJson() here. Every field is optional;
 * validate() checks only the nested Token when present and that every AAID is non-null and
 * accepted by TypeValidator.isValidAaid(). Builder and fromJson() both end in validate().
 */
package com.zennelor.nexsign.spec.uaf.transport.context;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.transport.Token;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class RpContext implements Message {
    private final String userName;
    private final String deviceId;
    @Deprecated private final String policyId;
    private final String policyName;
    private final String registrationData;
    private final String transactionData;
    private final Token token;
    private final List<String> aaids;

    public static final class Builder implements Message.Builder {
        /**
         * All builder fields start null and newBuilder() takes no arguments, so an RpContext with
         * nothing set passes validation.
         */
        private String userName;
        private String deviceId;
        @Deprecated private String policyId;
        private String policyName;
        private String registrationData;
        private String transactionData;
        private Token token;
        private List<String> aaids;

        @Override
        public RpContext build() {
            RpContext context = new RpContext(this);
            context.validate();
            return context;
        }

        /**
         * Copies the list; passing null leaves any earlier list in place instead of clearing it.
         */
        public Builder setAaids(List<String> aaids) {
            if (aaids != null) {
                this.aaids = new ArrayList<>(aaids);
            }
            return this;
        }

        /**
         * Stores only the wrapped string, which DeviceIdInfo ensures is non-null. The argument
         * itself must not be null, since it is dereferenced here.
         */
        public Builder setDeviceId(DeviceIdInfo deviceId) {
            this.deviceId = deviceId.getDeviceIdInfo();
            return this;
        }

        /**
         * validate() applies no check to policyId or policyName.
         */
        @Deprecated
        public  Builder setPolicyId(String policyId) {
            this.policyId = policyId;
            return this;
        }

        public Builder setPolicyName(String policyName) {
            this.policyName = policyName;
            return this;
        }

        public Builder setRegistrationData(String registrationData) {
            this.registrationData = registrationData;
            return this;
        }

        /**
         * The token is not checked here; build() runs validate(), which calls the token's own
         * validate().
         */
        public Builder setToken(Token token) {
            this.token = token;
            return this;
        }

        public Builder setTransactionData(String transactionData) {
            this.transactionData = transactionData;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }
    }

    private RpContext(Builder builder) {
        this.userName = builder.userName;
        this.deviceId = builder.deviceId;
        this.policyId = builder.policyId;
        this.policyName = builder.policyName;
        this.registrationData = builder.registrationData;
        this.transactionData = builder.transactionData;
        this.token = builder.token;
        this.aaids = builder.aaids;
    }

    public static RpContext fromJson(String json) {
        boolean success;
        RpContext context;
        try {
            // Parsing skips Builder, so validate() below is the only check on JSON input;
            // malformed JSON becomes IllegalArgumentException.
            context = GsonHelper.fromJson(json, RpContext.class);
            success = context != null;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Preconditions.checkArgument(success, "gson.fromJson() return NULL");
        context.validate();
        return context;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getAaids() {
        // Returns null when no AAID list was set; otherwise returns an immutable copy so callers
        // can't change the stored list.
        return (this.aaids == null) ? null : ImmutableList.copyOf(this.aaids);
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    @Deprecated
    public String getPolicyId() {
        return this.policyId;
    }

    public String getPolicyName() {
        return this.policyName;
    }

    public String getRegistrationData() {
        return registrationData;
    }

    public Token getToken() {
        return token;
    }

    public String getTransactionData() {
        return transactionData;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return "RpContext{" +
                "userName='" + userName + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", policyId='" + policyId + '\'' +
                ", policyName='" + policyName + '\'' +
                ", registrationData='" + registrationData + '\'' +
                ", aaids='" + aaids + '\'' +
                ", transactionData='" + transactionData + '\'' +
                ", token=" + token +
                '}';
    }

    @Override
    public void validate() {
        // A present token must pass its own checks: a listed type and a non-empty value.
        if (token != null) {
            token.validate();
        }
        if (aaids != null) {
            // Iterables.all() returns true for an empty list, so an empty AAID list passes. Any
            // null entry, or any entry rejected by TypeValidator, makes the whole check fail.
            boolean valid = Iterables.all(aaids, new Predicate<String>() {
                @Override
                public boolean apply(String s) {
                    // Null entries are rejected before the validator is called.
                    if (s == null) {
                        return false;
                    } else {
                        return TypeValidator.isValidAaid(s);
                    }
                }
            });
            // Failure is reported as IllegalStateException, which fromJson() lets reach its
            // callers, Context.validate() among them.
            Preconditions.checkState(valid, "Illegal AAID format!");
        }
    }
}
