/*
 * Holds a fixed list of paths where an su binary, a superuser app or its data directory may sit,
 * and tests whether any of a given set of files exists; one shared instance is made lazily by a
 * nested holder class.
 */
package uaf.asm.client;

import java.io.File;

/**
 * Where a rooted Android device keeps the su binary or its manager app.
 */
public final class RootDetector {
    public final String[] paths = {
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/app/Superuser.apk",
            "/data/data/com.noshufou.android.su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su"
    };

    /**
     * Stops at the first file that exists; an empty array gives false.
     */
    public static boolean anyExists(File[] files) {
        for (File file : files) {
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The JVM initializes this class on first use of INSTANCE, so the instance is built once
     * without locking.
     */
    public static final class SingletonHolder {
        public static final RootDetector INSTANCE = new RootDetector();
    }
}
