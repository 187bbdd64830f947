/*
 * Authenticate variant of the UAF ASM operation: it passes input, messenger and extensions to the
 * base and reports tag "l", request type "Authenticate" and a 300-second timeout.
 */
package uaf.asm.client;

import com.zennelor.nexsign.spec.uaf.asm.AuthenticateIn;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;

import java.util.List;

public final class AuthenticateOperation extends UafAsmOperation {
    public AuthenticateOperation(AuthenticateIn input, AsmMessenger messenger, List<Extension> extension) {
    	super(input, messenger, extension);
    }

    @Override
    public final String getTag() {
        return "l";
    }

    @Override
    public final String getRequestType() {
        return "Authenticate";
    }
    
    @Override
    public final int getTimeoutSeconds() {
        return 300;
    }
}
