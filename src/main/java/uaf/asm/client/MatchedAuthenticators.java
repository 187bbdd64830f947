package uaf.asm.client;

import com.zennelor.nexsign.spec.uaf.common.Transaction;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Authenticators keyed by AAID. The LinkedHashMap keeps insertion order, which is the order
 * offered to the selector.
 */
public final class MatchedAuthenticators {
    public final LinkedHashMap authenticatorsByAaid = new LinkedHashMap();

    public static final class ResponseInfo {
        public Short authenticatorIndex;
        public List<String> facetIds = null;
        public List<Transaction> transactions;
    }

}
