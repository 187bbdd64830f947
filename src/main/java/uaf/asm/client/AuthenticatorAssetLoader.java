/*
 * Reads the bundled asset file, decodes its URL-safe Base64 bytes into a JSON array, and builds
 * one AuthenticatorAppInfo per entry from its VendorID, Package and Activity strings. Each entry
 * must also carry an AAID key.
 */
package uaf.asm.client;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AuthenticatorAssetLoader {

	public static ArrayList<AuthenticatorAppInfo> loadAuthenticators(Context context) {
		ArrayList<AuthenticatorAppInfo> authenticatorList = new ArrayList<AuthenticatorAppInfo>();
		try {
			InputStream inputStream = context.getAssets().open("asset.dat");
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			String base64String = new String(Base64.decode(buffer, Base64.URL_SAFE));

			JSONArray json = new JSONArray(base64String);

			for ( int i = 0; i < json.length(); i++) {
				JSONObject asset = json.getJSONObject(i);
				// required entry; its value is not used
				asset.getString("AAID");
				String vendorID = asset.getString("VendorID");
				String packageName = asset.getString("Package");
				String activityClass = asset.getString("Activity");
				authenticatorList.add(new AuthenticatorAppInfo(vendorID, packageName, activityClass));
			}
			return authenticatorList;
		}  catch (IOException | JSONException e) {
			;
		}
		// Reached only after an IOException or JSONException, including a missing required key in
		// any entry, so callers get null and never a partial list.
		return null;
	}
}
