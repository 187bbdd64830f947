/*
 * Adapts the activity's policy matcher to a Guava Predicate, so an AuthenticatorInfo passes when
 * it matches the stored MatchCriteria.
 */
package uaf.asm.client;

import com.google.common.base.Predicate;
import com.zennelor.nexsign.client.uaf.client.sdk.SDKActivity;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.protocol.MatchCriteria;

public final class ActivityMatchPredicate implements Predicate {
    public final SDKActivity activity;
    public final MatchCriteria criteria;

    public ActivityMatchPredicate(SDKActivity activity, MatchCriteria criteria) {
        this.activity = activity;
        this.criteria = criteria;
    }

    @Override
    public final boolean apply(Object o) {
        // Any input that is not an AuthenticatorInfo fails here with a ClassCastException.
        AuthenticatorInfo info = (AuthenticatorInfo) o;
        return activity.policyMatcher.match(info, criteria);
    }


}
