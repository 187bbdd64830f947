/*
 * Picks an installed authenticator application from candidates loaded from assets, falling back to
 * a "NotFound" placeholder. The singleton is built lazily by the holder class on the first
 * getInstance call, using the static context stored just before. Later calls replace the context
 * but do not reload the candidate list.
 */
package uaf.asm.client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.util.ArrayList;
import java.util.Iterator;

public final class AuthenticatorAppSelector {
	public static Context context;
	public AuthenticatorAppInfo selectedApp;
	public final ArrayList candidates;
	
	public AuthenticatorAppSelector() {
		candidates = AuthenticatorAssetLoader.loadAuthenticators(context);
	}
	
	public static AuthenticatorAppSelector getInstance(Context c) {
		context = c;
		return InstanceHolder.INSTANCE;
	}
	
	public final void selectInstalledApp() {
		PackageManager pm = context.getPackageManager();
		if (candidates == null) {
            selectedApp = new AuthenticatorAppInfo("NotFound", " ", " ");
            return;
		}
		
		// Every candidate is checked, so when several are installed the last one in list order is
		// kept.
		for (Iterator iterator = candidates.iterator(); iterator.hasNext();) {
			AuthenticatorAppInfo candidate = (AuthenticatorAppInfo) iterator.next();
			try {
				pm.getApplicationInfo(candidate.packageName, PackageManager.GET_META_DATA);
				selectedApp = candidate;
			} catch (NameNotFoundException e) {
			}
		}
		
		if (selectedApp == null) {
			selectedApp = new AuthenticatorAppInfo("NotFound", " ", " ");
		}
	}
	
	public final AuthenticatorAppInfo getSelectedApp() {
        return selectedApp;
    }

	public static final class InstanceHolder {
		public static final AuthenticatorAppSelector INSTANCE = new AuthenticatorAppSelector();
	}
}
