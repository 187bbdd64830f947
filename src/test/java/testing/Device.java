package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.provider.Settings;

import com.zennelor.nexsign.client.uaf.asm.AsmService;
import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorService;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.keystore.AndroidKeyStoreProvider;

/**
 * Sets up what a phone has and Robolectric leaves out: the device id, the Android Keystore, the
 * app's signing certificate, and the app's services bound as Android binds them.
 */
public final class Device {
    public static Application boot() {
        Application context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        AndroidKeyStoreProvider.install();
        signed(context);
        bindable(context, AuthenticatorService.class);
        bindable(context, AsmService.class);
        return context;
    }

    /** The certificate the app is signed with, as the package manager reports it. */
    public static Signature signature() {
        return SIGNATURE;
    }

    private static final Signature SIGNATURE = newSignature();

    private static Signature newSignature() {
        try {
            return new Signature(AndroidKeyStoreProvider.selfSignedCertificate(KeyPairGenerator.getInstance("EC").generateKeyPair(),
                    new X500Name("CN=nexsign app"), BigInteger.ONE, new Date(0), new Date(4102444800000L)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void signed(Application context) {
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.signatures = new Signature[] {SIGNATURE};
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(info.signatures);
    }

    private static void bindable(Application context, Class<? extends Service> type) {
        Service service = Robolectric.setupService(type);
        ComponentName name = new ComponentName(context, type);
        Intent intent = new Intent().setComponent(name);
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
    }
}
