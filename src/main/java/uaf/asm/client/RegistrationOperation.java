/*
 * Configures the shared ASM operation base for a Register request that carries the given
 * registration input and extensions, and reports a 300-second timeout.
 */
package uaf.asm.client;

import com.zennelor.nexsign.spec.uaf.asm.RegisterIn;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;

import java.util.List;

public final class RegistrationOperation extends UafAsmOperation {

    public RegistrationOperation(RegisterIn registration, AsmMessenger messenger, List<Extension> extensions) {
        super(registration, messenger, extensions);
    }

    @Override
    public final String getTag() {
        return "a1";
    }

    @Override
    public final int getTimeoutSeconds() {
        return 300;
    }

    @Override
    public final String getRequestType() {
        return "Register";
    }


}
