/*
 * Wraps an authenticator description from the common message layer for SDK callers. Each getter
 * reads the held delegate when it is called, and the two nested lists are rebuilt into SDK wrapper
 * types on every call. A null source list stays null. Elements whose wrapper constructor throws
 * IllegalArgumentException are silently dropped, so callers may get fewer entries than the
 * delegate holds. The only state is the delegate reference.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class Authenticator {
    /**
     * Every getter reads straight from this reference, so the wrapper caches nothing.
     */
    public final com.zennelor.nexsign.client.uaf.client.common.message.Authenticator delegate;

    /**
     * Rejects null with IllegalArgumentException from Guava's checkArgument. The list conversions
     * in this package catch that exception to skip null elements.
     */
    public Authenticator(
            com.zennelor.nexsign.client.uaf.client.common.message.Authenticator authenticator) {
        Preconditions.checkArgument(authenticator != null, "authenticator is null");
        delegate = authenticator;
    }

    public String getAaid() {
        return delegate.getAaid();
    }

    public String getAssertionScheme() {
        return delegate.getAssertionScheme();
    }

    public int getAttachmentHint() {
        return delegate.getAttachmentHint();
    }

    public List<Short> getAttestationTypeList() {
        return delegate.getAttestationTypeList();
    }

    public short getAuthenticationAlgorithm() {
        return delegate.getAuthenticationAlgorithm();
    }

    public String getDescription() {
        return delegate.getDescription();
    }

    public String getIcon() {
        return delegate.getIcon();
    }

    public short getKeyProtection() {
        return delegate.getKeyProtection();
    }

    public short getMatcherProtection() {
        return delegate.getMatcherProtection();
    }

    public List<String> getSupportedExtensionIdList() {
        return delegate.getSupportedExtensionIdList();
    }

    /**
     * Builds a new list on each call. A null delegate list gives null, and an empty one gives an
     * empty list. Each spec Version is wrapped in the SDK Version type, and an entry whose wrapper
     * throws IllegalArgumentException is left out. So a three-entry source with one rejected entry
     * returns two entries in their original order.
     */
    public List<Version> getSupportedUafVersionList() {
        List<com.zennelor.nexsign.spec.uaf.common.Version> supportedUafVersionList = delegate
                .getSupportedUafVersionList();
        if (supportedUafVersionList == null) {
            return null;
        }

        List<Version> supportedVersionList = new ArrayList<>();
        for (com.zennelor.nexsign.spec.uaf.common.Version version : supportedUafVersionList) {
            try {
                supportedVersionList.add(new Version(version));
            } catch (IllegalArgumentException e) {
                // Do nothing.
            }
        }
        return supportedVersionList;
    }

    public short getTcDisplay() {
        return delegate.getTcDisplay();
    }

    public String getTcDisplayContentType() {
        return delegate.getTcDisplayContentType();
    }

    /**
     * Uses the same conversion as the version list: null stays null. Entries are wrapped in
     * DisplayPngCharacteristicsDescriptor, whose constructor rejects null, so null elements in the
     * source are dropped and the rest keep their order.
     */
    public List<DisplayPngCharacteristicsDescriptor> getTcDisplayPNGCharacteristicList() {
        List<com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristicList = delegate
                .getTcDisplayPNGCharacteristicList();
        if (tcDisplayPNGCharacteristicList == null) {
            return null;
        }

        List<DisplayPngCharacteristicsDescriptor> pngCharacteristicList = new ArrayList<>();
        for (com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor pngCharacteristic : tcDisplayPNGCharacteristicList) {
            try {
                pngCharacteristicList.add(new DisplayPngCharacteristicsDescriptor(pngCharacteristic));
            } catch (IllegalArgumentException e) {
                // Do nothing.
            }
        }
        return pngCharacteristicList;
    }

    public String getTitle() {
        return delegate.getTitle();
    }

    public int getUserVerification() {
        return delegate.getUserVerification();
    }

    public boolean isSecondFactorOnly() {
        return delegate.isSecondFactorOnly();
    }

    /**
     * Prints the delegate's raw values, not the converted SDK lists, so entries that the getters
     * drop still appear here.
     */
    @Override
    public String toString() {
        String icon = delegate.getIcon();
        // Cuts icons longer than 30 characters so the output stays short. A 100-character value
        // prints as its first 30 characters followed by " ...", while a value of exactly 30
        // characters prints whole.
        if (icon != null && !icon.isEmpty() && 30 < icon.length()) {
            icon = icon.substring(0, 30) + " ...";
        }

        return "Authenticator{"
                + "aaid='" + delegate.getAaid() + '\''
                + ", description='" + delegate.getDescription() + '\''
                + ", icon='" + icon
                + "', supportedUAFVersions=" + delegate.getSupportedUafVersionList()
                + ", userVerification=" + delegate.getUserVerification()
                + ", keyProtection=" + delegate.getKeyProtection()
                + ", matcherProtection=" + delegate.getMatcherProtection()
                + ", attachmentHint=" + delegate.getAttachmentHint()
                + ", tcDisplay=" + delegate.getTcDisplay()
                + ", authenticationAlgorithm=" + delegate.getAuthenticationAlgorithm()
                + ", attestationTypes=" + delegate.getAttestationTypeList()
                + ", assertionScheme='" + delegate.getAssertionScheme() + '\''
                + ", title='" + delegate.getTitle() + '\''
                + ", isSecondFactorOnly=" + delegate.isSecondFactorOnly()
                + ", tcDisplayContentType='" + delegate.getTcDisplayContentType() + '\''
                + ", tcDisplayPNGCharacteristics=" + delegate.getTcDisplayPNGCharacteristicList()
                + ", supportedExtensionIDs='" + delegate.getSupportedExtensionIdList() + '\''
                + '}';
    }

}
