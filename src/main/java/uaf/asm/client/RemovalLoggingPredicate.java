package uaf.asm.client;

import com.google.common.base.Predicate;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.protocol.MatchCriteria;

/**
 * Predicate that logs every authenticator it is given as removed, whatever the result. The
 * decision itself comes from the filter matcher's match against the criteria.
 */
public final class RemovalLoggingPredicate implements Predicate {

    public final AuthenticatorFilter filter;

    public final MatchCriteria criteria;

    public RemovalLoggingPredicate(AuthenticatorFilter authenticatorFilter, MatchCriteria matchCriteria) {
        this.filter = authenticatorFilter;
        this.criteria = matchCriteria;
    }

    @Override
    public final boolean apply(Object obj) {
        AuthenticatorInfo authenticatorInfo = (AuthenticatorInfo) obj;
        Log.d("u0", authenticatorInfo + " is removed by " + this.criteria);
        return this.filter.matcher.match(authenticatorInfo, this.criteria);
    }
}
