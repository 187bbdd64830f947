/*
 * Holds the current ASM operation in a service that is both started and bound. dispatchRequest
 * parses a JSON request, maps its request type to one of six operation classes, stores the result
 * as currentTask, and runs it between two updateStatus calls. AsmLibActivity binds through
 * LocalBinder, which hands out the service object itself, and later reads currentTask to resume an
 * operation after an activity result.
 */
package com.zennelor.nexsign.client.uaf.asm;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zennelor.nexsign.spec.uaf.asm.AsmRequest;

import uaf.asm.client.AsmOperation;
import uaf.asm.client.AsmRequestOperation;
import uaf.asm.client.AuthenticateOperation2;
import uaf.asm.client.DeregisterOperation2;
import uaf.asm.client.GetInfoOperation2;
import uaf.asm.client.GetRegistrationsOperation2;
import uaf.asm.client.RegisterOperation;

/**
 * ASM Service runs in the background and awaits client requests
 */

public class AsmService extends Service {
    // Operation currently being run
    public AsmOperation currentTask = null;

    @Override
    public final IBinder onBind(final Intent intent) {
        return this.binder;
    }

    /**
     * Handing out the instance directly works only when client and service share a process, which
     * is what the cast in LibServiceConnection expects.
     */
    public final class LocalBinder extends Binder {
        final public AsmService service = AsmService.this;
    }

    public final LocalBinder binder = new LocalBinder();

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // If the process is killed, the system recreates the service and delivers the last start
        // intent again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    /**
     * Parse the request message and run the matching operation
     */
    public final void dispatchRequest(String message, AsmLibActivity activity) {
        AsmOperation task = null;

        try {
            AsmRequest event = AsmRequest.fromJson(message);
            int type;
            // Matching is exact. For example, "Authenticate" becomes 2 and builds
            // AuthenticateOperation2, while an unknown type gives -1, matches no branch below, and
            // leaves task null.
            switch (event.getRequestType()) {
                case "GetInfo":
                    type = 0;
                    break;
                case "Register":
                    type = 1;
                    break;
                case "Authenticate":
                    type = 2;
                    break;
                case "Deregister":
                    type = 3;
                    break;
                case "GetRegistrations":
                    type = 4;
                    break;
                case "OpenSettings":
                    type = 5;
                    break;
                default:
                    type = -1;
            }

            if (0 == type) { /*GetInfo*/
                task = new GetInfoOperation2(event, activity);

            } else if (1 == type) {/*Register*/
                task = new RegisterOperation(event, activity);

            } else if (2 == type) {/*Authenticate*/
                task = new AuthenticateOperation2(event, activity);

            } else if (3 == type) {/*Deregister*/
                task = new DeregisterOperation2(event, activity);

            } else if (4 == type) {  /*GetRegistrations*/
                task = new GetRegistrationsOperation2(event, activity);

            } else if (5 == type) {  /*OpenSettings*/
                task = new AsmRequestOperation(event, activity);
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            // An unreadable request leaves task null.
        }
        // With no task, the null task is still stored and nothing is run.
        currentTask = task;
        if (task == null) {
            return;
        }
        // Each operation runs on the caller's thread, and AsmLibActivity repeats the same update,
        // run, update sequence when it resumes an operation.
        task.updateStatus();
        task.run();
        task.updateStatus();
    }
}
