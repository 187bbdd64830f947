/*
 * Holds one set of authenticator filter criteria: lists of identifiers, scalar codes checked
 * against registry classes, and optional extensions. Instances come either from JSON through
 * fromJson or from the Builder, and both paths run validate before returning, so callers only
 * receive objects that passed every check. Every field is optional: null means the criterion is
 * absent, while a list that is present must be non-empty and hold no nulls. Getters hand out
 * immutable copies of the lists, and toString renders the scalar codes through each registry's
 * stringValueOf.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.common.registry.AssertionSchemes;
import com.zennelor.nexsign.spec.common.registry.AttachmentHint;
import com.zennelor.nexsign.spec.common.registry.AuthenticationAlgorithm;
import com.zennelor.nexsign.spec.common.registry.KeyProtection;
import com.zennelor.nexsign.spec.common.registry.MatcherProtection;
import com.zennelor.nexsign.spec.common.registry.TcDisplay;
import com.zennelor.nexsign.spec.common.registry.UserVerification;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.registry.TagType;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class MatchCriteria implements Message {
    /**
     * All thirteen fields are nullable, and null is how an unused criterion is represented;
     * validate checks a field only when it is non-null.
     */
    private final List<String> aaid;
    private final List<String> vendorID;
    private final List<String> keyIDs;
    private final Integer userVerification;
    private final Short keyProtection;
    private final Short matcherProtection;
    private final Integer attachmentHint;
    private final Short tcDisplay;
    private final List<Short> authenticationAlgorithms;
    private final List<String> assertionSchemes;
    private final List<Short> attestationTypes;
    private final Short authenticatorVersion;
    private final List<Extension> exts;

    /**
     * Parses and validates in one step, so a caller sees IllegalArgumentException for unparseable
     * input and IllegalStateException for well-formed JSON whose values break a rule in validate.
     */
    public static MatchCriteria fromJson(String json) {
        MatchCriteria matchCriteria;

        try {
            matchCriteria = GsonHelper.fromJson(json, MatchCriteria.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException
            | JsonIOException e) {
            // Parser failures, including the unchecked NullPointerException and
            // ClassCastException, are folded into one exception type so callers need only a single
            // catch for bad input.
            throw new IllegalArgumentException(e);
        }

        // The parser can return null without throwing, and validate cannot be called on null, so
        // this check has to come before it.
        checkArgument(matchCriteria != null, "gson.fromJson() return NULL");

        matchCriteria.validate();

        return matchCriteria;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Takes the builder's lists without copying them; the builder's list setters always install a
     * fresh ArrayList rather than mutating the one they hold, so later setter calls on the same
     * builder leave an already built instance unchanged.
     */
    private MatchCriteria(Builder builder) {
        this.aaid = builder.aaid;
        this.vendorID = builder.vendorID;
        this.keyIDs = builder.keyIDs;
        this.userVerification = builder.userVerification;
        this.keyProtection = builder.keyProtection;
        this.matcherProtection = builder.matcherProtection;
        this.attachmentHint = builder.attachmentHint;
        this.tcDisplay = builder.tcDisplay;
        this.authenticationAlgorithms = builder.authenticationAlgorithms;
        this.assertionSchemes = builder.assertionSchemes;
        this.attestationTypes = builder.attestationTypes;
        this.authenticatorVersion = builder.authenticatorVersion;
        this.exts = builder.exts;
    }

    /**
     * The copy keeps callers from changing the stored list, and a null field stays null so
     * "criterion absent" remains distinguishable from a list.
     */
    public List<String> getAaidList() {
        return aaid == null ? null : ImmutableList.copyOf(aaid);
    }

    public List<String> getAssertionSchemeList() {
        return assertionSchemes == null ? null : ImmutableList.copyOf(assertionSchemes);
    }

    public Integer getAttachmentHint() {
        return attachmentHint;
    }

    public List<Short> getAttestationTypeList() {
        return attestationTypes == null ? null : ImmutableList.copyOf(attestationTypes);
    }

    public List<Short> getAuthenticationAlgorithmList() {
        return authenticationAlgorithms == null ? null
            : ImmutableList.copyOf(authenticationAlgorithms);
    }

    public Short getAuthenticatorVersion() {
        return authenticatorVersion;
    }

    public List<Extension> getExtensionList() {
        return exts == null ? null : ImmutableList.copyOf(exts);
    }

    public List<String> getKeyIdList() {
        return keyIDs == null ? null : ImmutableList.copyOf(keyIDs);
    }

    public Short getKeyProtection() {
        return keyProtection;
    }

    public Short getMatcherProtection() {
        return matcherProtection;
    }

    public Short getTcDisplay() {
        return tcDisplay;
    }

    public Integer getUserVerification() {
        return userVerification;
    }

    public List<String> getVendorIdList() {
        return vendorID == null ? null : ImmutableList.copyOf(vendorID);
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "MatchCriteria"
            + "{"
            + "aaid=" + aaid
            + ", vendorID=" + vendorID
            + ", keyIDs=" + keyIDs
            + ", userVerification=" + UserVerification.stringValueOf(userVerification)
            + ", keyProtection=" + KeyProtection.stringValueOf(keyProtection)
            + ", matcherProtection=" + MatcherProtection.stringValueOf(matcherProtection)
            + ", attachmentHint=" + AttachmentHint.stringValueOf(attachmentHint)
            + ", tcDisplay=" + TcDisplay.stringValueOf(tcDisplay)
            + ", authenticationAlgorithms=" + authenticationAlgorithms
            + ", assertionSchemes=" + assertionSchemes
            + ", attestationTypes=" + attestationTypes
            + ", authenticatorVersion=" + authenticatorVersion
            + ", exts=" + exts
            + "}";
    }

    @Override
    public void validate() {
        if (aaid != null) {
            checkState(!aaid.isEmpty(), "aaid is EMPTY");

            for (String item : aaid) {
                checkState(item != null, "aaid has NULL");
                // Each entry must be non-null before the format check runs, since the format check
                // is handed the string itself.
                checkState(TypeValidator.isValidAaid(item), "AAID list has INVALID aaid format");
            }
        }

        if (vendorID != null) {
            checkState(!vendorID.isEmpty(), "vendorID is EMPTY");

            for (String item : vendorID) {
                checkState(item != null, "vendorID has NULL");
                // A vendor ID must be exactly four hex digits in either case: "0A1f" passes, while
                // "0A1" or "0A1F2" fail.
                checkState(item.matches("\\p{XDigit}{4}"), "VendorID list has INVALID VendorID"
                    + " format");
            }
        }

        if (keyIDs != null) {
            checkState(!keyIDs.isEmpty(), "keyIDs is EMPTY");

            for (String item : keyIDs) {
                checkState(item != null, "keyIDs has NULL");

                // The key ID check can itself throw IllegalArgumentException; the catch below
                // turns that into IllegalStateException so validate only ever reports failures as
                // IllegalStateException.
                try {
                    checkState(TypeValidator.isValidKeyId(item), "Length of decoded keyIDs has"
                        + " invalid KeyID(min:32, max:2048)");
                } catch (IllegalArgumentException e) {
                    throw new IllegalStateException("keyIDs has NOT encoded as base64url");
                }
            }
        }

        if (userVerification != null) {
            // Each scalar code must be a member of its registry class; for example an
            // attachmentHint that the registry does not contain is rejected even when the field is
            // present.
            checkState(UserVerification.contains(userVerification),
                "userVerification is invalid value(cur:%s)", userVerification);
        }

        if (keyProtection != null) {
            checkState(KeyProtection.contains(keyProtection),
                "keyProtection is invalid value(cur:%s)", keyProtection);
        }

        if (matcherProtection != null) {
            checkState(MatcherProtection.contains(matcherProtection),
                "matcherProtection is invalid value(cur:%s)", matcherProtection);
        }

        if (attachmentHint != null) {
            checkState(AttachmentHint.contains(attachmentHint),
                "attachmentHint is invalid value(cur:%s)", attachmentHint);
        }

        if (tcDisplay != null) {
            checkState(TcDisplay.contains(tcDisplay), "tcDisplay is invalid value(cur:%s)",
                tcDisplay);
        }

        if (authenticationAlgorithms != null) {
            checkState(!authenticationAlgorithms.isEmpty(), "authenticationAlgorithms"
                + " is EMPTY");

            for (Short item : authenticationAlgorithms) {
                checkState(item != null, "authenticationAlgorithms has NULL");
                // Every algorithm entry is checked individually, so one unknown value anywhere in
                // the list fails the whole criteria object.
                checkState(AuthenticationAlgorithm.contains(item), "authenticationAlgorithms"
                    + " has INVALID value");
            }
        }

        if (assertionSchemes != null) {
            checkState(!assertionSchemes.isEmpty(), "assertionSchemes is EMPTY");

            for (String item : assertionSchemes) {
                checkState(item != null, "assertionSchemes has NULL");
                checkState(AssertionSchemes.contains(item), "assertionSchemes has INVALID"
                    + " value");
            }
        }

        if (attestationTypes != null) {
            checkState(!attestationTypes.isEmpty(), "attestationTypes is EMPTY");

            for (Short item : attestationTypes) {
                checkState(item != null, "attestationTypes has NULL");
                // Attestation types are checked against the tag registry rather than a dedicated
                // attestation registry class.
                checkState(TagType.containAttestationType(item), "attestationTypes has INVALID"
                    + " value");
            }
        }

        if (authenticatorVersion != null) {
            // The version is range-checked through the unsigned-short validator rather than a
            // registry, since it is a number and not a code.
            checkState(TypeValidator.isUnsignedShort(authenticatorVersion),
                "authenticatorVersion is invalid value(cur:%s)", authenticatorVersion);
        }

        if (exts != null) {
            checkState(!exts.isEmpty(), "exts is EMPTY");

            for (Extension item : exts) {
                checkState(item != null, "exts has NULL");
                // Each extension runs its own validate, so a failure inside a nested extension
                // surfaces from this method as well.
                item.validate();
            }
        }
    }

    /**
     * Collects optional criteria; nothing is checked until build, so an invalid combination fails
     * only at that point.
     */
    public static final class Builder implements Message.Builder {
        private List<String> aaid;
        private List<String> vendorID;
        private List<String> keyIDs;
        private Integer userVerification;
        private Short keyProtection;
        private Short matcherProtection;
        private Integer attachmentHint;
        private Short tcDisplay;
        private List<Short> authenticationAlgorithms;
        private List<String> assertionSchemes;
        private List<Short> attestationTypes;
        private Short authenticatorVersion;
        private List<Extension> exts;

        @Override
        public MatchCriteria build() {
            MatchCriteria matchCriteria = new MatchCriteria(this);

            matchCriteria.validate();

            return matchCriteria;
        }

        /**
         * A null argument is ignored and leaves any earlier list in place; the list is copied, so
         * later changes to the caller's list do not reach the built object.
         */
        public Builder setAaidList(List<String> aaid) {
            if (aaid != null) {
                this.aaid = new ArrayList<>(aaid);
            }

            return this;
        }

        public Builder setAssertionSchemeList(List<String> assertionSchemes) {
            if (assertionSchemes != null) {
                this.assertionSchemes = new ArrayList<>(assertionSchemes);
            }

            return this;
        }

        /**
         * Unlike the list setters, scalar setters assign null as given, so passing null clears an
         * earlier value.
         */
        public Builder setAttachmentHint(Integer attachmentHint) {
            this.attachmentHint = attachmentHint;

            return this;
        }

        public Builder setAttestationTypeList(List<Short> attestationTypes) {
            if (attestationTypes != null) {
                this.attestationTypes = new ArrayList<>(attestationTypes);
            }

            return this;
        }

        public Builder setAuthenticationAlgorithmList(List<Short> authenticationAlgorithms) {
            if (authenticationAlgorithms != null) {
                this.authenticationAlgorithms = new ArrayList<>(authenticationAlgorithms);
            }

            return this;
        }

        public Builder setAuthenticatorVersion(Short authenticatorVersion) {
            this.authenticatorVersion = authenticatorVersion;

            return this;
        }

        public Builder setExtensionList(List<Extension> exts) {
            if (exts != null) {
                this.exts = new ArrayList<>(exts);
            }

            return this;
        }

        public Builder setKeyIDList(List<String> keyIDs) {
            if (keyIDs != null) {
                this.keyIDs = new ArrayList<>(keyIDs);
            }

            return this;
        }

        public Builder setKeyProtection(Short keyProtection) {
            this.keyProtection = keyProtection;

            return this;
        }

        public Builder setMatcherProtection(Short matcherProtection) {
            this.matcherProtection = matcherProtection;

            return this;
        }

        public Builder setTcDisplay(Short tcDisplay) {
            this.tcDisplay = tcDisplay;

            return this;
        }

        public Builder setUserVerification(Integer userVerification) {
            this.userVerification = userVerification;

            return this;
        }

        public Builder setVendorIdList(List<String> vendorID) {
            if (vendorID != null) {
                this.vendorID = new ArrayList<>(vendorID);
            }

            return this;
        }
    }
}
