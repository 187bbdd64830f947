package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.keystore.AndroidKeyStoreProvider;

/**
 * Sets up what a phone has and Robolectric leaves out: the device id, the Android Keystore, and
 * the app's services bound as Android binds them.
 */
public final class Device {
    public static Application boot() {
        Application context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        AndroidKeyStoreProvider.install();
        bindable(context, AuthenticatorService.class);
        return context;
    }

    private static void bindable(Application context, Class<? extends Service> type) {
        Service service = Robolectric.setupService(type);
        ComponentName name = new ComponentName(context, type);
        shadowOf(context).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
    }
}
