/*
 * Accepts a protocol message only when its header version is exactly 1.0 or 1.1, and rejects null;
 * the predicate that tests 1.1 first gives the same results.
 */
package uaf.asm.client;

import com.google.common.base.Predicate;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.protocol.ProtocolMessage;

public final class UafV10OrV11Predicate implements Predicate {

    @Override
    public final boolean apply(Object obj) {
        ProtocolMessage protocolMessage = (ProtocolMessage) obj;
        if (protocolMessage != null) {
            Version upv = protocolMessage.getOperationHeader().getUpv();
            if (upv.equals(Version.newBuilder(1, 0).build()) || upv.equals(Version.newBuilder(1, 1).build())) {
                return true;
            }
        }
        return false;
    }
}
