/*
 * Decides whether one authenticator fits a MatchCriteria for the current session. It must pass the
 * session store's criteria match, and when the session has pending transactions it must also pass
 * the transaction match against that list.
 */
package uaf.asm.client;

import com.google.common.base.Predicate;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.protocol.MatchCriteria;

import java.util.ArrayList;

public final class MatchCriteriaPredicate implements Predicate<AuthenticatorInfo> {

    public final SessionState session;

    public final MatchCriteria criteria;

    public MatchCriteriaPredicate(SessionState sessionState, MatchCriteria matchCriteria) {
        this.session = sessionState;
        this.criteria = matchCriteria;
    }

    @Override
    public final boolean apply(AuthenticatorInfo authenticatorInfo) {
        AuthenticatorMatcher2 authenticatorMatcher2 = this.session.store;
        MatchCriteria matchCriteria = this.criteria;
        ArrayList list = this.session.pending;
        // A null or empty pending list skips the transaction check, so the criteria match alone
        // decides.
        boolean hasTransactions = !AuthenticatorMatcher2.isNullOrEmpty(list);
        if (!authenticatorMatcher2.match(authenticatorInfo, matchCriteria)) {
            Log.v("y0", "Not matched with MatchCriteria.");
            return false;
        } else if (!hasTransactions) {
            return true;
        } else {
            return authenticatorMatcher2.matchTransaction(authenticatorInfo, list);
        }
    }
}
