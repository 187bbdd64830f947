/*
 * Wraps discovery data from the common message layer, exposing the client vendor, the client
 * version, the supported UAF versions and the available authenticators as SDK types. Nested values
 * are converted on every call rather than stored, and the same rules apply throughout. A null
 * source list returns null, and elements whose wrapper constructor throws IllegalArgumentException
 * are skipped.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryData {
    public final com.zennelor.nexsign.client.uaf.client.common.message.DiscoveryData delegate;

    public DiscoveryData(
            com.zennelor.nexsign.client.uaf.client.common.message.DiscoveryData discoveryData) {
        Preconditions.checkArgument(discoveryData != null, "discoveryData is null");
        delegate = discoveryData;
    }

    /**
     * Each element becomes an SDK Authenticator. That constructor rejects null, so null entries in
     * the delegate list are dropped and the remaining ones keep their order.
     */
    public List<Authenticator> getAvailableAuthenticatorList() {
        List<com.zennelor.nexsign.client.uaf.client.common.message.Authenticator> availableAuthenticatorList = delegate
                .getAvailableAuthenticatorList();
        if (availableAuthenticatorList == null) {
            return null;
        }

        List<Authenticator> availableAuthenticators = new ArrayList<>();
        for (com.zennelor.nexsign.client.uaf.client.common.message.Authenticator authenticator : availableAuthenticatorList) {
            try {
                availableAuthenticators.add(new Authenticator(authenticator));
            } catch (IllegalArgumentException e) {
                // Do nothing.
            }
        }
        return availableAuthenticators;
    }

    public String getClientVendor() {
        return delegate.getClientVendor();
    }

    /**
     * Returns null instead of propagating the exception when the Version wrapper throws
     * IllegalArgumentException for the delegate's value.
     */
    public Version getClientVersion() {
        try {
            return new Version(delegate.getClientVersion());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Follows the same rules as the authenticator list: a null source gives null, an empty one
     * gives an empty list, and rejected versions are omitted.
     */
    public List<Version> getSupportedUAFVersionList() {
        List<com.zennelor.nexsign.spec.uaf.common.Version> supportedUafVersionList = delegate
                .getSupportedUAFVersionList();
        if (supportedUafVersionList == null) {
            return null;
        }

        List<Version> versionList = new ArrayList<>();
        for (com.zennelor.nexsign.spec.uaf.common.Version version : supportedUafVersionList) {
            try {
                versionList.add(new Version(version));
            } catch (IllegalArgumentException e) {
                // Do nothing.
            }
        }
        return versionList;
    }

    /**
     * Uses the delegate's unconverted values, so items that the getters skip are still listed.
     */
    @Override
    public String toString() {
        return "DiscoveryData{" +
                "supportedUAFVersions=" + delegate.getSupportedUAFVersionList() +
                ", clientVendor='" + delegate.getClientVendor() + '\'' +
                ", clientVersion=" + delegate.getClientVersion() +
                ", availableAuthenticators=" + delegate.getAvailableAuthenticatorList() +
                '}';
    }

}
