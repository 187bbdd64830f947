/*
 * Holds one authenticator's description in final fields. It is created either from JSON through
 * fromJson or in code through newBuilder and the nested Builder, and toJson turns it back into
 * JSON. Both routes normally end in validate, which checks each required field against its
 * registry type and throws IllegalStateException on the first failure, unless the caller uses
 * build(false). The list getters hand out copies or fall back to defaults when a list field is
 * null. toString prints registry names for the numeric codes and shortens the icon.
 */
package com.zennelor.nexsign.client.uaf.client.common.message;

import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.zennelor.nexsign.spec.common.registry.AssertionSchemes;
import com.zennelor.nexsign.spec.common.registry.AttachmentHint;
import com.zennelor.nexsign.spec.common.registry.AuthenticationAlgorithm;
import com.zennelor.nexsign.spec.common.registry.KeyProtection;
import com.zennelor.nexsign.spec.common.registry.MatcherProtection;
import com.zennelor.nexsign.spec.common.registry.TcDisplay;
import com.zennelor.nexsign.spec.common.registry.UserVerification;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.registry.TagType;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

/**
 * The message contains the client's representation of an authenticator.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class Authenticator implements Message {

    // Content type that makes validate require PNG characteristics; it is compared with equals, so
    // the case must match exactly.
    private static final String IMAGE_PNG_CONTENT_TYPE = "image/png";

    // The boxed types let a missing JSON member stay null so validate can detect it; the builder
    // always fills the scalar ones from primitives, so only lists and strings can be null on that
    // route.
    private final String title;                                                 // required
    private final String aaid;                                                  // required
    private final String description;                                           // required
    private final List<Version> supportedUAFVersions;                           // optional
    private final String assertionScheme;                                       // required
    private final Short authenticationAlgorithm;                                // required
    private final List<Short> attestationTypes;                                 // required
    private final Integer userVerification;                                     // required
    private final Short keyProtection;                                          // required
    private final Short matcherProtection;                                      // required
    private final Integer attachmentHint;                                       // required
    private final Boolean isSecondFactorOnly;                                   // required
    private final Short tcDisplay;                                              // required
    private final String tcDisplayContentType;                                  // required
    // Checked by validate only when tcDisplay is non-zero and tcDisplayContentType equals
    // image/png.
    private final List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics; // optional
    private final String icon;                                                  // optional
    private final List<String> supportedExtensionIDs;                           // required

    // Takes the builder's references as they are, so the four lists are the same ArrayList objects
    // the builder holds, not new copies; no checks happen here.
    private Authenticator(Builder builder) {
        this.title = builder.title;
        this.aaid = builder.aaid;
        this.description = builder.description;
        this.supportedUAFVersions = builder.supportedUAFVersions;
        this.assertionScheme = builder.assertionScheme;
        this.authenticationAlgorithm = builder.authenticationAlgorithm;
        this.attestationTypes = builder.attestationTypes;
        this.userVerification = builder.userVerification;
        this.keyProtection = builder.keyProtection;
        this.matcherProtection = builder.matcherProtection;
        this.attachmentHint = builder.attachmentHint;
        this.isSecondFactorOnly = builder.isSecondFactorOnly;
        this.tcDisplay = builder.tcDisplay;
        this.tcDisplayContentType = builder.tcDisplayContentType;
        this.tcDisplayPNGCharacteristics = builder.tcDisplayPNGCharacteristics;
        this.icon = builder.icon;
        this.supportedExtensionIDs = builder.supportedExtensionIDs;
    }

    // Gson fills the fields by reflection, so validate is the only check applied. Any exception
    // while parsing becomes IllegalArgumentException, and so does input that yields null, such as
    // the JSON literal null. Bad field values raise IllegalStateException from validate.
    public static Authenticator fromJson(String jsonText) {
        Authenticator authenticator;
        try {
            authenticator = new Gson().fromJson(jsonText, Authenticator.class);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        checkArgument(authenticator != null, "gson.fromJson() return NULL");
        authenticator.validate();
        return authenticator;
    }

    // Only forwards to the Builder constructor. The primitive parameters mean every scalar field
    // ends up non-null, while list and string arguments may still be null and are left for
    // validate to reject.
    public static Builder newBuilder(
            String title, String aaid, String description, List<Version> supportedUAFVersions,
            String assertionScheme, short authenticationAlgorithm, List<Short> attestationTypes,
            int userVerification, short keyProtection, short matcherProtection,
            int attachmentHint, boolean isSecondFactorOnly, short tcDisplay, String tcDisplayContentType,
            List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics,
            String icon, List<String> supportedExtensionIDs
    ) {
        return new Builder(
                title, aaid, description, supportedUAFVersions,
                assertionScheme, authenticationAlgorithm, attestationTypes,
                userVerification, keyProtection, matcherProtection,
                attachmentHint, isSecondFactorOnly, tcDisplay, tcDisplayContentType,
                tcDisplayPNGCharacteristics, icon, supportedExtensionIDs
        );
    }

    // Cuts message to its first plainTextMaxLength characters plus " ..." when it is longer. For
    // example, a 100-character icon with limit 30 becomes 30 characters followed by " ..." (34 in
    // all). A 30-character one is returned unchanged, and null or empty passes through.
    private String toSummaryMessage(String message, int plainTextMaxLength) {
        if (message != null && !message.isEmpty() && plainTextMaxLength < message.length()) {
            return message.substring(0, plainTextMaxLength) + " ...";
        } else {
            return message;
        }
    }

    public String getAaid() {
        return aaid;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    // Unboxes the Integer field, so it throws NullPointerException if attachmentHint is null, a
    // case validate rules out; the same holds for the other short, int and boolean getters.
    public int getAttachmentHint() {
        return attachmentHint;
    }

    // Returns an empty list when the field is null; otherwise it returns an unmodifiable Guava
    // copy, which throws NullPointerException if an element is null.
    public List<Short> getAttestationTypeList() {
        if (attestationTypes == null) {
            return Collections.emptyList();
        }
        return ImmutableList.copyOf(attestationTypes);
    }

    public short getAuthenticationAlgorithm() {
        return authenticationAlgorithm;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public short getKeyProtection() {
        return keyProtection;
    }

    public short getMatcherProtection() {
        return matcherProtection;
    }

    // Same null handling as getAttestationTypeList, with an empty ImmutableList in place of a null
    // field.
    public List<String> getSupportedExtensionIdList() {
        if (supportedExtensionIDs != null) {
            return ImmutableList.copyOf(supportedExtensionIDs);
        } else {
            return ImmutableList.copyOf(new ArrayList<String>());
        }
    }

    // When no versions were given, returns a modifiable one-element list holding a Version built
    // from (0, 0); otherwise it returns an unmodifiable copy.
    public List<Version> getSupportedUafVersionList() {
        if (supportedUAFVersions == null) {
            ArrayList<Version> values = new ArrayList<>();
            values.add(Version.newBuilder(0, 0).build());
            return values;
        } else {
            return ImmutableList.copyOf(supportedUAFVersions);
        }
    }

    public short getTcDisplay() {
        return tcDisplay;
    }

    public String getTcDisplayContentType() {
        return tcDisplayContentType;
    }

    public List<DisplayPngCharacteristicsDescriptor> getTcDisplayPNGCharacteristicList() {
        if (tcDisplayPNGCharacteristics == null) {
            return Collections.emptyList();
        }
        return ImmutableList.copyOf(tcDisplayPNGCharacteristics);
    }

    public String getTitle() {
        return title;
    }

    public int getUserVerification() {
        return userVerification;
    }

    public boolean isSecondFactorOnly() {
        return isSecondFactorOnly;
    }

    // Gson writes the fields directly and by default leaves out null ones, so the output has the
    // same shape that fromJson reads.
    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    // Numeric codes are rendered through each registry's stringValueOf, and the icon is cut to 30
    // characters by toSummaryMessage so a long icon string stays short.
    @Override
    public String toString() {
        return "Authenticator{"
                + "title='" + title + '\''
                + ", aaid='" + aaid + '\''
                + ", description='" + description + '\''
                + ", supportedUAFVersions=" + supportedUAFVersions
                + ", assertionScheme='" + assertionScheme + '\''
                + ", authenticationAlgorithm=" + AuthenticationAlgorithm.stringValueOf(authenticationAlgorithm)
                + ", attestationTypes=" + attestationTypes
                + ", userVerification=" + UserVerification.stringValueOf(userVerification)
                + ", keyProtection=" + KeyProtection.stringValueOf(keyProtection)
                + ", matcherProtection=" + MatcherProtection.stringValueOf(matcherProtection)
                + ", attachmentHint=" + AttachmentHint.stringValueOf(attachmentHint)
                + ", isSecondFactorOnly=" + isSecondFactorOnly
                + ", tcDisplay=" + TcDisplay.stringValueOf(tcDisplay)
                + ", tcDisplayContentType='" + tcDisplayContentType + '\''
                + ", tcDisplayPNGCharacteristics=" + tcDisplayPNGCharacteristics
                + ", icon='" + toSummaryMessage(icon, 30) + '\''
                + ", supportedExtensionIDs=" + supportedExtensionIDs
                + '}';
    }

    // Each checkState throws IllegalStateException with its message at the first failure. The null
    // check of each field comes before its other checks, which would otherwise throw
    // NullPointerException on that field. supportedUAFVersions and icon are not checked here.
    @Override
    public void validate() {
        checkState(title != null, "title is NULL");
        checkState(!title.isEmpty(), "title is EMPTY");

        checkState(aaid != null, "aaid is NULL");
        checkState(!aaid.isEmpty(), "aaid is EMPTY");
        // Presence is checked before TypeValidator.isValidAaid, so an empty aaid reports EMPTY
        // rather than a format error.
        checkState(TypeValidator.isValidAaid(aaid), "aaid is INVALID format");

        checkState(description != null, "description is NULL");
        checkState(!description.isEmpty(), "description is EMPTY");

        checkState(assertionScheme != null, "assertionScheme is NULL");
        checkState(AssertionSchemes.contains(assertionScheme), "assertionScheme isn't supported");

        // Each numeric field goes through three stages in order: not null, accepted by the
        // TypeValidator range check, then present in its registry.
        checkState(authenticationAlgorithm != null, "authenticationAlgorithm is NULL");
        checkState(TypeValidator.isUnsignedShort(authenticationAlgorithm),
                "authenticationAlgorithm is invalid value(cur:%d)", authenticationAlgorithm);
        checkState(AuthenticationAlgorithm.contains(authenticationAlgorithm), "authenticationAlg isn't supported");

        checkState(attestationTypes != null, "attestationTypes is NULL");
        checkState(!attestationTypes.isEmpty(), "attestationTypes is EMPTY");
        // Every entry is checked, so one null or unknown attestation type rejects the whole
        // authenticator.
        for (Short attestationTypeValue : attestationTypes) {
            checkState(attestationTypeValue != null, "attestationTypes have NULL");
            checkState(TypeValidator.isUnsignedShort(attestationTypeValue), "attestationTypes have invalid value(cur:%d)", attestationTypeValue);
            checkState(TagType.containAttestationType(attestationTypeValue), "attestationTypes have unsupported type");
        }

        // userVerification and attachmentHint are Integer fields and are range-checked with
        // isUnsignedLong rather than isUnsignedShort.
        checkState(userVerification != null, "userVerification is NULL");
        checkState(TypeValidator.isUnsignedLong(userVerification), "userVerification is invalid value(cur:%d)", userVerification);
        checkState(UserVerification.contains(userVerification), "userVerification isn't supported");

        checkState(keyProtection != null, "keyProtection is NULL");
        checkState(TypeValidator.isUnsignedShort(keyProtection), "keyProtection is invalid value(cur:%d)", keyProtection);
        checkState(KeyProtection.contains(keyProtection), "keyProtection isn't supported");

        checkState(matcherProtection != null, "matcherProtection is NULL");
        checkState(TypeValidator.isUnsignedShort(matcherProtection), "matcherProtection is invalid value(cur:%d)", matcherProtection);
        checkState(MatcherProtection.contains(matcherProtection), "matcherProtection isn't supported");

        checkState(attachmentHint != null, "attachmentHint is NULL");
        checkState(TypeValidator.isUnsignedLong(attachmentHint), "attachmentHint is invalid value(cur:%d)", attachmentHint);
        checkState(AttachmentHint.contains(attachmentHint), "attachmentHint isn't supported");

        checkState(isSecondFactorOnly != null, "isSecondFactorOnly is NULL");

        checkState(tcDisplay != null, "tcDisplay is NULL");
        checkState(TypeValidator.isUnsignedShort(tcDisplay), "tcDisplay is invalid value(cur:%d)", tcDisplay);
        // Zero passes without a registry lookup. For example, tcDisplay 0 with an empty content
        // type and no PNG list validates, while a non-zero tcDisplay needs a registry value and a
        // non-empty content type.
        checkState(tcDisplay == 0 || TcDisplay.contains(tcDisplay), "tcDisplay is invalid value(cur:%d)", tcDisplay);

        // Must be non-null even when tcDisplay is 0; only the emptiness check depends on
        // tcDisplay.
        checkState(tcDisplayContentType != null, "tcDisplayContentType is NULL");
        if (tcDisplay != 0) {
            checkState(!tcDisplayContentType.isEmpty(), "tcDisplayContentType is EMPTY");
        }

        // For example, a non-zero tcDisplay with content type image/png needs at least one
        // descriptor, and each descriptor must be non-null and pass its own validate. With any
        // other content type the PNG list is not examined.
        if (tcDisplay != 0 && tcDisplayContentType.equals(IMAGE_PNG_CONTENT_TYPE)) {
            checkState(tcDisplayPNGCharacteristics != null, "tcDisplayPNGCharacteristics is NULL");
            checkState(!tcDisplayPNGCharacteristics.isEmpty(), "tcDisplayPNGCharacteristics is EMPTY");
            for (DisplayPngCharacteristicsDescriptor descriptor : tcDisplayPNGCharacteristics) {
                checkState(descriptor != null, "tcDisplayPNGCharacteristics has NULL");
                descriptor.validate();
            }
        }

        // The list may be empty, but every id in it must be non-null and non-empty.
        checkState(supportedExtensionIDs != null, "supportedExtensionIDs is NULL");
        for (String id : supportedExtensionIDs) {
            checkState(id != null, "supportedExtensionIDs has NULL");
            checkState(!id.isEmpty(), "id is EMPTY");
        }

    }

    // Gathers the constructor values and copies the four lists into new ArrayLists, leaving a list
    // field null when its argument is null. The fields are public and the list ones are not final,
    // so code holding the builder can replace or change them before build. The built Authenticator
    // shares those same lists.
    public static final class Builder implements com.zennelor.nexsign.spec.uaf.common.Message.Builder {

        public final String title;
        public final String aaid;
        public final String description;
        public ArrayList supportedUAFVersions;
        public final String assertionScheme;
        public final Short authenticationAlgorithm;
        public ArrayList attestationTypes;
        public final Integer userVerification;
        public final Short keyProtection;
        public final Short matcherProtection;
        public final Integer attachmentHint;
        public final Boolean isSecondFactorOnly;
        public final Short tcDisplay;
        public final String tcDisplayContentType;
        public ArrayList tcDisplayPNGCharacteristics;
        public final String icon;
        public ArrayList supportedExtensionIDs;

        public Builder(
                String title, String aaid, String description, List<Version> supportedUAFVersions,
                String assertionScheme, short authenticationAlgorithm, List<Short> attestationTypes,
                int userVerification, short keyProtection, short matcherProtection,
                int attachmentHint, boolean isSecondFactorOnly, short tcDisplay, String tcDisplayContentType,
                List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics,
                String icon, List<String> supportedExtensionIDs
        ) {
            this.title = title;
            this.aaid = aaid;
            this.description = description;
            // Copying here keeps later changes to the caller's list out of the builder; a null
            // argument leaves the field null for validate to reject or for the getters' fallbacks.
            if (supportedUAFVersions != null) {
                this.supportedUAFVersions = new ArrayList(supportedUAFVersions);
            }
            this.assertionScheme = assertionScheme;
            this.authenticationAlgorithm = authenticationAlgorithm;
            if (attestationTypes != null) {
                this.attestationTypes = new ArrayList(attestationTypes);
            }
            this.userVerification = userVerification;
            this.keyProtection = keyProtection;
            this.matcherProtection = matcherProtection;
            this.attachmentHint = attachmentHint;
            this.isSecondFactorOnly = isSecondFactorOnly;
            this.tcDisplay = tcDisplay;
            this.tcDisplayContentType = tcDisplayContentType;
            if (tcDisplayPNGCharacteristics != null) {
                this.tcDisplayPNGCharacteristics = new ArrayList(tcDisplayPNGCharacteristics);
            }
            this.icon = icon;
            if (supportedExtensionIDs != null) {
                this.supportedExtensionIDs = new ArrayList(supportedExtensionIDs);
            }
        }

        /**
         * Always validates, so an invalid builder throws IllegalStateException instead of
         * returning an object.
         */
        @Override
        public Authenticator build() {
            Authenticator authenticator = new Authenticator(this);
            authenticator.validate(); // Make sure to validate object
            return authenticator;
        }

        /**
         * With validateObject false, validate is skipped, so the result may hold null lists or
         * strings that later checks or callers must handle.
         */
        public Authenticator build(boolean validateObject) {
            Authenticator authenticator = new Authenticator(this);
            if (validateObject) {
                authenticator.validate(); // Make sure to validate object
            }
            return authenticator;
        }

    }

}
