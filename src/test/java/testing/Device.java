package testing;

import android.app.Application;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import standin.keystore.AndroidKeyStoreProvider;

/**
 * Sets up what a phone has and Robolectric leaves out.
 */
public final class Device {
    public static Application boot() {
        Application context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        AndroidKeyStoreProvider.install();
        return context;
    }
}
