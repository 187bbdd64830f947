/*
 * Predicate over protocol messages that is true when the message header's version equals the
 * stored version; a null message gives false.
 */
package uaf.asm.client;

import com.google.common.base.Predicate;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.protocol.ProtocolMessage;

public final class MatchingVersionPredicate implements Predicate {

    public final Version version;

    public MatchingVersionPredicate(Version version2) {
        this.version = version2;
    }

    @Override
    public final boolean apply(Object obj) {
        ProtocolMessage protocolMessage = (ProtocolMessage) obj;
        if (protocolMessage == null) {
            return false;
        }
        // Version.equals decides, so the match is exact; a 1.0 version does not match a 1.1
        // message.
        return this.version.equals(protocolMessage.getOperationHeader().getUpv());
    }
}
