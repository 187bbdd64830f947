/*
 * Guava predicate that accepts an authenticator when the discovered ASMs hold no key ids for it
 * under the given app id.
 */
package uaf.asm.client;

import com.google.common.base.Predicate;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;

public final class AuthenticatorMatchPredicate implements Predicate {
    public final CheckPolicyOperation2 registry;
    public final String appId;
    public final AsmMessenger context;

    public AuthenticatorMatchPredicate(CheckPolicyOperation2 checkPolicyOperation, String appId, AsmMessenger messenger) {
        registry = checkPolicyOperation;
        this.appId = appId;
        context = messenger;
    }

    @Override
    public final boolean apply(Object obj) {
        AuthenticatorInfo authenticatorInfo = (AuthenticatorInfo) obj;
        // A null authenticator counts as a match, so it is accepted without a key lookup.
        if (authenticatorInfo == null) {
            return true;
        }
        return registry.discoverAsms().getKeyIds(appId, authenticatorInfo.getAaid(), context).isEmpty();
    }
}
