/*
 * Marks messages that carry an OperationHeader alongside the shared Message operations.
 */
package com.zennelor.nexsign.spec.uaf.protocol;

import com.zennelor.nexsign.spec.uaf.common.Message;

public interface ProtocolMessage extends Message {
    OperationHeader getOperationHeader();
}
