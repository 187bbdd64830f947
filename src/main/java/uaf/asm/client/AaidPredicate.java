/*
 * Guava predicate that matches authenticator info whose AAID equals the one given at construction;
 * a null input never matches.
 */
package uaf.asm.client;

import com.google.common.base.Predicate;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;

public final class AaidPredicate implements Predicate {
    public final String aaid;

    public AaidPredicate(String aaid) {
        this.aaid = aaid;
    }

    @Override
    public final boolean apply(Object obj) {
        AuthenticatorInfo authenticatorInfo = (AuthenticatorInfo) obj;
        if (authenticatorInfo == null) {
            return false;
        }
        // The stored aaid is the argument to equals, so a null stored aaid simply fails to match.
        return authenticatorInfo.getAaid().equals(aaid);
    }
}
