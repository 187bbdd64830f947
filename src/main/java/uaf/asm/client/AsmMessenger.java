package uaf.asm.client;

import android.content.ComponentName;

/**
 * Sends an ASM request to the ASM activity; the reply completes the operation that asked.
 */
public interface AsmMessenger {
    /**
     * The callback supplies the request type, and componentName names the activity to send to.
     */
    void sendAsmRequest(String request, ComponentName componentName, RequestTypeProvider callback);
}
