/*
 * Guava predicate over ordered caches that matches when the given cache's values, in order, equal
 * those of the stored cache; a null cache never matches.
 */
package uaf.asm.client;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.List;

public final class SameAuthenticatorsPredicate implements Predicate {
    public final List authenticators;
    public final OrderedCache store;

    public SameAuthenticatorsPredicate(ArrayList authenticators, OrderedCache store) {
        this.authenticators = authenticators;
        this.store = store;
    }

    @Override
    public final boolean apply(Object obj) {
        OrderedCache entryCache = (OrderedCache) obj;
        if (entryCache == null) {
            return false;
        }
        List values = new ArrayList(entryCache.entries.values());
        // The comparison runs once per listed authenticator, so with an empty list no input ever
        // matches.
        for (int i = 0; i < authenticators.size(); i++) {
            OrderedCache store = this.store;
            if (new ArrayList(store.entries.values()).equals(values)) {
                return true;
            }
        }
        return false;
    }
}
