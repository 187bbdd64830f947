/*
 * Answers a discovery request with the supported ASM version, the app's own version and the
 * registry's available authenticators, sent as JSON through the messenger. The app version is
 * parsed once from the package's versionName and cached in a static field that all instances
 * share. A version that cannot be read or parsed is reported as 0.0 and is tried again on the next
 * run.
 */
package uaf.asm.client;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zennelor.nexsign.client.uaf.client.OxygenActivity;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.common.message.DiscoveryData;
import com.zennelor.nexsign.spec.uaf.common.Version;

import java.util.ArrayList;

public final class DiscoveryOperation2 extends AsmOperationHandler {
    private static final String TAG = "c0";

    /**
     * Null until a versionName parses; once it is set, later runs skip the package lookup
     * entirely.
     */
    public static Version appVersion;


    public DiscoveryOperation2(OperationArgs args) {
        super(args);
    }


    @Override
    public final String getTag() {
        return TAG;
    }

    @Override
    public final void run() {
        Log.v(TAG, "Discovery.run() is called");

        // Validate arguments.
        boolean isOk = true;
        // Only context and messenger are needed, because discovery never reads the UAF message.
        if (args == null || !args.isValid()) {
            Log.e(TAG, "Invalid OperationArgs: " + args);
            isOk = false;
        }

        // Error occurred.
        if (!isOk) {
            Log.e(TAG, "Occurred an error : " + Integer.toHexString(197123));
            sendErrorResponse((short) 6, 197123);
            return;
        }


        ArrayList<Version> asmVersions = new ArrayList<>();
        // The ASM version list always holds the single entry 1.0.
        asmVersions.add(Version.newBuilder(1, 0).build());

        Version version = appVersion;
        if (version == null) {
            PackageManager manager = args.context.getPackageManager();
            String versionName;
            // errorLog keeps only the most recent failure reason, and it is logged only when no
            // version could be built.
            String errorLog = "";

            // get application versionName
            try {
                PackageInfo packageInfo = manager.getPackageInfo(args.context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (packageInfo.versionName != null
                        && !packageInfo.versionName.isEmpty()) {
                    versionName = packageInfo.versionName;
                } else {
                    errorLog = "versionName is null";
                    versionName = null;
                }
            } catch (PackageManager.NameNotFoundException e) {
                versionName = null;
                errorLog = "PackageManager.getPackageInfo() occur NameNotFoundException";
            }

            // The variable 'versionName' is expected to have three dot-separated parts,
            // of which the first two are used as the major and minor versions.
            // Only a successfully parsed version is cached.
            // If versionName is null or the error occurs, we make Version object with (0,0).
            if (versionName != null) {
                String[] splitedVersion = versionName.split("\\.");
                if (3 != splitedVersion.length) {
                    errorLog = "versionName is invalid";
                } else {
                    try {
                        int major = Integer.parseInt(splitedVersion[0]);
                        int minor = Integer.parseInt(splitedVersion[1]);
                        version = Version.newBuilder(major, minor).build();
                        appVersion = version;
                    } catch (NumberFormatException e) {
                        errorLog = "version occur NumberFormatException";
                    }
                }
            }

            // Reached on a lookup, length or number failure; the fallback 0.0 is not cached, so
            // the next run tries the package again.
            if (version == null) {
                Log.w(TAG, errorLog);
                version = Version.newBuilder(0, 0).build();
            }
        }

        // Discover ASMs
        AuthenticatorRegistry registry = discoverAsms();
        DiscoveryData discoData = DiscoveryData.newBuilder(asmVersions, "Example Vendor",
                version, registry.getAvailableAuthenticators()).build();
        Log.v(TAG, "Invoke sendProtocolResponse(" + discoData + ")");
        ((OxygenActivity) args.messenger).sendProtocolResponse(discoData.toJson());
    }
}
