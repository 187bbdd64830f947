/*
 * Binder proxy that delivers one boolean result to a remote callback as a one-way transaction.
 */
package uaf.asm.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AsmAsyncCallbackProxy implements PolicyResultCallback {
    public final IBinder remote;

    public AsmAsyncCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void onResult(boolean result) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.zennelor.nexsign.client.uaf.asm.ASMAsyncCallback");
            // The boolean travels as an int, 1 for true and 0 for false.
            parcel.writeInt(result ? 1 : 0);
            // Flag 1 is FLAG_ONEWAY, so transact returns without waiting and no reply parcel is
            // needed; the finally block recycles the parcel even if transact throws.
            remote.transact(1, parcel, (Parcel) null, 1);
        } finally {
            parcel.recycle();
        }
    }
}
