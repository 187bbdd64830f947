package com.zennelor.nexsign.client.uaf.asm;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.common_secure_lib.type.DeviceStatusType;

import uaf.asm.client.AsmInterfaceStub;
import uaf.asm.client.PolicyResultCallback;

/**
 * Android service to be used for external application request.
 */
public class AsmExternalService extends Service {
    public RemoteCallbackList<PolicyResultCallback> callbacks = null;

    /**
     * Start the ASM activity and provide the binder to the client
     *
     * @param intent intent used to bind this service
     * @return Binder used by the client
     */
    @Override
    public final IBinder onBind(Intent intent) {
        /* It will be automatically called when using bindService() from the client */
        Intent libIntent = new Intent(this, AsmLibActivity.class);
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        libIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(libIntent);

        // The callback list is recreated on every bind; callbacks registered before a rebind are
        // lost with the old list.
        callbacks = new RemoteCallbackList<>();
        return binder;
    }

    /**
     * Release the registered callbacks when the client unbinds
     *
     * @param intent intent used to bind this service
     * @return result of the superclass
     */
    @Override
    public final boolean onUnbind(Intent intent) {
        // Assumes onBind ran first; if callbacks is null here, this throws NullPointerException.
        callbacks.kill();
        // Cleared so that FinishListener sees null and skips broadcasting after unbind.
        callbacks = null;
        return super.onUnbind(intent);
    }

    /**
     * Provide a binder to the client
     * Binder is a communication method between processes
     */
    public final ServiceBinder binder = new ServiceBinder();

    public static final int DEFAULT_CODE = 0;

    /**
     * Binder exposed to external clients; its methods run on binder threads, not the main thread.
     */
    public final class ServiceBinder extends AsmInterfaceStub {
        final AsmExternalService service = AsmExternalService.this;

        /**
         * Get device status code
         *
         * @return device status code
         */
        public final int getDeviceStatusCode() {
            // Uses the static AsmLibActivity.instance, so a status request before that activity
            // has been created fails with NullPointerException.
            SecureStorage secureStorage = SecureStorageManager.newSecureStorage(
                    AsmLibActivity.instance, SecureStorageManager.StorageType.TEE);

            // Without READ_PHONE_STATE the device status is not queried and code 6 is returned.
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return 6;
            }

            DeviceStatusType deviceStatus = secureStorage.getDeviceStatus(
                    AsmLibActivity.instance.getApplicationContext());

            // Status codes 0 to 5 follow the DeviceStatusType order checked below; any other type
            // gives -1.
            int statusCode;
            if (deviceStatus == DeviceStatusType.TEE_SUPPORTED) {
                statusCode = 0;
            } else if (deviceStatus == DeviceStatusType.TEE_NOT_SUPPORTED) {
                statusCode = 1;
            } else if (deviceStatus == DeviceStatusType.TEE_ACTIVATED) {
                statusCode = 2;
            } else if (deviceStatus == DeviceStatusType.TEE_NOT_ACTIVATED) {
                statusCode = 3;
            } else if (deviceStatus == DeviceStatusType.FIRMWARE_UPDATE_REQUIRED) {
                statusCode = 4;
            } else if (deviceStatus == DeviceStatusType.SECURITY_POLICY_UPDATE_REQUIRED) {
                statusCode = 5;
            } else {
                statusCode = -1;
            }

            return statusCode;
        }

        /**
         * Register policy result callback
         * The result of finishing certain tasks will be processed as callback
         *
         * @param callback callback to register
         * @return true if the callback was registered
         */
        public final boolean registerCallback(PolicyResultCallback callback) {
            // A null callback is rejected before touching the list; register also returns false
            // once the list has been killed.
            return callback != null && service.callbacks.register(callback);
        }

        /**
         * Unregister policy result callback
         * To cancel certain policy task from the callback list
         *
         * @param callback callback to remove
         * @return true if the callback was unregistered
         */
        public final boolean unregisterCallback(PolicyResultCallback callback) {
            // Fails with NullPointerException if called after onUnbind has cleared the list.
            return callback != null && service.callbacks.unregister(callback);
        }
    }
}
