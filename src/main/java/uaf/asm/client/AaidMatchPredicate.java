/*
 * Holds one AAID and accepts an AuthenticatorInfo only when it is non-null and its AAID is exactly
 * equal to that value; a null info always gives false.
 */
package uaf.asm.client;

import com.google.common.base.Predicate;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;

public final class AaidMatchPredicate implements Predicate {

    public final String aaid;

    public AaidMatchPredicate(String aaid) {
        this.aaid = aaid;
    }

    @Override
    public final boolean apply(Object obj) {
        AuthenticatorInfo authenticatorInfo = (AuthenticatorInfo) obj;
        return authenticatorInfo == null ? false : authenticatorInfo.getAaid().equals(this.aaid);
    }
}
