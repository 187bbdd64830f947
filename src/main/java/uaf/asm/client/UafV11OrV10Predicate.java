/*
 * Accepts a non-null protocol message whose header version equals 1.1 or 1.0, testing 1.1 first;
 * its results match the 1.0-first predicate, and chooseMessage uses this one.
 */
package uaf.asm.client;

import com.google.common.base.Predicate;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.protocol.ProtocolMessage;

public final class UafV11OrV10Predicate implements Predicate {

    @Override
    public final boolean apply(Object obj) {
        ProtocolMessage protocolMessage = (ProtocolMessage) obj;
        if (protocolMessage != null) {
            Version upv = protocolMessage.getOperationHeader().getUpv();
            if (upv.equals(Version.newBuilder(1, 1).build()) || upv.equals(Version.newBuilder(1, 0).build())) {
                return true;
            }
        }
        return false;
    }
}
