/*
 * A Guava Predicate that accepts an AuthenticatorInfo when the filter's matcher matches it against
 * the stored MatchCriteria. If the filter carries transactions, the authenticator must also match
 * those.
 */
package uaf.asm.client;

import com.google.common.base.Predicate;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.common.Transaction;
import com.zennelor.nexsign.spec.uaf.protocol.MatchCriteria;

import java.util.List;

public final class CriteriaMatchPredicate implements Predicate<AuthenticatorInfo> {
    public final AuthenticatorFilter filter;
    public final MatchCriteria criteria;

    public CriteriaMatchPredicate(AuthenticatorFilter filter, MatchCriteria criteria) {
        this.filter = filter;
        this.criteria = criteria;
    }

    @Override
    public final boolean apply(AuthenticatorInfo info) {
        AuthenticatorMatcher matcher = filter.matcher;
        MatchCriteria criteria = this.criteria;
        List<Transaction> transactions = filter.transactions;
        // With no transactions, a criteria match alone is enough; otherwise matchTransaction
        // decides. For example, criteria matched but transaction rejected gives false.
        boolean needTxMatch = !matcher.isNullOrEmpty(transactions);
        if (matcher.match(info, criteria)) {
            return needTxMatch ? matcher.matchTransaction(info, transactions) : true;
        } else {
            Log.v(TAG, "Not matched with MatchCriteria.");
            return false;
        }
    }

    private static final String TAG = "w0";


}
