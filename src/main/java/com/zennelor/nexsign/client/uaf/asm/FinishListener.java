/*
 * Passes a boolean result from secure storage to each PolicyResultCallback registered with
 * AsmExternalService, reaching the list through the binder it was built with. Once the service has
 * been unbound the list is null and nothing is sent, and RemoteException and IllegalStateException
 * are swallowed.
 */
package com.zennelor.nexsign.client.uaf.asm;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;

import uaf.asm.client.PolicyResultCallback;

/**
 * Callback listener for ASM external service
 */
public final class FinishListener implements SecureStorage.CommonInterface {
    public final AsmExternalService.ServiceBinder binder;

    public FinishListener(AsmExternalService.ServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void onFinish(boolean result) {
        try {
            RemoteCallbackList<PolicyResultCallback> callbacks = binder.service.callbacks;
            if (callbacks == null) {
                return;
            }

            int count = callbacks.beginBroadcast();
            try {
                // Callbacks are visited from the last index down to zero. For example, a count of
                // 3 visits indices 2, 1 and 0.
                for (int i = count; i > 0; i--) {
                    binder.service.callbacks.getBroadcastItem(i - 1).onResult(result);
                }
            } finally {
                // finishBroadcast must follow every beginBroadcast, or the next beginBroadcast throws
                // IllegalStateException; it runs even if onResult throws.
                callbacks.finishBroadcast();
            }
        } catch (RemoteException | IllegalStateException e) {
            // Ignored.
        }
    }
}
