package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;

import com.zennelor.nexsign.client.uaf.asm.AsmService;
import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorActivity;
import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorService;
import com.zennelor.nexsign.client.uaf.client.OxygenService;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;

import standin.keystore.AndroidKeyStoreProvider;
import unnamed.AuthenticatorFactory;
import unnamed.AuthenticatorRegistry;

/**
 * Sets up what a phone has and Robolectric leaves out: the device id, the Android Keystore, the
 * permissions granted at install, the app's signing certificate, the Settings app's screens, and
 * the app's services bound as Android binds them. What else the phone has (fingerprints, screen
 * lock, Spass) is set before the app's first screen opens.
 */
public final class Device {
    /** From boot until the app's first screen opens, the app's process is not running. */
    private static boolean appStopped;

    public static Application boot() {
        Application context = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID, so the device id is the same on every run.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Installed before anything on the phone generates keys, including the signing certificate
        // below.
        AndroidKeyStoreProvider.install();
        // Granted as at install, with no runtime prompt.
        shadowOf(context).grantPermissions("android.permission.USE_FINGERPRINT", "android.permission.USE_BIOMETRIC");
        settingsApp(context);
        signed(context);
        bindable(context, AuthenticatorService.class);
        bindable(context, AsmService.class);
        bindable(context, OxygenService.class);
        // Set last, so the next startApp rebuilds the registry from the phone as set up after
        // boot.
        appStopped = true;
        return context;
    }

    /** A phone with a fingerprint sensor and this many fingers enrolled. */
    public static void fingerprints(int enrolled) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager fingerprint = context.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager sensor = Shadow.extract(fingerprint);
        sensor.setIsHardwareDetected(true);
        // The biometric manager is kept in step with the fingerprint count: strong biometrics only
        // when at least one finger is enrolled.
        sensor.setDefaultFingerprints(enrolled);
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setAuthenticatorType(
                enrolled > 0 ? BiometricManager.Authenticators.BIOMETRIC_STRONG : BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
    }

    /** A phone locked by a PIN, pattern or password. */
    public static void screenLock() {
        KeyguardManager keyguard = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
        ShadowKeyguardManager lock = Shadow.extract(keyguard);
        lock.setIsKeyguardSecure(true);
        lock.setIsDeviceSecure(true);
    }

    /** The app built with another value of a meta-data entry of its manifest. */
    public static void metaData(String name, String value) {
        Application context = RuntimeEnvironment.getApplication();
        // Changes the package manager's stored applicationInfo, so it must run before the app
        // first reads its meta-data.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData.putString(name, value);
    }

    /** The Settings app's screens the app opens: security settings, the screen lock check and the app's details. */
    private static void settingsApp(Application context) {
        ComponentName settings = new ComponentName("com.android.settings", SettingsScreen.class.getName());
        IntentFilter filter = new IntentFilter(Settings.ACTION_SECURITY_SETTINGS);
        filter.addAction(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity must exist before intent filters can be added for it.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(settings, filter);
        IntentFilter details = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        details.addCategory(Intent.CATEGORY_DEFAULT);
        // The details screen is opened with a package: URI, so the filter needs that scheme to
        // match.
        details.addDataScheme("package");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(settings, details);
    }

    /**
     * The app's process starting with its first screen after boot: the registry of authenticators,
     * built once per process, is built from the phone as it is now.
     */
    static void startApp() {
        // Runs once per boot; later screens of the same process keep the registry.
        if (!appStopped) {
            return;
        }
        appStopped = false;
        AuthenticatorActivity.sApplicationContext = RuntimeEnvironment.getApplication();
        AuthenticatorRegistry registry = AuthenticatorRegistry.SingletonHolder.sInstance;
        // Both maps and the count are emptied before loading, so nothing from an earlier test is
        // kept or counted twice.
        registry.authenticatorsById.clear();
        registry.infosById.clear();
        registry.count = 0;
        // Cleared so Spass is looked up again on this phone.
        AuthenticatorFactory.spassInstance = null;
        registry.loadAuthenticators();
        // the UAF client's registry and facet cache start empty too, as OxygenService leaves them
        Robolectric.buildService(OxygenService.class).create().destroy();
    }

    /** The certificate the app is signed with, as the package manager reports it. */
    public static Signature signature() {
        return SIGNATURE;
    }

    /**
     * Made once per JVM, so every boot reports the same certificate.
     */
    private static final Signature SIGNATURE = newSignature();

    private static Signature newSignature() {
        try {
            // Serial 1 and a fixed validity window; the key pair is not kept after signing.
            return new Signature(AndroidKeyStoreProvider.selfSignedCertificate(KeyPairGenerator.getInstance("EC").generateKeyPair(),
                    new X500Name("CN=nexsign app"), BigInteger.ONE, new Date(0), new Date(4102444800000L)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void signed(Application context) {
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // Both the older signatures field and signingInfo are set, because the package manager
        // reports one or the other depending on the flags asked for.
        info.signatures = new Signature[] {SIGNATURE};
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(info.signatures);
    }

    private static void bindable(Application context, Class<? extends Service> type) {
        // One service instance, created now, and every bind to this component gets the same binder
        // from onBind.
        Service service = Robolectric.setupService(type);
        ComponentName name = new ComponentName(context, type);
        Intent intent = new Intent().setComponent(name);
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
    }
}
