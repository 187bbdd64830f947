/*
 * Binder interface that delivers a boolean check-policy result remotely.
 */
package uaf.asm.client;

import android.os.IInterface;
import android.os.RemoteException;

public interface PolicyResultCallback extends IInterface {
	void onResult(boolean checkPolicyResult) throws RemoteException;
}
