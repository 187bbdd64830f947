/*
 * Decides whether one authenticator meets a set of match criteria, and which of a list of
 * transactions its secure display can show. match checks that the criteria have a valid shape and
 * then takes one of two paths. With an AAID list it checks the AAID, key IDs, attachment hint and
 * extensions. Without one it checks the vendor ID, key IDs and a chain of capability fields before
 * the extensions. Key IDs come from the registry singleton, looked up by origin and AAID. match
 * saves the authenticator and criteria in fields that checkExtensions later reads, while
 * matchTransaction fills matchedTransactions on its own.
 */
package uaf.asm.client;

import com.google.common.collect.Iterables;
import com.zennelor.nexsign.client.uaf.authenticator.tag.AuthenticatorTagType;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.common.Transaction;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;
import com.zennelor.nexsign.spec.uaf.protocol.MatchCriteria;
import com.zennelor.nexsign.spec.uaf.util.AuthenticatorValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of one match: the criteria and authenticator last passed to match, the
 * attestation type picked and the transactions kept by matchTransaction, so one instance should
 * serve one match at a time.
 */
public final class AuthenticatorMatcher {

    /**
     * Stays at this initial value unless match finds a shared attestation type; a run with no
     * attestation type criteria leaves any earlier value in place.
     */
    public Short matchedAttestationType = AuthenticatorTagType.TAG_ATTESTATION_BASIC_FULL;
    /**
     * Null until the first matchTransaction call that passes the content-type check. Each later
     * call that passes replaces it with a new list, and a call with an empty content type leaves
     * the old list in place.
     */
    public ArrayList matchedTransactions;
    /**
     * Both are written at the start of match, before any check runs, so they hold the last
     * arguments even when match returns false; checkExtensions reads them.
     */
    public AuthenticatorInfo authenticatorInfo;
    public MatchCriteria matchCriteria;
    /**
     * Both are passed, together with the authenticator's AAID, to AuthenticatorRegistry's
     * getKeyIds whenever the criteria list key IDs.
     */
    public final String origin;
    public final AsmMessenger keyIdStore;

    /**
     * Lets callers treat a missing list and an empty one the same way.
     */
    public static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public AuthenticatorMatcher(String origin, AsmMessenger keyIdStore) {
        this.origin = origin;
        this.keyIdStore = keyIdStore;
    }

    /**
     * Reads the fields set by match, so it must only run after match has stored the criteria and
     * authenticator.
     */
    public final boolean checkExtensions() {
        final String tag = "w0";

        // When no extensions are requested there is nothing to check, so the call passes.
        final List<Extension> extensions = matchCriteria.getExtensionList();
        if (isNullOrEmpty(extensions)) {
            return true;
        }

        String errorString;
        final List<String> supportedExtensionIds = authenticatorInfo.getSupportedExtensionIdList();
        // An empty supported list fails only when a requested extension has failIfUnknown
        // true.
        if (!isNullOrEmpty(supportedExtensionIds)) {
            errorString = null;
            // Extensions with failIfUnknown false are skipped. The first required extension
            // missing from the supported IDs stops the loop and fails the check. Example:
            // requested [a (required), b (optional)] against supported [b] fails on a, while
            // supported [a] passes.
            for (final Extension e : extensions) {
                if (!e.getFailIfUnknown()) {
                    Log.d(tag, "getFailIfUnknown is false");
                } else if (!supportedExtensionIds.contains(e.getId())) {
                    errorString = "authenticator does not contain " + e.getId();
                    break;
                }
            }
            if (errorString == null) {
                return true;
            }
        } else {
            errorString = null;
            // With no supported IDs, any required extension fails, but a request made up only of
            // optional extensions still passes.
            for (final Extension e : extensions) {
                if (e.getFailIfUnknown()) {
                    errorString = "authenticator extensionIdList is null or empty";
                    break;
                }
            }
            if (errorString == null) {
                return true;
            }
        }
        // Both failure branches reach this point only with a non-null message, which is logged
        // before returning false.
        Log.d(tag, errorString);
        return false;
    }

    /**
     * Returns true only when the authenticator passes every check that applies. A false result can
     * come from invalid criteria as well as from a mismatch, and the log is the only way to tell
     * them apart. The two input fields are overwritten first, and matchedAttestationType may
     * change along the way.
     */
    public final boolean match(AuthenticatorInfo authenticatorInfo,
                                 MatchCriteria matchCriteria) {
        final String tag = "w0";
        Log.v(tag, "Enter match(" + authenticatorInfo + ", " + matchCriteria + ")");

        // Saved before validation so that checkExtensions, which either path may call later, reads
        // these same objects.
        this.authenticatorInfo = authenticatorInfo;
        this.matchCriteria = matchCriteria;
        final List<String> criteriaAaids = matchCriteria.getAaidList();

        // Picks the path: a non-empty AAID list switches to the AAID-only checks below.
        final boolean hasAaid = criteriaAaids != null && !criteriaAaids.isEmpty();
        boolean matchCriteriaValid = true;
        // Besides the shared validator, each path rejects criteria that carry fields belonging to
        // the other path.
        if (!AuthenticatorValidator.isValidMatchCriteria(this.matchCriteria)) {
            Log.w(tag, "mMatchCriteria(" + this.matchCriteria + ") is invalid.");
            matchCriteriaValid = false;
        } else if (!hasAaid) {
            // Without AAIDs, keyIdList must be null and both the algorithm and assertion scheme
            // lists must be present. A null keyIdList passes here, but an empty one fails.
            if (this.matchCriteria.getKeyIdList() != null
                    || this.matchCriteria.getAuthenticationAlgorithmList() == null
                    || this.matchCriteria.getAssertionSchemeList() == null) {
                matchCriteriaValid = false;
            }
        } else {
            // With AAIDs, every capability field must be null, so only key IDs, the attachment
            // hint and extensions can still narrow the match.
            if (this.matchCriteria.getVendorIdList() != null
                    || this.matchCriteria.getUserVerification() != null
                    || this.matchCriteria.getKeyProtection() != null
                    || this.matchCriteria.getMatcherProtection() != null
                    || this.matchCriteria.getTcDisplay() != null
                    || this.matchCriteria.getAttestationTypeList() != null
                    || this.matchCriteria.getAuthenticationAlgorithmList() != null
                    || this.matchCriteria.getAssertionSchemeList() != null) {
                matchCriteriaValid = false;
            }
        }

        boolean result = false;
        if (!matchCriteriaValid) {
            Log.w(tag, "matchCriteria is invalid");
        } else if (hasAaid) {
            // If the MatchCriteria Dictionary contains aaid
            if (isNullOrEmpty(criteriaAaids) || criteriaAaids.contains(this.authenticatorInfo.getAaid())) {
                // Key IDs are checked only when the criteria list some. The stored IDs for this
                // origin and AAID are fetched, and Iterables.any stops at the first criteria ID
                // that the predicate built from them accepts.
                List keyIdList = this.matchCriteria.getKeyIdList();
                boolean keyIdsMatched = true;
                if (!isNullOrEmpty(keyIdList)) {
                    List<String> list = AuthenticatorRegistry.SingletonHolder.INSTANCE.getKeyIds(origin, authenticatorInfo.getAaid(), keyIdStore);
                    // With no stored key IDs for this authenticator, the key ID criteria cannot be
                    // met, so the authenticator fails.
                    if (isNullOrEmpty(list)) {
                        Log.d(tag, "authenticator KeyIdList is null or empty");
                        keyIdsMatched = false;
                    } else {
                        keyIdsMatched = Iterables.any(keyIdList, new ContainsPredicate(list));
                    }
                }
                if (keyIdsMatched) {
                    Integer hint = this.matchCriteria.getAttachmentHint();
                    boolean attachmentHintPassed = true;

                    // The hint is a bit mask and any shared bit passes. Example: criteria 0x3
                    // against authenticator 0x2 gives 0x2, which passes; against 0x4 it gives 0,
                    // which fails.
                    if (hint != null) {
                        int attachmentHint = this.authenticatorInfo.getAttachmentHint();
                        if ((hint.intValue() & attachmentHint) == 0) attachmentHintPassed = false;
                    }
                    // The && short-circuits, so checkExtensions runs only after the hint has
                    // passed.
                    if (attachmentHintPassed && checkExtensions()) {
                        result = true;
                    }
                }
            }
        } else {
            List<String> vendorIds = this.matchCriteria.getVendorIdList();
            // The vendor ID is the first four characters of the AAID, so an AAID shorter than four
            // characters throws StringIndexOutOfBoundsException here.
            if (isNullOrEmpty(vendorIds) || vendorIds.contains(this.authenticatorInfo.getAaid().substring(0, 4))) {
                // Same key ID lookup and any-shared-ID rule as in the AAID path.
                List keyIdList = this.matchCriteria.getKeyIdList();
                boolean keyIdsMatched = true;
                if (!isNullOrEmpty(keyIdList)) {
                    List<String> list = AuthenticatorRegistry.SingletonHolder.INSTANCE.getKeyIds(origin, authenticatorInfo.getAaid(), keyIdStore);
                    if (isNullOrEmpty(list)) {
                        Log.d(tag, "authenticator KeyIdList is null or empty");
                        keyIdsMatched = false;
                    } else {
                        keyIdsMatched = Iterables.any(keyIdList, new ContainsPredicate(list));
                    }
                }
                if (keyIdsMatched) {
                    Integer userVerification = this.matchCriteria.getUserVerification();
                    boolean userVerificationPassed = true;

                    if (userVerification != null) {
                        Integer userVerification2 = this.authenticatorInfo.getUserVerification();
                        // Equal values pass at once. Otherwise the flag rule below applies and, if
                        // it does not reject, the two masks must share a bit. Example: criteria
                        // 0x2 against 0x6 share 0x2 and pass, while 0x2 against 0x4 fail.
                        if (!userVerification2.equals(userVerification)) {
                            // When either side carries flag 0x400 only an exact match passes
                            if ((userVerification2.intValue() & 0x400) != 0 || (userVerification.intValue() & 0x400) != 0 || (userVerification.intValue() & userVerification2.intValue()) == 0) {
                                userVerificationPassed = false;
                            }
                        }
                    }

                    if (userVerificationPassed) {
                        Short keyProtection = this.matchCriteria.getKeyProtection();
                        boolean keyProtectionPassed = true;

                        // Key protection, matcher protection and tcDisplay all use the same
                        // shared-bit test, and a null criterion skips it. Example: criteria 0x1
                        // against authenticator 0x3 passes.
                        if (keyProtection != null) {
                            short keyProtection2 = this.authenticatorInfo.getKeyProtection();
                            keyProtectionPassed = (keyProtection.shortValue() & keyProtection2) != 0;
                        }

                        if (keyProtectionPassed) {
                            Short matcherProtection = this.matchCriteria.getMatcherProtection();
                            boolean matcherProtectionPassed = true;

                            if (matcherProtection != null) {
                                short matcherProtection2 = this.authenticatorInfo.getMatcherProtection();
                                matcherProtectionPassed = (matcherProtection.shortValue() & matcherProtection2) != 0;
                            }

                            if (matcherProtectionPassed) {
                                Integer hint = this.matchCriteria.getAttachmentHint();
                                boolean attachmentHintPassed = true;

                                // Same hint test as in the AAID path; in this path a null hint
                                // also passes.
                                if (hint != null) {
                                    int attachmentHint = this.authenticatorInfo.getAttachmentHint();
                                    if ((hint.intValue() & attachmentHint) == 0) attachmentHintPassed = false;
                                }
                                if (attachmentHintPassed) {
                                    Short tcDisplay = this.matchCriteria.getTcDisplay();
                                    boolean tcDisplayPassed = true;

                                    // An authenticator tcDisplay of 0 fails any non-null tcDisplay
                                    // criterion, because no bit can be shared.
                                    if (tcDisplay != null) {
                                        short tcDisplay2 = this.authenticatorInfo.getTcDisplay();
                                        tcDisplayPassed = (tcDisplay.shortValue() & tcDisplay2) != 0;
                                    }
                                    if (tcDisplayPassed) {
                                        List<Short> algorithms = this.matchCriteria.getAuthenticationAlgorithmList();
                                        boolean algorithmPassed = true;

                                        if (!isNullOrEmpty(algorithms)) {
                                            // The authenticator holds a single algorithm, which is
                                            // boxed to Short so that it equals the list's Short
                                            // elements.
                                            algorithmPassed = algorithms.contains(Short.valueOf(this.authenticatorInfo.getAuthenticationAlgorithm()));
                                        }
                                        if (algorithmPassed) {
                                            List<String> assertionSchemes = this.matchCriteria.getAssertionSchemeList();
                                            boolean assertionSchemePassed = true;

                                            // The authenticator's single assertion scheme must
                                            // appear in the list whenever the list is non-empty.
                                            if (!isNullOrEmpty(assertionSchemes)) {
                                                assertionSchemePassed = assertionSchemes.contains(this.authenticatorInfo.getAssertionScheme());
                                            }
                                            if (assertionSchemePassed) {
                                                List<Short> criteriaAttestationTypes = this.matchCriteria.getAttestationTypeList();
                                                boolean attestationTypePassed = true;

                                                // The order of the criteria decides the result: the
                                                // first criteria type that the authenticator also
                                                // lists becomes matchedAttestationType. Example:
                                                // criteria [B, A] against authenticator [A, B]
                                                // records B.
                                                if (!isNullOrEmpty(criteriaAttestationTypes)) {
                                                    attestationTypePassed = false;
                                                    List<Short> attestationTypeList = this.authenticatorInfo.getAttestationTypeList();
                                                    // An authenticator with no attestation types fails
                                                    // any non-empty attestation criteria list.
                                                    if (isNullOrEmpty(attestationTypeList)) {
                                                        Log.d(tag, "authenticator attestationTypes is null or empty");
                                                    } else {
                                                        // Breaking out of the labeled block skips the reset
                                                        // below. Reaching the reset means the loop found no
                                                        // shared type, and matchedAttestationType is left
                                                        // unchanged.
                                                        loop:  {
                                                            for (Short attestationType : criteriaAttestationTypes) {
                                                                if (attestationTypeList.contains(attestationType)) {
                                                                    matchedAttestationType = attestationType;
                                                                    attestationTypePassed = true;
                                                                    break loop;
                                                                }
                                                            }

                                                            attestationTypePassed = false;
                                                        }
                                                    }
                                                }

                                                if (attestationTypePassed) {
                                                    // Extensions are checked only after every field test
                                                    // has passed, so a failed field never produces an
                                                    // extension log entry.
                                                    if (checkExtensions()) {
                                                        result = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        Log.v(tag, "Exit match() return " + (result ? "true" : "false"));
        return result;
    }

    /**
     * Matches the given transactions against the secure display of the authenticator.
     * <p/>
     * A transaction matches when its <code>contentType</code> equals the
     * authenticator's <code>tcDisplayContentType</code>. When that type is
     * "image/png", the transaction must also carry PNG characteristics that
     * equal one of the authenticator's descriptors, or carry none at all.
     * Matching transactions are kept in <code>matchedTransactions</code>.
     *
     * @param authenticatorInfo Authenticator information with the display content type
     *                          and PNG characteristics
     * @param transactions      List of Transaction to verify
     * @return <b> true </b> if at least one transaction matches, <b> false
     * </b>
     * otherwise
     */
    public final boolean matchTransaction(AuthenticatorInfo authenticatorInfo, final List<Transaction> transactions) {
        final String tag = "w0";
        Log.v(tag, "Enter matchTransaction(" + authenticatorInfo + ", " + transactions + ")");

        boolean result = false;
        final String tcDisplayContentType = authenticatorInfo.getTcDisplayContentType();
        // An empty content type returns false before matchedTransactions is replaced, so any
        // earlier list is kept.
        if (tcDisplayContentType.isEmpty()) {
            Log.v(tag, "tcDisplayContentType is EMPTIED");
            return false;
        } else {

            List<DisplayPngCharacteristicsDescriptor> characteristicDescriptor = authenticatorInfo.getTcDisplayPngCharacteristicList();
            // A new list on each call, so transactions from an earlier call never appear in this
            // result; kept transactions stay in input order.
            this.matchedTransactions = new ArrayList();
            for (Transaction transaction : transactions) {
                if (tcDisplayContentType.equals(transaction.getContentType())) {
                    // Other content types match on type alone. For image/png, Iterables.any
                    // returns false on an empty descriptor list, so no PNG transaction is kept
                    // then, even one that carries no characteristics.
                    if (!tcDisplayContentType.equals("image/png") || Iterables.any(characteristicDescriptor, new PngCharacteristicsPredicate(transaction))) {
                        this.matchedTransactions.add(transaction);
                    }
                }
            }
            // True as soon as any transaction was kept; the caller reads which ones from
            // matchedTransactions.
            if (!this.matchedTransactions.isEmpty()) {
                result = true;
            }
        }

        Log.v(tag, "Exit matchTransaction() return " + (result ? "true" : "false"));
        return result;
    }
}
