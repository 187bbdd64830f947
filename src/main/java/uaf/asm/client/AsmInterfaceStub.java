/*
 * Receives binder transactions for the ASM interface and sends each numbered call to the
 * ServiceBinder methods. Each reply gets a no-exception header followed by an int result. The
 * constructor registers this object under the interface descriptor, so callers in the same process
 * get it straight back from queryLocalInterface. onTransact checks that same descriptor on each
 * user-range call before dispatching. Callback binders sent by callers are used directly when they
 * are local PolicyResultCallback objects, and are otherwise wrapped in an AsmAsyncCallbackProxy.
 */
package uaf.asm.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.uaf.asm.AsmExternalService.ServiceBinder;
import com.zennelor.nexsign.client.uaf.asm.AsmLibActivity;
import com.zennelor.nexsign.client.uaf.asm.FinishListener;

public abstract class AsmInterfaceStub extends Binder implements IInterface {
	private static final String DESCRIPTOR = "com.zennelor.nexsign.client.uaf.asm.ASMInterface";
	private static final String CALLBACK_DESCRIPTOR = "com.zennelor.nexsign.client.uaf.asm.ASMAsyncCallback";
	private static final int TRANSACTION_setSecureStorage = 1;
	private static final int TRANSACTION_getDeviceStatusCode = 2;
	private static final int TRANSACTION_registerCallback = 3;
	private static final int TRANSACTION_unregisterCallback = 4;

	public AsmInterfaceStub() {
		attachInterface(this, DESCRIPTOR);
	}
	
	@Override
    public final IBinder asBinder() {
        return this;
    }
	
	@Override
	public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// Only user-range codes carry the interface token, so system codes such as
		// INTERFACE_TRANSACTION skip the enforceInterface check.
		if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
        }
		
		switch(code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_setSecureStorage: 
				// Provisions TEE-backed secure storage through the singleton activity and returns
				// its boolean result. The casts to ServiceBinder here and below require the
				// concrete stub to be a ServiceBinder, or a ClassCastException is thrown.
				boolean resultBool = SecureStorageManager.newSecureStorage(AsmLibActivity.instance, SecureStorageManager.StorageType.TEE).provisioning(new FinishListener((ServiceBinder) this));
				reply.writeNoException();
				reply.writeInt(resultBool ? 1 : 0);
				return true;
			case TRANSACTION_getDeviceStatusCode: 
				int resultInt = ((ServiceBinder) this).getDeviceStatusCode();
				reply.writeNoException();
				reply.writeInt(resultInt);
				return true;
			case TRANSACTION_registerCallback:
				 IBinder binder0 = data.readStrongBinder();
				 // A null binder is passed on as null. A binder whose local interface is already a
				 // PolicyResultCallback is used as it is, and any other binder is wrapped in a
				 // proxy that forwards calls over IPC.
				 boolean resultBool0 = ((ServiceBinder) this).registerCallback(binder0 != null ? ((binder0.queryLocalInterface(CALLBACK_DESCRIPTOR) instanceof PolicyResultCallback)?(PolicyResultCallback) binder0.queryLocalInterface(CALLBACK_DESCRIPTOR):new AsmAsyncCallbackProxy(binder0)) : null);
		         reply.writeNoException();
		         reply.writeInt(resultBool0 ? 1 : 0);
		         return true;
 			case TRANSACTION_unregisterCallback:
 				 IBinder binder1 = data.readStrongBinder();
 				 boolean resultBool1 = ((ServiceBinder) this).unregisterCallback(binder1 != null ? ((binder1.queryLocalInterface(CALLBACK_DESCRIPTOR) instanceof PolicyResultCallback)?(PolicyResultCallback) binder1.queryLocalInterface(CALLBACK_DESCRIPTOR):new AsmAsyncCallbackProxy(binder1)) : null);
		         reply.writeNoException();
		         reply.writeInt(resultBool1 ? 1 : 0);
		         return true;
			default:
				// Unknown codes, including other system transactions, fall back to Binder's
				// default handling.
				return super.onTransact(code, data, reply, flags);
		}
	}
}
