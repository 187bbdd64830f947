package uaf.asm.client;

import com.zennelor.nexsign.spec.uaf.common.Transaction;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Matched AuthenticatorInfos, each with its ResponseInfo. The LinkedHashMap keeps insertion order,
 * which is the order offered to the selector.
 */
public final class MatchedAuthenticators {
    public final LinkedHashMap authenticators = new LinkedHashMap();

    public static final class ResponseInfo {
        public Short attestationType;
        public List<String> keyIds = null;
        public List<Transaction> transactions;
    }

}
