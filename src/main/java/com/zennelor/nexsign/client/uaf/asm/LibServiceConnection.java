/*
 * Connects the binding of AsmService to AsmLibActivity: on connect it stores the service and
 * starts the request, and on disconnect it clears the service and ends the activity with an error.
 */
package com.zennelor.nexsign.client.uaf.asm;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zennelor.nexsign.spec.uaf.asm.StatusCode;

/**
 * Android service connection for ASM
 */
public final class LibServiceConnection implements ServiceConnection {
    public final AsmLibActivity activity;

    public LibServiceConnection(AsmLibActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        // The cast requires an AsmService.LocalBinder, so the service must run in the same
        // process.
        activity.service = ((AsmService.LocalBinder) binder).service;

        if (activity.service != null) AsmLibActivity.runRequest(activity);
        else {
            activity.finishWithResponse(StatusCode.UAF_ASM_STATUS_ERROR, 131104);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Android calls this when the service's process dies, so the request ends with 131108.
        activity.service = null;

        activity.finishWithResponse(StatusCode.UAF_ASM_STATUS_ERROR, 131108);
    }
}
