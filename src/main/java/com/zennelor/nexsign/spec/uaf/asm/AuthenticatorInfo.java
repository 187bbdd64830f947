/*
 * Describes one authenticator: its index, ASM versions, enrollment and settings flags, AAID,
 * assertion scheme, algorithm, attestation types, numeric protection, verification and attachment
 * codes, transaction-confirmation display details and optional display text. Instances are made by
 * fromJson or by the Builder, whose constructor takes the required values and whose setters add
 * the optional ones. build() then runs validate, which checks each field for null, range and
 * registry membership and throws IllegalStateException on the first failure. Getters unbox the
 * wrapper fields and return immutable copies of lists. toString renders numeric codes through the
 * registry classes and shortens the icon.
 */
package com.zennelor.nexsign.spec.uaf.asm;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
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
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 인증기 정보를 나타내는 클래스.
 */
public class AuthenticatorInfo implements Message {

    private static final String IMAGE_PNG_CONTENT_TYPE = "image/png";

    /**
     * Fields use wrapper types so that a value missing from parsed JSON stays null and validate
     * can report it by name. The primitive getters below unbox these fields, so they throw
     * NullPointerException on an instance that has not passed validate.
     */
    private final Short authenticatorIndex;
    private final List<Version> asmVersions;
    private final Boolean isUserEnrolled;
    private final Boolean hasSettings;
    private final String aaid;
    private final String assertionScheme;
    private final Short authenticationAlgorithm;
    private final List<Short> attestationTypes;
    private final Integer userVerification;
    private final Short keyProtection;
    private final Short matcherProtection;
    private final Integer attachmentHint;
    private final Boolean isSecondFactorOnly;
    private final Boolean isRoamingAuthenticator;
    private final List<String> supportedExtensionIDs;
    private final Short tcDisplay;
    private final String tcDisplayContentType;
    private final List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics;
    private final String title;
    private final String description;
    private final String icon;

    /**
     * List fields take the builder's list objects by reference. The builder copies caller lists on
     * entry, and its one list setter replaces its list rather than changing it, so later builder
     * calls do not alter an instance already built.
     */
    private AuthenticatorInfo(Builder builder) {
        this.authenticatorIndex = builder.authenticatorIndex;
        this.asmVersions = builder.asmVersions;
        this.isUserEnrolled = builder.isUserEnrolled;
        this.hasSettings = builder.hasSettings;
        this.aaid = builder.aaid;
        this.userVerification = builder.userVerification;
        this.keyProtection = builder.keyProtection;
        this.matcherProtection = builder.matcherProtection;
        this.attachmentHint = builder.attachmentHint;
        this.tcDisplay = builder.tcDisplay;
        this.tcDisplayContentType = builder.tcDisplayContentType;
        this.tcDisplayPNGCharacteristics = builder.tcDisplayPNGCharacteristics;
        this.authenticationAlgorithm = builder.authenticationAlgorithm;
        this.attestationTypes = builder.attestationTypes;
        this.assertionScheme = builder.assertionScheme;
        this.isSecondFactorOnly = builder.isSecondFactorOnly;
        this.isRoamingAuthenticator = builder.isRoamingAuthenticator;
        this.supportedExtensionIDs = builder.supportedExtensionIDs;
        this.title = builder.title;
        this.description = builder.description;
        this.icon = builder.icon;
    }

    /**
     * JSON that fails to parse or yields null throws IllegalArgumentException. Parsed content that
     * breaks a rule in validate throws IllegalStateException, carrying the message of the first
     * failing check.
     */
    public static AuthenticatorInfo fromJson(String jsonStr) {
        AuthenticatorInfo instance;
        boolean isValidMessage;

        try {
            instance = GsonHelper.fromJson(jsonStr, AuthenticatorInfo.class);
            isValidMessage = (instance != null);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        Preconditions.checkArgument(isValidMessage, "gson.fromJson() return NULL");
        instance.validate();
        return instance;
    }

    /**
     * Takes every required field, with authenticatorIndex passed as int and narrowed to short by
     * the Builder constructor. Content type, PNG characteristics, title, description and icon are
     * added through Builder setters before build().
     */
    public static Builder newBuilder(int authenticatorIndex, List<Version> asmVersions,
                                     boolean isUserEnrolled, boolean hasSettings, String aaid,
                                     String assertionScheme, short authenticationAlg, List<Short> attestationTypes,
                                     int uvMode, short keyProtection, short matcherProtection, int attachmentHint,
                                     boolean isSecondFactorOnly, boolean isRoamingAuthenticator,
                                     List<String> supportedExtensionIDs, short tcDisplayType) {
        return new Builder(authenticatorIndex, asmVersions, isUserEnrolled, hasSettings, aaid, assertionScheme,
                authenticationAlg, attestationTypes, uvMode, keyProtection, matcherProtection, attachmentHint,
                isSecondFactorOnly, isRoamingAuthenticator, supportedExtensionIDs, tcDisplayType);
    }

    /**
     * Returns source unchanged when it is null, empty or not longer than the limit. Otherwise it
     * keeps the first summaryMessageLength characters and appends " ...". For example, a
     * 50-character icon with limit 30 becomes its first 30 characters plus " ...", 34 characters
     * in all, while a 30-character icon is returned as is.
     */
    private static String toSummaryMessage(String source, int summaryMessageLength) {
        if (source == null || source.isEmpty() || summaryMessageLength >= source.length()) {
            return source;
        }
        return source.substring(0, summaryMessageLength) + " ...";
    }

    public String getAaid() {
        return aaid;
    }

    /**
     * A null list becomes an empty list, and otherwise an immutable copy is returned, so callers
     * cannot change the stored list. ImmutableList.copyOf throws NullPointerException on a null
     * element, and validate rejects such elements.
     */
    public List<Version> getAsmVersionList() {
        return asmVersions == null ? Collections.emptyList() : ImmutableList.copyOf(asmVersions);
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public int getAttachmentHint() {
        return attachmentHint;
    }

    /**
     * Same null-to-empty and immutable-copy behavior as getAsmVersionList.
     */
    public List<Short> getAttestationTypeList() {
        return attestationTypes == null ? Collections.emptyList() : ImmutableList.copyOf(attestationTypes);
    }

    public short getAuthenticationAlgorithm() {
        return authenticationAlgorithm;
    }

    public short getAuthenticatorIndex() {
        return authenticatorIndex;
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

    /**
     * Same null-to-empty and immutable-copy behavior as getAsmVersionList.
     */
    public List<String> getSupportedExtensionIdList() {
        return supportedExtensionIDs == null ? Collections.emptyList() : ImmutableList.copyOf(supportedExtensionIDs);
    }

    public short getTcDisplay() {
        return tcDisplay;
    }

    public String getTcDisplayContentType() {
        return tcDisplayContentType;
    }

    /**
     * Same null-to-empty and immutable-copy behavior as getAsmVersionList.
     */
    public List<DisplayPngCharacteristicsDescriptor> getTcDisplayPngCharacteristicList() {
        return tcDisplayPNGCharacteristics == null ? Collections.emptyList() : ImmutableList.copyOf(tcDisplayPNGCharacteristics);
    }

    public String getTitle() {
        return title;
    }

    public int getUserVerification() {
        return userVerification;
    }

    public boolean hasSettings() {
        return hasSettings;
    }

    public boolean isRoamingAuthenticator() {
        return isRoamingAuthenticator;
    }

    public boolean isSecondFactorOnly() {
        return isSecondFactorOnly;
    }

    public boolean isUserEnrolled() {
        return isUserEnrolled;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        // Numeric codes are printed through each registry's stringValueOf, while
        // authenticatorIndex and attestationTypes print as raw numbers. The icon is cut to 30
        // characters by toSummaryMessage to keep the text short.
        return "AuthenticatorInfo{" +
                "authenticatorIndex=" + authenticatorIndex +
                ", asmVersions=" + asmVersions +
                ", aaid='" + aaid + '\'' +
                ", userVerification=" + UserVerification.stringValueOf(userVerification) +
                ", keyProtection=" + KeyProtection.stringValueOf(keyProtection) +
                ", matcherProtection=" + MatcherProtection.stringValueOf(matcherProtection) +
                ", attachmentHint=" + AttachmentHint.stringValueOf(attachmentHint) +
                ", tcDisplay=" + TcDisplay.stringValueOf(tcDisplay) +
                ", tcDisplayContentType='" + tcDisplayContentType + '\'' +
                ", tcDisplayPNGCharacteristics=" + tcDisplayPNGCharacteristics +
                ", authenticationAlgorithm=" + AuthenticationAlgorithm.stringValueOf(authenticationAlgorithm) +
                ", attestationTypes=" + attestationTypes +
                ", assertionScheme='" + assertionScheme + '\'' +
                ", isSecondFactorOnly=" + isSecondFactorOnly +
                ", isRoamingAuthenticator=" + isRoamingAuthenticator +
                ", isUserEnrolled=" + isUserEnrolled +
                ", supportedExtensionIDs=" + supportedExtensionIDs +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", icon='" + toSummaryMessage(icon, 30) + '\'' +
                ", hasSettings=" + hasSettings +
                '}';
    }

    @Override
    public void validate() {
        // Checks stop at the first failure and all throw IllegalStateException. Each required
        // field gets its null check first, because the later isEmpty, TypeValidator and registry
        // calls would otherwise unbox or dereference it and throw NullPointerException instead of
        // a named message.
        Preconditions.checkState(authenticatorIndex != null, "authenticatorIndex is NULL");
        Preconditions.checkState(TypeValidator.isUnsignedShort(authenticatorIndex),
                "authenticatorIndex is invalid value(cur:%d)", authenticatorIndex);
        Preconditions.checkState(asmVersions != null, "asmVersions is NULL");
        Preconditions.checkState(!asmVersions.isEmpty(), "asmVersions is EMPTY");
        // Every listed version must be non-null and pass its own validate, so one bad entry
        // rejects the whole message. An empty list has already been rejected just above.
        for (Version version : asmVersions) {
            Preconditions.checkState(version != null, "asmVersions has NULL");
            version.validate();
        }
        Preconditions.checkState(isUserEnrolled != null, "isUserEnrolled is NULL");
        Preconditions.checkState(hasSettings != null, "hasSettings is NULL");
        Preconditions.checkState(aaid != null, "aaid is NULL");
        Preconditions.checkState(!aaid.isEmpty(), "aaid is EMPTY");
        Preconditions.checkState(TypeValidator.isValidAaid(aaid), "aaid is INVALID format");
        Preconditions.checkState(assertionScheme != null, "assertionScheme is NULL");
        Preconditions.checkState(AssertionSchemes.contains(assertionScheme), "assertionScheme isn'tools supported");
        Preconditions.checkState(authenticationAlgorithm != null, "authenticationAlgorithm is NULL");
        // Numeric codes are checked in two steps: first the value range via TypeValidator, then
        // membership in the matching registry. A code that is in range but unknown still fails.
        Preconditions.checkState(TypeValidator.isUnsignedShort(authenticationAlgorithm),
                "authenticationAlgorithm is invalid value(cur:%d)", authenticationAlgorithm);
        Preconditions.checkState(AuthenticationAlgorithm.contains(authenticationAlgorithm), "authenticationAlg isn'tools supported");
        Preconditions.checkState(attestationTypes != null, "attestationTypes is NULL");
        Preconditions.checkState(!attestationTypes.isEmpty(), "attestationTypes is EMPTY");
        // At least one attestation type is required, and each must be non-null, in range and
        // recognized by TagType.containAttestationType.
        for (Short attestationType : attestationTypes) {
            Preconditions.checkState(attestationType != null, "attestationTypes have NULL");
            Preconditions.checkState(TypeValidator.isUnsignedShort(attestationType),
                    "attestationTypes have invalid value(cur:%d)", attestationType);
            Preconditions.checkState(TagType.containAttestationType(attestationType), "attestationTypes have unsupported type");
        }
        Preconditions.checkState(userVerification != null, "userVerification is NULL");
        Preconditions.checkState(TypeValidator.isUnsignedLong(userVerification),
                "userVerification is invalid value(cur:%d)", userVerification);
        Preconditions.checkState(UserVerification.contains(userVerification), "userVerification isn'tools supported");
        Preconditions.checkState(keyProtection != null, "keyProtection is NULL");
        Preconditions.checkState(TypeValidator.isUnsignedShort(keyProtection),
                "keyProtection is invalid value(cur:%d)", keyProtection);
        Preconditions.checkState(KeyProtection.contains(keyProtection), "keyProtection isn'tools supported");
        Preconditions.checkState(matcherProtection != null, "matcherProtection is NULL");
        Preconditions.checkState(TypeValidator.isUnsignedShort(matcherProtection),
                "matcherProtection is invalid value(cur:%d)", matcherProtection);
        Preconditions.checkState(MatcherProtection.contains(matcherProtection), "matcherProtection isn'tools supported");
        Preconditions.checkState(attachmentHint != null, "attachmentHint is NULL");
        Preconditions.checkState(TypeValidator.isUnsignedLong(attachmentHint),
                "attachmentHint is invalid value(cur:%d)", attachmentHint);
        Preconditions.checkState(AttachmentHint.contains(attachmentHint), "attachmentHint isn'tools supported");
        Preconditions.checkState(isSecondFactorOnly != null, "isSecondFactorOnly is NULL");
        Preconditions.checkState(isRoamingAuthenticator != null, "isRoamingAuthenticator is NULL");
        // supportedExtensionIDs must be present but may be empty. Each ID in it must be non-null
        // and non-empty.
        Preconditions.checkState(supportedExtensionIDs != null, "supportedExtensionIDs is NULL");
        for (String supportedExtensionID : supportedExtensionIDs) {
            Preconditions.checkState(supportedExtensionID != null, "supportedExtensionIDs has NULL");
            Preconditions.checkState(!supportedExtensionID.isEmpty(), "id is EMPTY");
        }

        // The three display fields are checked together by TypeValidator.validateTcDisplay, which
        // decides their individual null and content rules.
        TypeValidator.validateTcDisplay(tcDisplay, tcDisplayContentType, tcDisplayPNGCharacteristics);

        // title, description and icon are optional: null passes, but a present value must not be
        // an empty string.
        if (title != null) {
            Preconditions.checkState(!title.isEmpty(), "title is EMPTY");
        }
        if (description != null) {
            Preconditions.checkState(!description.isEmpty(), "description is EMPTY");
        }
        if (icon != null) {
            Preconditions.checkState(!icon.isEmpty(), "icon is EMPTY");
        }
    }

    /**
     * Required values are set once in the constructor and held in final fields. Only the optional
     * fields have setters, each returning this for chaining.
     */
    public static final class Builder implements Message.Builder {

        private final Short authenticatorIndex;
        private List<Version> asmVersions;
        private final Boolean isUserEnrolled;
        private final Boolean hasSettings;
        private final String aaid;
        private final Integer userVerification;
        private final Short keyProtection;
        private final Short matcherProtection;
        private final Integer attachmentHint;
        private final Short tcDisplay;
        private String tcDisplayContentType;
        private List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics;
        private final Short authenticationAlgorithm;
        private List<Short> attestationTypes;
        private final String assertionScheme;
        private final Boolean isSecondFactorOnly;
        private final Boolean isRoamingAuthenticator;
        private List<String> supportedExtensionIDs;
        private String title;
        private String description;
        private String icon;

        public Builder(int authenticatorIndex, List<Version> asmVersions,
                       boolean isUserEnrolled, boolean hasSettings, String aaid,
                       String assertionScheme, short authenticationAlgorithm, List<Short> attestationTypes,
                       int userVerification, short keyProtection, short matcherProtection, int attachmentHint,
                       boolean isSecondFactorOnly, boolean isRoamingAuthenticator,
                       List<String> supportedExtensionIDs, short tcDisplay) {
            // Narrowing to short keeps only the low 16 bits. For example, 5 stays 5, 65535 becomes
            // -1 and 70000 becomes 4464.
            this.authenticatorIndex = (short) authenticatorIndex;
            // Caller lists are copied so later changes to them do not reach the builder. A null
            // list is left null, which build rejects in validate for this list and for
            // attestationTypes and supportedExtensionIDs.
            if (asmVersions != null) {
                this.asmVersions = new ArrayList<>(asmVersions);
            }
            this.isUserEnrolled = isUserEnrolled;
            this.hasSettings = hasSettings;
            this.aaid = aaid;
            this.assertionScheme = assertionScheme;
            this.authenticationAlgorithm = authenticationAlgorithm;
            if (attestationTypes != null) {
                this.attestationTypes = new ArrayList<>(attestationTypes);
            }
            // The int and short arguments are boxed into the wrapper fields, so these required
            // values are never null when set through this constructor.
            this.userVerification = userVerification;
            this.keyProtection = keyProtection;
            this.matcherProtection = matcherProtection;
            this.attachmentHint = attachmentHint;
            this.isSecondFactorOnly = isSecondFactorOnly;
            this.isRoamingAuthenticator = isRoamingAuthenticator;
            if (supportedExtensionIDs != null) {
                this.supportedExtensionIDs = new ArrayList<>(supportedExtensionIDs);
            }
            this.tcDisplay = tcDisplay;
        }

        @Override
        public AuthenticatorInfo build() {
            AuthenticatorInfo instance = new AuthenticatorInfo(this);
            instance.validate();
            return instance;
        }

        /**
         * With isValidate false the instance is returned unchecked. Its getters may then throw
         * NullPointerException, and its JSON can hold values that fromJson would reject.
         */
        public AuthenticatorInfo build(boolean isValidate) {
            AuthenticatorInfo instance = new AuthenticatorInfo(this);
            if (isValidate) {
                instance.validate();
            }
            return instance;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public Builder setTcDisplayContentType(String tcDisplayContentType) {
            this.tcDisplayContentType = tcDisplayContentType;
            return this;
        }

        /**
         * A null argument leaves any earlier value in place rather than clearing it. A non-null
         * list is copied.
         */
        public Builder setTcDisplayPngCharacteristicList(List<DisplayPngCharacteristicsDescriptor> pngCharacteristicList) {
            if (pngCharacteristicList != null) {
                this.tcDisplayPNGCharacteristics = new ArrayList<>(pngCharacteristicList);
            }
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
