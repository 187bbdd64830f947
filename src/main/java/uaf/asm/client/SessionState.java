/*
 * Groups an authenticator matcher with a mutable list of pending items.
 */
package uaf.asm.client;

import java.util.ArrayList;

public final class SessionState {
    public final AuthenticatorMatcher2 store = new AuthenticatorMatcher2();
    public final ArrayList pending = new ArrayList();
}
