package uaf.asm.client;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.common.Transaction;
import com.zennelor.nexsign.spec.uaf.protocol.MatchCriteria;
import com.zennelor.nexsign.spec.uaf.protocol.Policy;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects, from a caller-supplied candidate list, the authenticators a UAF policy allows. Matching
 * state such as the chosen attestation type and converted transactions is read back from the
 * shared matcher.
 */
public final class AuthenticatorFilter {
    private static final String TAG = "u0";

    public final AuthenticatorMatcher matcher;
    public final List<Transaction> transactions;


    public AuthenticatorFilter(String appId, List<Transaction> transactions, AsmMessenger messenger) {
        // The null check runs before the matcher is built, so a missing appId fails here rather
        // than later during matching.
        appId = Preconditions.checkNotNull(appId, "appId is NULL");
        this.matcher = new AuthenticatorMatcher(appId, messenger);
        this.transactions = transactions;
    }

    /**
     * This method returns list of MatchedAuthenticators which:
     * (1) are allowed by the server (does not exist in Policy.disallowed list)
     * (2) match every criteria of a SINGLE accepted group
     *
     * @param candidates ImmutableList<AuthenticatorInfo>
     * @param policy     Policy
     * @return ArrayList<MatchedAuthenticators>
     */
    public final ArrayList<MatchedAuthenticators> getAvailableAuthenticators(ImmutableList<AuthenticatorInfo> candidates,
            Policy policy) {
        Log.v(TAG, "getAvailableAuthenticators(" + candidates + ", " + policy + ")");

        // Disallowed entries are removed once up front, so every accepted group below is matched
        // only against allowed candidates.
        List<AuthenticatorInfo> remainingCandidates = Preconditions.checkNotNull(candidates, "candidates is NULL");
        policy = Preconditions.checkNotNull(policy, "policy is NULL");
        if (policy.getDisallowedList() != null) {
            remainingCandidates = removeDisallowedAuthenticators(remainingCandidates, policy.getDisallowedList());
        }

        List<List<MatchCriteria>> acceptedList = policy.getAcceptedGroups();

        Log.v(TAG, "matchAcceptedAuthenticators(" + remainingCandidates + ", "
                + acceptedList + ") is called");
        ArrayList<MatchedAuthenticators> returnList = new ArrayList<>();
        for (List<MatchCriteria> listElement : acceptedList) {
            // An empty group is skipped rather than kept, although every one of its zero criteria
            // would trivially count as matched.
            if (listElement.isEmpty()) {
                Log.v(TAG, "listElement is empty");
                continue;
            }
            // The group size is recorded before matching; the group is kept only if the map ends
            // up with one entry per criterion.
            int groupSize = listElement.size();
            MatchedAuthenticators matchedAuthenticators = new MatchedAuthenticators();
            for (MatchCriteria criteria : listElement) {
                // Only the first candidate satisfying the criterion is taken. The predicate is
                // expected to leave the matcher's attestation type and transactions for that
                // candidate, which are read immediately after.
                AuthenticatorInfo matchInfo = Iterables.find(remainingCandidates, new CriteriaMatchPredicate(this, criteria), null);
                if (matchInfo != null) {
                    MatchedAuthenticators.ResponseInfo responseInfo;
                    {
                        Short attestationType = matcher.matchedAttestationType;
                        ArrayList<Transaction> convertedTx = matcher.matchedTransactions;
                        // An empty converted transaction list is stored as null, so "no
                        // transactions" has a single representation downstream.
                        if (convertedTx != null && convertedTx.isEmpty()) {
                            convertedTx = null;
                        }

                        responseInfo = new MatchedAuthenticators.ResponseInfo();
                        responseInfo.attestationType = attestationType;
                        responseInfo.transactions = convertedTx;
                        if (criteria != null) {
                            responseInfo.keyIds = criteria.getKeyIdList();
                        }
                    }

                    // The map is keyed by AuthenticatorInfo. If two criteria find the same
                    // authenticator, the second put replaces the first, the size falls short of
                    // the group size, and the group is dropped.
                    matchedAuthenticators.authenticators.put(matchInfo, responseInfo);

                } else {
                    Log.v(TAG, "No matched authenticator with " + criteria);
                    // The first criterion with no match ends the group, since a partial group can
                    // never be accepted.
                    break;
                }
            }

            // Only groups of which every criteria found an authenticator are kept.
            int result = matchedAuthenticators.authenticators.size();
            if (result == groupSize) {
                returnList.add(matchedAuthenticators);
            }
        }
        return returnList;
    }


    /**
     * This method returns ArrayList of AuthenticatorInfo which:
     * (1) are allowed by the server (does not exist in Policy.disallowed list)
     *
     * @param candidates List<AuthenticatorInfo>
     * @param disallowed List<MatchCriteria>
     * @return ArrayList<AuthenticatorInfo>
     */
    public final ArrayList<AuthenticatorInfo> removeDisallowedAuthenticators(List<AuthenticatorInfo> candidates,
            List<MatchCriteria> disallowed) {
        Log.v(TAG, "removeDisallowedAuthenticators(" + candidates + ", "
                + disallowed + ") is called");

        candidates = Preconditions.checkNotNull(candidates, "candidates is NULL");
        disallowed = Preconditions.checkNotNull(disallowed, "disallowed is NULL");

        // Filtering works on a copy, so the caller's list, which may be immutable, is never
        // modified.
        ArrayList<AuthenticatorInfo> results = new ArrayList<>(candidates);
        for (MatchCriteria rejected : disallowed) {
            // Each disallowed criterion is applied in turn. A candidate removed by an earlier
            // criterion is not tested again.
            Iterables.removeIf(results, new RemovalLoggingPredicate(this, rejected));
        }
        return results;
    }
}
