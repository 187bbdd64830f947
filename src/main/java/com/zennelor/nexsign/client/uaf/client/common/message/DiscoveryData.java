/*
 * Carries the client's discovery result: the UAF versions it supports, its vendor and version, and
 * the authenticators it can use, each an Authenticator message. It is read from JSON by the two
 * fromJson methods or assembled through newBuilder and Builder. validate checks it deeply by
 * calling validate on every Version and Authenticator it holds. Passing false to fromJson or build
 * skips all of these checks.
 */
package com.zennelor.nexsign.client.uaf.client.common.message;

import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Version;

import java.util.ArrayList;
import java.util.List;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

/**
 * This message is used to communicate data of the client and available authenticators.
 */
@SuppressWarnings("WeakerAccess")
public class DiscoveryData implements Message {

    /**
     * Stored as the builder or Gson provides them; the list getters make an immutable copy on each
     * call.
     */
    private final List<Version> supportedUAFVersions;       // required
    private final String clientVendor;                      // required
    private final Version clientVersion;                    // required
    private final List<Authenticator> availableAuthenticators;  // required

    private DiscoveryData(Builder builder) {
        this.supportedUAFVersions = builder.supportedUAFVersions;
        this.clientVendor = builder.clientVendor;
        this.clientVersion = builder.clientVersion;
        this.availableAuthenticators = builder.availableAuthenticators;
    }

    /**
     * Only JsonSyntaxException is wrapped into IllegalArgumentException. A null parse result also
     * gives IllegalArgumentException, and a failed check inside validate, including one in a
     * nested Authenticator, surfaces as IllegalStateException.
     */
    public static DiscoveryData fromJson(String jsonText) {
        try {
            DiscoveryData discoveryData = new Gson().fromJson(jsonText, DiscoveryData.class);
            checkArgument(discoveryData != null, "gson.fromJson() return NULL");
            discoveryData.validate();
            return discoveryData;
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Same parsing as fromJson(String), but with validateObject false the nested Authenticator
     * objects are not validated either, so their primitive getters may throw NullPointerException
     * on missing members.
     */
    public static DiscoveryData fromJson(String jsonText, boolean validateObject) {
        try {
            DiscoveryData discoveryData = new Gson().fromJson(jsonText, DiscoveryData.class);
            checkArgument(discoveryData != null, "gson.fromJson() return NULL");
            if (validateObject) {
                discoveryData.validate();
            }
            return discoveryData;
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Builder newBuilder(List<Version> supportedUAFVersions, String clientVendor,
                                     Version clientVersion, List<Authenticator> availableAuthenticators) {
        return new Builder(supportedUAFVersions, clientVendor, clientVersion, availableAuthenticators);
    }

    /**
     * ImmutableList.copyOf throws NullPointerException when the list or any element is null, which
     * validate rules out beforehand.
     */
    public List<Authenticator> getAvailableAuthenticatorList() {
        return ImmutableList.copyOf(this.availableAuthenticators);
    }

    public String getClientVendor() {
        return this.clientVendor;
    }

    public Version getClientVersion() {
        return this.clientVersion;
    }

    public List<Version> getSupportedUAFVersionList() {
        return ImmutableList.copyOf(this.supportedUAFVersions);
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return "DiscoveryData{" +
                "supportedUAFVersions=" + supportedUAFVersions +
                ", clientVendor='" + clientVendor + '\'' +
                ", clientVersion=" + clientVersion +
                ", availableAuthenticators=" + availableAuthenticators +
                '}';
    }

    /**
     * supportedUAFVersions must be non-empty, but availableAuthenticators may be empty. For
     * example, a client with no authenticators still passes if its versions, vendor and
     * clientVersion are valid.
     */
    @Override
    public void validate() {
        checkState(supportedUAFVersions != null, "supportedUAFVersions is NULL");
        checkState(!supportedUAFVersions.isEmpty(), "supportedUAFVersions is EMPTY");
        for (Version item : supportedUAFVersions) {
            checkState(item != null, "supportedUAFVersions has NULL");
            item.validate();
        }

        checkState(clientVendor != null, "clientVendor is NULL");
        checkState(!clientVendor.isEmpty(), "clientVendor is EMPTY");

        checkState(clientVersion != null, "clientVersion is NULL");
        clientVersion.validate();

        checkState(availableAuthenticators != null, "availableAuthenticators is NULL");
        for (Authenticator item : availableAuthenticators) {
            checkState(item != null, "availableAuthenticators has NULL");
            item.validate();
        }

    }

    /**
     * Copies both lists into new ArrayLists so later changes to the caller's lists do not reach
     * the message; the DiscoveryData constructor then keeps these same ArrayList objects.
     */
    public static final class Builder implements com.zennelor.nexsign.spec.uaf.common.Message.Builder {

        public ArrayList supportedUAFVersions;
        public final String clientVendor;
        public final Version clientVersion;
        public ArrayList availableAuthenticators;

        public Builder(List<Version> supportedUAFVersions, String clientVendor, Version clientVersion, List<Authenticator> availableAuthenticators) {
            if (supportedUAFVersions != null) {
                this.supportedUAFVersions = new ArrayList(supportedUAFVersions);
            }
            this.clientVendor = clientVendor;
            this.clientVersion = clientVersion;
            if (availableAuthenticators != null) {
                this.availableAuthenticators = new ArrayList(availableAuthenticators);
            }
        }

        /**
         * Always runs validate, so it throws IllegalStateException rather than return incomplete
         * data; build(false) returns the object unchecked.
         */
        @Override
        public DiscoveryData build() {
            DiscoveryData discoveryData = new DiscoveryData(this);
            discoveryData.validate(); // Make sure to validate object
            return discoveryData;
        }

        public DiscoveryData build(boolean validateObject) {
            DiscoveryData discoveryData = new DiscoveryData(this);
            if (validateObject) {
                discoveryData.validate(); // Make sure to validate object
            }
            return discoveryData;
        }

    }

}
