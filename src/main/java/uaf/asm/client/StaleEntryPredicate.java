/*
 * Predicate over map entries whose values are TrustedFacetResponse objects; it is true for an
 * entry whose response is no longer valid and false for a null entry.
 */
package uaf.asm.client;

import com.google.common.base.Predicate;
import com.zennelor.nexsign.client.uaf.client.common.Log;

import java.util.Map;

public final class StaleEntryPredicate implements Predicate {

    @Override
    public final boolean apply(Object obj) {
        boolean stale = false;
        Map.Entry entry = (Map.Entry) obj;
        if (entry == null) {
            return false;
        }
        // The removal line is logged for every non-null entry, whether or not it is valid.
        Log.d("r1", entry + " is removed");
        if (!((TrustedFacetResponse) entry.getValue()).isValid()) {
            stale = true;
        }
        return stale;
    }
}
