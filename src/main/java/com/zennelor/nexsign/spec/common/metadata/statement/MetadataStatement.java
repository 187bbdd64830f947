/*
 * Holds one authenticator metadata statement as an immutable message and checks its content in
 * validate(). Instances come from two paths: fromJson lets Gson fill the fields reflectively,
 * while newBuilder hands the mandatory values to Builder, optional setters add the rest, and
 * build() passes the builder to the private constructor. Both paths call validate() before
 * returning, so any returned object has passed every check below. List getters hand out immutable
 * copies instead of the stored lists. getProtocolFamily reports uaf when no family was set, and
 * that family decides which identifier validate requires.
 */
package com.zennelor.nexsign.spec.common.metadata.statement;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.common.registry.AssertionSchemes;
import com.zennelor.nexsign.spec.common.registry.AttachmentHint;
import com.zennelor.nexsign.spec.common.registry.AuthenticationAlgorithm;
import com.zennelor.nexsign.spec.common.registry.KeyProtection;
import com.zennelor.nexsign.spec.common.registry.MatcherProtection;
import com.zennelor.nexsign.spec.common.registry.PublicKeyFormat;
import com.zennelor.nexsign.spec.common.registry.TcDisplay;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.registry.TagType;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Message POJO representing MetadataStatement
 *
 */
public class MetadataStatement implements Message {

    // required when protocolFamily is "uaf"
    private final String aaid;

    // required when protocolFamily is "fido2"
    private final String aaguid;

    // required when protocolFamily is "u2f"
    private final List<String> attestationCertificateKeyIdentifiers;

    private final String description;

    /**
     * Boxed so that a missing JSON value arrives as null. validate rejects null and any value
     * outside the unsigned short range.
     */
    private final Short authenticatorVersion;

    // treated as "uaf" when NULL
    private final ProtocolFamilies protocolFamily;

    /**
     * Must be non-null and non-empty, with no null entries. validate also requires either an entry
     * above UPV10 or UPV10 itself.
     */
    private final List<Version> upv;

    /**
     * Must be a scheme that AssertionSchemes contains.
     */
    private final String assertionScheme;

    private final Short authenticationAlgorithm;

    private final Short publicKeyAlgAndEncoding;

    /**
     * The list may not be empty. Each entry must be non-null, fit in an unsigned short and be an
     * attestation type known to TagType.
     */
    private final List<Short> attestationTypes;

    /**
     * Kept as plain nested lists rather than VerificationMethodAndCombinations objects. The
     * Builder unwraps each combination on the way in, and getUserVerificationDetailList rewraps
     * them on the way out.
     */
    private final List<List<VerificationMethodDescriptor>> userVerificationDetails;

    /**
     * This field and matcherProtection must each be non-null, within unsigned short range and
     * known to their registry, KeyProtection or MatcherProtection.
     */
    private final Short keyProtection;

    private final Short matcherProtection;

    /**
     * Held as an Integer, unlike the Short codes, and range-checked with isUnsignedLong before the
     * AttachmentHint registry lookup.
     */
    private final Integer attachmentHint;

    private final Boolean isSecondFactorOnly;

    /**
     * Checked together with its content type and PNG characteristics in a single
     * TypeValidator.validateTcDisplay call.
     */
    private final Short tcDisplay;

    private final String tcDisplayContentType;

    private final List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics;

    /**
     * Every entry must be a non-empty string that Guava's base64 decoder accepts. An empty list
     * passes validate.
     */
    private final List<String> attestationRootCertificates;

    // optional
    private final String icon;

    private final String legalHeader;

    /**
     * Optional plural counterparts of authenticationAlgorithm and publicKeyAlgAndEncoding.
     * validate does not inspect them, and their getters return null when they are unset.
     */
    private final List<Short> authenticationAlgorithms;

    private final List<Short> publicKeyAlgAndEncodings;

    /**
     * These optional values, through ecdaaTrustAnchors, pass through validate without checks and
     * may stay null.
     */
    private final Boolean isKeyRestricted;

    private final Boolean isFreshUserVerificationRequired;

    private final Short cryptoStrength;

    private final String operatingEnv;

    private final List<EcdaaTrustAnchor> ecdaaTrustAnchors;

    // optional
    private final List<ExtensionDescriptor> supportedExtensions;

    /**
     * Copies each builder field by reference. The Builder already made its own copies of the
     * mandatory lists, so no further copying happens here. This constructor is reached only
     * through Builder.build(), which validates right afterwards.
     */
    private MetadataStatement(MetadataStatement.Builder builder) {
        aaid = builder.aaid;
        aaguid = builder.aaguid;
        attestationCertificateKeyIdentifiers = builder.attestationCertificateKeyIdentifiers;
        description = builder.description;
        authenticatorVersion = builder.authenticatorVersion;
        protocolFamily = builder.protocolFamily;
        upv = builder.upv;
        assertionScheme = builder.assertionScheme;
        authenticationAlgorithm = builder.authenticationAlgorithm;
        publicKeyAlgAndEncoding = builder.publicKeyAlgAndEncoding;
        attestationTypes = builder.attestationTypes;
        userVerificationDetails = builder.userVerificationDetails;
        keyProtection = builder.keyProtection;
        matcherProtection = builder.matcherProtection;
        attachmentHint = builder.attachmentHint;
        isSecondFactorOnly = builder.isSecondFactorOnly;
        tcDisplay = builder.tcDisplay;
        tcDisplayContentType = builder.tcDisplayContentType;
        tcDisplayPNGCharacteristics = builder.tcDisplayPNGCharacteristics;
        attestationRootCertificates = builder.attestationRootCertificates;
        icon = builder.icon;
        legalHeader = builder.legalHeader;
        authenticationAlgorithms = builder.authenticationAlgorithms;
        publicKeyAlgAndEncodings = builder.publicKeyAlgAndEncodings;
        isKeyRestricted = builder.isKeyRestricted;
        isFreshUserVerificationRequired = builder.isFreshUserVerificationRequired;
        cryptoStrength = builder.cryptoStrength;
        operatingEnv = builder.operatingEnv;
        ecdaaTrustAnchors = builder.ecdaaTrustAnchors;
        supportedExtensions = builder.supportedExtensions;
    }

    /**
     * Parses a statement from JSON and validates it. Gson parse errors, and null-pointer or cast
     * errors raised while reading, become IllegalArgumentException, and so does a null parse
     * result. Content that parses but breaks a rule surfaces as IllegalStateException from
     * validate.
     */
    public static MetadataStatement fromJson(String json) {
        MetadataStatement metadataStatement;
        boolean notNull;

        try {
            // Gson fills the fields directly and bypasses the Builder. The null checks in validate
            // are therefore what catch missing mandatory members on this path.
            metadataStatement = GsonHelper.fromJson(json, MetadataStatement.class);

            notNull = (metadataStatement != null);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        // Checked outside the try, so this failure keeps its own message instead of being wrapped
        // with a Gson cause.
        Preconditions.checkArgument(notNull, "gson.fromJson() return NULL");

        // Performs the same check as build(). Without it, a parsed statement could hold nulls that
        // the unboxing getters, such as getAuthenticationAlgorithm, would throw on.
        metadataStatement.validate();

        return metadataStatement;
    }

    /**
     * Entry point for a UAF statement: the extra aaid argument is set on the builder. This suits
     * the default protocol family, where validate requires a well-formed aaid.
     */
    public static Builder newBuilder(String aaid, String description, short authenticatorVersion,
                                     List<Version> upv, String assertionScheme, short authenticationAlgorithm,
                                     short publicKeyAlgAndEncoding, List<Short> attestationTypes,
                                     List<VerificationMethodAndCombinations> userVerificationDetails,
                                     short keyProtection, short matcherProtection, int attachmentHint,
                                     boolean isSecondFactorOnly, short tcDisplay,
                                     List<String> attestationRootCertificates) {
        return new Builder(aaid, description, authenticatorVersion, upv, assertionScheme, authenticationAlgorithm,
                publicKeyAlgAndEncoding, attestationTypes, userVerificationDetails, keyProtection, matcherProtection,
                attachmentHint, isSecondFactorOnly, tcDisplay, attestationRootCertificates);
    }

    /**
     * Entry point without an aaid, for statements identified through setAaguid or
     * setAttestationCertificateKeyIdentifiers together with setProtocolFamily. If the family is
     * left unset, validate still demands an aaid.
     */
    public static Builder newBuilder(String description, short authenticatorVersion, List<Version> upv,
                                     String assertionScheme, short authenticationAlgorithm, short publicKeyAlgAndEncoding,
                                     List<Short> attestationTypes,
                                     List<VerificationMethodAndCombinations> userVerificationDetails,
                                     short keyProtection, short matcherProtection, int attachmentHint,
                                     boolean isSecondFactorOnly, short tcDisplay,
                                     List<String> attestationRootCertificates) {
        return new Builder(description, authenticatorVersion, upv, assertionScheme, authenticationAlgorithm,
                publicKeyAlgAndEncoding, attestationTypes, userVerificationDetails, keyProtection, matcherProtection,
                attachmentHint, isSecondFactorOnly, tcDisplay, attestationRootCertificates);
    }

    public String getAaguid() {
        return aaguid;
    }

    public String getAaid() {
        return aaid;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    /**
     * Unboxes the stored Integer. Both creation paths have run validate, which rejects a null
     * attachmentHint.
     */
    public int getAttachmentHint() {
        return attachmentHint;
    }

    /**
     * Optional lists return null when unset and an immutable copy otherwise, so callers cannot
     * change the stored list.
     */
    public List<String> getAttestationCertificateKeyIdentifiers() {
        return (attestationCertificateKeyIdentifiers == null) ? null
                : ImmutableList.copyOf(attestationCertificateKeyIdentifiers);
    }

    /**
     * Mandatory lists are copied without a null guard. validate has ensured the list and its
     * entries are non-null, which ImmutableList.copyOf needs.
     */
    public List<String> getAttestationRootCertificateList() {
        return ImmutableList.copyOf(attestationRootCertificates);
    }

    public List<Short> getAttestationTypeList() {
        return ImmutableList.copyOf(attestationTypes);
    }

    /**
     * Like the other primitive getters, this unboxes a field that validate has checked for null.
     */
    public short getAuthenticationAlgorithm() {
        return authenticationAlgorithm;
    }

    public List<Short> getAuthenticationAlgorithms() {
        return (authenticationAlgorithms == null) ? null : ImmutableList.copyOf(authenticationAlgorithms);
    }

    public short getAuthenticatorVersion() {
        return authenticatorVersion;
    }

    public Short getCryptoStrength() {
        return cryptoStrength;
    }

    public String getDescription() {
        return description;
    }

    public List<EcdaaTrustAnchor> getEcdaaTrustAnchors() {
        return (ecdaaTrustAnchors == null) ? null : ImmutableList.copyOf(ecdaaTrustAnchors);
    }

    public String getIcon() {
        return icon;
    }

    public short getKeyProtection() {
        return keyProtection;
    }

    public String getLegalHeader() {
        return legalHeader;
    }

    public short getMatcherProtection() {
        return matcherProtection;
    }

    public String getOperatingEnv() {
        return operatingEnv;
    }

    /**
     * Falls back to uaf when no family was set or parsed. validate calls this getter rather than
     * reading the field, so an unset family is checked as uaf.
     */
    public ProtocolFamilies getProtocolFamily() {
        return (protocolFamily == null) ? ProtocolFamilies.uaf : protocolFamily;
    }

    public short getPublicKeyAlgAndEncoding() {
        return publicKeyAlgAndEncoding;
    }

    public List<Short> getPublicKeyAlgAndEncodings() {
        return (publicKeyAlgAndEncodings == null) ? null : ImmutableList.copyOf(publicKeyAlgAndEncodings);
    }

    public List<ExtensionDescriptor> getSupportedExtensions() {
        return (supportedExtensions == null) ? null : ImmutableList.copyOf(supportedExtensions);
    }

    public short getTcDisplay() {
        return tcDisplay;
    }

    public String getTcDisplayContentType() {
        return tcDisplayContentType;
    }

    public List<DisplayPngCharacteristicsDescriptor> getTcDisplayPngCharacteristicList() {
        return (tcDisplayPNGCharacteristics == null) ? null : ImmutableList.copyOf(tcDisplayPNGCharacteristics);
    }

    public List<Version> getUpvList() {
        return ImmutableList.copyOf(upv);
    }

    /**
     * Rebuilds one VerificationMethodAndCombinations for each stored inner list, keeping their
     * order, and returns them as an immutable list. Example: stored [[d1],[d2,d3]] yields two
     * combinations, holding [d1] and [d2,d3].
     */
    public List<VerificationMethodAndCombinations> getUserVerificationDetailList() {
        List<VerificationMethodAndCombinations> list = new ArrayList<>();

        for (List<VerificationMethodDescriptor> descriptorList : userVerificationDetails) {
            list.add(VerificationMethodAndCombinations.newBuilder(ImmutableList.copyOf(descriptorList)).build());
        }

        return ImmutableList.copyOf(list);
    }

    /**
     * Returns the boxed value, so null means the flag was never set.
     */
    public Boolean isFreshUserVerificationRequired() {
        return isFreshUserVerificationRequired;
    }

    public Boolean isKeyRestricted() {
        return isKeyRestricted;
    }

    /**
     * Returns a primitive and relies on validate having rejected a null isSecondFactorOnly.
     */
    public boolean isSecondFactorOnly() {
        return isSecondFactorOnly;
    }

    @Override
    public String toJson() {
        // Serializes through GsonHelper, the same helper fromJson reads with.
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        // Several numeric codes are rendered through their registry stringValueOf lookups, while
        // publicKeyAlgAndEncoding and attestationTypes are printed as raw numbers.
        return "MetadataStatement{" +
                "aaid='" + aaid + '\'' +
                ", aaguid='" + aaguid + '\'' +
                ", attestationCertificateKeyIdentifiers='" + attestationCertificateKeyIdentifiers + '\'' +
                ", attestationRootCertificates=" + attestationRootCertificates +
                ", description='" + description + '\'' +
                ", protocolFamily='" + protocolFamily + '\'' +
                ", userVerificationDetails=" + userVerificationDetails +
                ", attachmentHint=" + AttachmentHint.stringValueOf(attachmentHint) +
                ", keyProtection=" + KeyProtection.stringValueOf(keyProtection)  +
                ", matcherProtection=" + MatcherProtection.stringValueOf(matcherProtection) +
                ", tcDisplay=" + TcDisplay.stringValueOf(tcDisplay) +
                ", tcDisplayContentType='" + tcDisplayContentType + '\'' +
                ", tcDisplayPNGCharacteristics=" + tcDisplayPNGCharacteristics +
                ", isSecondFactorOnly=" + isSecondFactorOnly +
                ", icon='" + icon + '\'' +
                ", assertionScheme='" + assertionScheme + '\'' +
                ", authenticationAlgorithm=" + AuthenticationAlgorithm.stringValueOf(authenticationAlgorithm) +
                ", publicKeyAlgAndEncoding=" + publicKeyAlgAndEncoding +
                ", attestationTypes=" + attestationTypes +
                ", upv=" + upv +
                ", legalHeader=" + legalHeader +
                ", authenticationAlgorithms=" + authenticationAlgorithms +
                ", publicKeyAlgAndEncodings=" + publicKeyAlgAndEncodings +
                ", isKeyRestricted=" + isKeyRestricted +
                ", isFreshUserVerificationRequired=" + isFreshUserVerificationRequired +
                ", cryptoStrength=" + cryptoStrength +
                ", operatingEnv=" + operatingEnv +
                ", ecdaaTrustAnchors=" + ecdaaTrustAnchors +
                ", supportedExtensions=" + supportedExtensions +
                '}';
    }

    /**
     * Validates this message
     *
     * @throws IllegalStateException if this message is invalid
     */
    @Override
    public void validate() {
        // Checks run in field order and stop at the first failure, whose message names the
        // offending field.
        Preconditions.checkState((upv != null), "upv is NULL");
        Preconditions.checkState((!upv.isEmpty()), "upv is EMPTY");

        // Example: upv [UPV10] passes by listing UPV10. A list with any entry that compares above
        // UPV10 passes without it. A list whose entries all compare below UPV10 fails the check
        // below.
        boolean hasVersionAboveUpv10 = false;

        for (Version ver : upv) {
            Preconditions.checkState((ver != null), "upv has NULL");

            // Each version validates itself before it is compared, so a malformed entry fails here
            // first.
            ver.validate();

            if (ver.compareTo(Version.UPV10) > 0) {
                hasVersionAboveUpv10 = true;
            }
        }

        // contains uses Version equality, not compareTo.
        boolean listsUpv10 = (upv.contains(Version.UPV10));

        // without any version above 1.0, version 1.0 must be listed
        if (!hasVersionAboveUpv10) {
            Preconditions.checkState(listsUpv10, "check metadata statement upv");
        }

        // Only the identifier matching the effective protocol family is required. The other
        // identifiers are not checked here and may be null.
        if (ProtocolFamilies.uaf == getProtocolFamily()) {
            Preconditions.checkState((aaid != null), "aaid is NULL");
            Preconditions.checkState((!aaid.isEmpty()), "aaid is EMPTY");
            Preconditions.checkState(TypeValidator.isValidAaid(aaid), "aaid is INVALID format");

        } else if (ProtocolFamilies.u2f == getProtocolFamily()) {
            // A u2f statement needs at least one identifier. Each identifier must be non-empty and
            // pass TypeValidator's format check.
            Preconditions.checkState((attestationCertificateKeyIdentifiers != null),
                    "attestationCertificateKeyIdentifiers is NULL");
            Preconditions.checkState((!attestationCertificateKeyIdentifiers.isEmpty()),
                    "attestationCertificateKeyIdentifiers is empty");

            for (String key : attestationCertificateKeyIdentifiers) {
                Preconditions.checkState((key != null), "attestationCertificateKeyIdentifier is NULL");
                Preconditions.checkState((!key.isEmpty()), "attestationCertificateKeyIdentifier is EMPTY");
                Preconditions.checkState(TypeValidator.isValidAttestationCertificateKeyIdentifier(key),
                        "attestationCertificateKeyIdentifier is INVALID format");
            }
        } else if (ProtocolFamilies.fido2 == getProtocolFamily()) {
            // For fido2, only presence is checked here; the aaguid format is not tested.
            Preconditions.checkState((aaguid != null), "aaguid is NULL");
            Preconditions.checkState((!aaguid.isEmpty()), "aaguid is empty");
        }

        Preconditions.checkState((description != null), "description is NULL");
        Preconditions.checkState((!description.isEmpty()), "description is EMPTY");

        // From here the Short codes follow one pattern: non-null, then within unsigned short range
        // per TypeValidator, then membership in their registry for every code except
        // authenticatorVersion.
        Preconditions.checkState((authenticatorVersion != null), "authenticatorVersion is NULL");
        Preconditions.checkState(TypeValidator.isUnsignedShort(authenticatorVersion),
                "authenticatorVersion is invalid value : ", authenticatorVersion);

        Preconditions.checkState((assertionScheme != null), "assertionScheme is NULL");
        Preconditions.checkState(AssertionSchemes.contains(assertionScheme), "assertionScheme isn'tools supported");

        Preconditions.checkState((authenticationAlgorithm != null), "authenticationAlgorithm is NULL");
        Preconditions.checkState(TypeValidator.isUnsignedShort(authenticationAlgorithm),
                "authenticationAlgorithm is invalid value : ", authenticationAlgorithm);
        Preconditions.checkState(AuthenticationAlgorithm.contains(authenticationAlgorithm),
                "authenticationAlg isn'tools supported");

        Preconditions.checkState((publicKeyAlgAndEncoding != null), "publicKeyAlgAndEncoding is NULL");
        Preconditions.checkState(TypeValidator.isUnsignedShort(publicKeyAlgAndEncoding),
                "publicKeyAlgAndEncoding is invalid value : ", publicKeyAlgAndEncoding);
        Preconditions.checkState(PublicKeyFormat.contains(publicKeyAlgAndEncoding),
                "publicKeyAlgAndEncoding isn'tools supported");

        Preconditions.checkState((attestationTypes != null), "attestationTypes is NULL");
        Preconditions.checkState((!attestationTypes.isEmpty()), "attestationTypes is EMPTY");

        for (Short type : attestationTypes) {
            Preconditions.checkState((type != null), "attestationTypes have NULL");
            Preconditions.checkState(TypeValidator.isUnsignedShort(type),
                    "attestationTypes have invalid value : ", type);
            Preconditions.checkState(TagType.containAttestationType(type), "attestationTypes have unsupported type");
        }

        // Unlike attestationTypes, the outer list may be empty. Each combination inside it must be
        // non-null and non-empty, and each descriptor validates itself.
        Preconditions.checkState((userVerificationDetails != null), "userVerificationDetails is NULL");

        for (List<VerificationMethodDescriptor> descriptors : userVerificationDetails) {
            Preconditions.checkState((descriptors != null), "userVerificationDetails has NULL");
            Preconditions.checkState((!descriptors.isEmpty()), "userVerificationDetails has EMPTY");

            for (VerificationMethodDescriptor descriptor : descriptors) {
                Preconditions.checkState((descriptor != null), "descriptors has NULL");

                descriptor.validate();
            }
        }

        Preconditions.checkState((keyProtection != null), "keyProtection is NULL");
        Preconditions.checkState(TypeValidator.isUnsignedShort(keyProtection),
                "keyProtection is invalid value : ", keyProtection);
        Preconditions.checkState(KeyProtection.contains(keyProtection), "keyProtection isn'tools supported");

        Preconditions.checkState((matcherProtection != null), "matcherProtection is NULL");
        Preconditions.checkState(TypeValidator.isUnsignedShort(matcherProtection),
                "matcherProtection is invalid value : ", matcherProtection);
        Preconditions.checkState(MatcherProtection.contains(matcherProtection), "matcherProtection isn'tools supported");

        // Uses the unsigned long range check because this code is held as an Integer.
        Preconditions.checkState((attachmentHint != null), "attachmentHint is NULL");
        Preconditions.checkState(TypeValidator.isUnsignedLong(attachmentHint),
                "attachmentHint is invalid value : ", attachmentHint);
        Preconditions.checkState(AttachmentHint.contains(attachmentHint), "attachmentHint isn'tools supported");

        // On the Builder path this cannot fail, since the flag arrives as a primitive boolean; it
        // matters for parsed JSON.
        Preconditions.checkState((isSecondFactorOnly != null), "isSecondFactorOnly is NULL");

        TypeValidator.validateTcDisplay(tcDisplay, tcDisplayContentType, tcDisplayPNGCharacteristics);

        // An empty list is accepted; only the entries of the list are checked.
        Preconditions.checkState((attestationRootCertificates != null), "attestationRootCertificates is NULL");

        for (String attestationRootCertificate : attestationRootCertificates) {
            Preconditions.checkState((attestationRootCertificate != null), "attestationRootCertificates has NULL");
            Preconditions.checkState((!attestationRootCertificate.isEmpty()), "attestationRootCertificates has EMPTY");

            // The decoded bytes are discarded, because decoding serves only as a format check.
            // Guava's IllegalArgumentException is rethrown as IllegalStateException to match the
            // rest of validate.
            try {
                BaseEncoding.base64().decode(attestationRootCertificate);
            } catch (IllegalArgumentException e) {
                throw new IllegalStateException("attestationRootCertificates has NOT encoded as base64url");
            }
        }
    }

    /**
     * A class to build instance of {@code MetadataStatement}
     *
     */
    public static final class Builder implements Message.Builder {
        /**
         * The final fields hold mandatory values fixed by the constructor. Because the constructor
         * takes them as primitives, they are never null on this path.
         */
        private final String description;
        private final Short authenticatorVersion;
        /**
         * Mandatory lists are not final because the constructor assigns them only when the
         * argument is non-null. A null argument leaves the field null, and validate rejects it at
         * build().
         */
        private List<Version> upv;
        private final String assertionScheme;
        private final Short authenticationAlgorithm;
        private final Short publicKeyAlgAndEncoding;
        private List<Short> attestationTypes;
        private List<List<VerificationMethodDescriptor>> userVerificationDetails;
        private final Short keyProtection;
        private final Short matcherProtection;
        private final Integer attachmentHint;
        private final Short tcDisplay;
        private final Boolean isSecondFactorOnly;
        private List<String> attestationRootCertificates;

        /**
         * Optional values start as null and are filled by the setters below. Setters may be called
         * in any order, and calling one again overwrites the earlier value.
         */
        private String aaid;
        private String aaguid;
        private List<String> attestationCertificateKeyIdentifiers;
        private List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics;
        private String tcDisplayContentType;
        private String icon;
        private ProtocolFamilies protocolFamily;
        private List<Short> authenticationAlgorithms;
        private List<Short> publicKeyAlgAndEncodings;
        private Boolean isKeyRestricted;
        private Boolean isFreshUserVerificationRequired;
        private Short cryptoStrength;
        private String operatingEnv;
        private List<EcdaaTrustAnchor> ecdaaTrustAnchors;
        private List<ExtensionDescriptor> supportedExtensions;
        private String legalHeader;

        /**
         * build a {@code Builder} with mandatory parameters
         *
         * @param aaid required for FIDO UAF 1.x
         * @param description the description of Authenticator
         * @param authenticatorVersion the Authenticator version
         * @param upv supported UAF protocol version
         * @param assertionScheme the assertion scheme, see {@link AssertionSchemes}
         * @param authenticationAlgorithm the supported authentication algorithm
         * @param publicKeyAlgAndEncoding the supported public key algorithm and encoding
         * @param attestationTypes the supported attestation types
         * @param userVerificationDetails the supported user verification methods
         * @param keyProtection the supported key protection method
         * @param matcherProtection the supported matcher protection method
         * @param attachmentHint the attachment hints
         * @param isSecondFactorOnly the flag indicates the Authenticator is second factor only
         * @param tcDisplay the supported transaction confirmation display modes
         * @param attestationRootCertificates the root certificates in Base64 encoding
         */
        private Builder(String aaid, String description, short authenticatorVersion, List<Version> upv,
                String assertionScheme, short authenticationAlgorithm, short publicKeyAlgAndEncoding,
                List<Short> attestationTypes, List<VerificationMethodAndCombinations> userVerificationDetails,
                short keyProtection, short matcherProtection, int attachmentHint, boolean isSecondFactorOnly,
                short tcDisplay, List<String> attestationRootCertificates) {
            // Delegates all mandatory values to the other constructor, then stores aaid through
            // the same setter that callers use.
            this(description, authenticatorVersion, upv, assertionScheme, authenticationAlgorithm,
                        publicKeyAlgAndEncoding, attestationTypes, userVerificationDetails, keyProtection,
                        matcherProtection, attachmentHint, isSecondFactorOnly, tcDisplay, attestationRootCertificates);

            setAaid(aaid);
        }

        /**
         * build a {@code Builder} with mandatory parameters
         *
         * @param description the description of Authenticator
         * @param authenticatorVersion the Authenticator version
         * @param upv supported UAF protocol version
         * @param assertionScheme the assertion scheme, see {@link AssertionSchemes}
         * @param authenticationAlgorithm the supported authentication algorithm
         * @param publicKeyAlgAndEncoding the supported public key algorithm and encoding
         * @param attestationTypes the supported attestation types
         * @param userVerificationDetails the supported user verification methods
         * @param keyProtection the supported key protection method
         * @param matcherProtection the supported matcher protection method
         * @param attachmentHint the attachment hints
         * @param isSecondFactorOnly the flag indicates the Authenticator is second factor only
         * @param tcDisplay the supported transaction confirmation display modes
         * @param attestationRootCertificates the root certificates in Base64 encoding
         */
        private Builder(String description, short authenticatorVersion, List<Version> upv, String assertionScheme,
                short authenticationAlgorithm, short publicKeyAlgAndEncoding, List<Short> attestationTypes,
                List<VerificationMethodAndCombinations> userVerificationDetails, short keyProtection,
                short matcherProtection, int attachmentHint, boolean isSecondFactorOnly, short tcDisplay,
                List<String> attestationRootCertificates) {
            // Lists are copied into fresh ArrayLists, so later changes to the caller's lists do
            // not reach the built statement. Null lists are left as null.
            this.description = description;
            this.authenticatorVersion = authenticatorVersion;

            if (upv != null) {
                this.upv = new ArrayList<>(upv);
            }

            this.assertionScheme = assertionScheme;
            this.authenticationAlgorithm = authenticationAlgorithm;
            this.publicKeyAlgAndEncoding = publicKeyAlgAndEncoding;

            if (attestationTypes != null) {
                this.attestationTypes = new ArrayList<>(attestationTypes);
            }

            // Each combination is unwrapped to a copy of its descriptor list. Null entries are
            // kept as null, so validate reports them at build() instead of this loop failing.
            if (userVerificationDetails != null) {
                List<List<VerificationMethodDescriptor>> listList = new ArrayList<>();

                for (VerificationMethodAndCombinations details : userVerificationDetails) {
                    if (details != null) {
                        List<VerificationMethodDescriptor> descriptorList =
                                new ArrayList<>(details.getVerificationMethodDescriptorList());

                        listList.add(descriptorList);
                    } else {
                        listList.add(null);
                    }
                }

                this.userVerificationDetails = listList;
            }

            this.keyProtection = keyProtection;
            this.matcherProtection = matcherProtection;
            this.attachmentHint = attachmentHint;
            this.isSecondFactorOnly = isSecondFactorOnly;
            this.tcDisplay = tcDisplay;

            if (attestationRootCertificates != null) {
                this.attestationRootCertificates = new ArrayList<>(attestationRootCertificates);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public MetadataStatement build() {
            // Each call constructs a new statement from the builder's current values and validates
            // it. If any check fails, it throws IllegalStateException and returns nothing.
            MetadataStatement metadataStatement = new MetadataStatement(this);

            metadataStatement.validate();

            return metadataStatement;
        }

        /**
         * build a {@code Builder} with optional parameter
         *
         * @param aaguid required for FIDO2 Authenticator
         * @return a {@code Builder}
         */
        public Builder setAaguid(String aaguid) {
            this.aaguid = aaguid;
            return this;
        }

        /**
         * build a {@code Builder} with optional parameter
         *
         * @param aaid required for FIDO UAF 1.x
         * @return a {@code Builder}
         */
        public Builder setAaid(String aaid) {
            this.aaid = aaid;
            return this;
        }

        /**
         * build a {@code Builder} with optional parameter
         *
         * @param attestationCertificateKeyIdentifiers required for FIDO U2F Authenticator
         * @return a {@code Builder}
         */
        public Builder setAttestationCertificateKeyIdentifiers(List<String> attestationCertificateKeyIdentifiers) {
            // Stored as given, without a copy, unlike the mandatory lists and the PNG
            // characteristics.
            this.attestationCertificateKeyIdentifiers = attestationCertificateKeyIdentifiers;
            return this;
        }

        /**
         * build a {@code Builder} with optional parameter
         *
         * @param authenticationAlgorithms the supported authentication algorithms
         * @return a {@code Builder}
         */
        public Builder setAuthenticationAlgorithms(List<Short> authenticationAlgorithms) {
            // Stored as given. validate never inspects this list.
            this.authenticationAlgorithms = authenticationAlgorithms;
            return this;
        }

        /**
         * build a {@code Builder } with optional parameter
         *
         * @param cryptoStrength the crypto strength in bits
         * @return a {@code Builder}
         */
        public Builder setCryptoStrength(Short cryptoStrength) {
            this.cryptoStrength = cryptoStrength;
            return this;
        }

        /**
         * build a {@code Builder} with optional parameter
         *
         * @param ecdaaTrustAnchors the ECDAA trust anchors
         * @return a {@code Builder}
         */
        public Builder setEcdaaTrustAnchor(List<EcdaaTrustAnchor> ecdaaTrustAnchors) {
            // Stored as given, and left unchecked by validate.
            this.ecdaaTrustAnchors = ecdaaTrustAnchors;
            return this;
        }

        /**
         * build a {@code Builder} with optional parameter
         *
         * @param supportedExtensions the supported extensions
         * @return a {@code Builder}
         */
        public Builder setExtensionDescriptor(List<ExtensionDescriptor> supportedExtensions) {
            // Stored as given, and left unchecked by validate.
            this.supportedExtensions = supportedExtensions;
            return this;
        }

        /**
         * build a {@code Builder} with optional parameter
         *
         * @param icon the icon of Authenticator
         * @return a {@code Builder}
         */
        public Builder setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        /**
         * build a {@code Builder} with optional parameter
         *
         * @param isFreshUserVerificationRequired the flag indicates fresh user verification is required
         * @return a {@code Builder}
         */
        public Builder setIsFreshUserVerificationRequired(Boolean isFreshUserVerificationRequired) {
            this.isFreshUserVerificationRequired = isFreshUserVerificationRequired;
            return this;
        }

        /**
         * build a {@code Builder} with optional parameter
         *
         * @param isKeyRestricted the restricted key flag of Authenticator
         * @return a {@code Builder}
         */
        public Builder setIsKeyRestricted(Boolean isKeyRestricted) {
            this.isKeyRestricted = isKeyRestricted;
            return this;
        }

        /**
         * build a {@code Builder} with optional parameter
         *
         * @param legalHeader the legal header of Metadata
         * @return a {@code Builder}
         */
        public Builder setLegalHeader(String legalHeader) {
            this.legalHeader = legalHeader;
            return this;
        }

        /**
         * build a {@code Builder} with optional parameter
         *
         * @param operatingEnv the operating environment of Authenticator
         * @return a {@code Builder}
         */
        public Builder setOperatingEnv(String operatingEnv) {
            this.operatingEnv = operatingEnv;
            return this;
        }

        /**
         * build a {@code Builder} with optional parameter
         *
         * @param protocolFamily an Enum in which Authenticator protocol is registered
         * @return a {@code Builder}
         */
        public Builder setProtocolFamily(ProtocolFamilies protocolFamily) {
            // Selects which identifier validate requires. Passing null reverts to the uaf default
            // through getProtocolFamily.
            this.protocolFamily = protocolFamily;
            return this;
        }

        /**
         * build a {@code Builder} with optional parameter
         *
         * @param publicKeyAlgAndEncodings the supported public key algorithms and encodings
         * @return a {@code Builder}
         */
        public Builder setPublicKeyAlgAndEncodings(List<Short> publicKeyAlgAndEncodings) {
            this.publicKeyAlgAndEncodings = publicKeyAlgAndEncodings;
            return this;
        }

        /**
         * build a {@code Builder} with optional parameter
         *
         * @param tcDisplayContentType the PNG content type of transaction confirmation display
         * @return a {@code Builder}
         */
        public Builder setTcDisplayContentType(String tcDisplayContentType) {
            this.tcDisplayContentType = tcDisplayContentType;
            return this;
        }

        /**
         * build a {@code Builder} with optional parameter
         *
         * @param characteristicList the PNGs characteristic list of transaction confirmation display
         * @return a {@code Builder}
         */
        public Builder setTcDisplayPngCharacteristicList(
                List<DisplayPngCharacteristicsDescriptor> characteristicList) {
            // Copies the list. A null argument is ignored, so any list set earlier stays in place.
            if (characteristicList != null) {
                tcDisplayPNGCharacteristics = new ArrayList<>(characteristicList);
            }

            return this;
        }
    }
}
