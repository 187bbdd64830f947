/*
 * Chooses the platform default Random from the Android SDK level, which is read once by
 * reflection. SdkVersionHolder reads the level during its class initialisation, and isSdkAtLeast
 * compares it against a required level. defaultPlatformRandom then picks PlatformThreadLocalRandom
 * or defers to the JDK7 base implementation.
 */
package build.compat;

import kotlin.internal.jdk7.JDK7PlatformImplementations;
import kotlin.random.Random;
import kotlin.random.jdk8.PlatformThreadLocalRandom;

import java.lang.reflect.Field;

public class SdkGatedFactory extends JDK7PlatformImplementations {

    public static final class SdkVersionHolder {
        public static final Integer sdkInt;
        public static final SdkVersionHolder INSTANCE = new SdkVersionHolder();

        static {
            Integer parsed = null;
            try {
                final Class<?> buildVersionClass = Class.forName("android.os.Build$VERSION");
                final Field sdkIntField = buildVersionClass.getField("SDK_INT");
                final Object raw = sdkIntField.get(null);
                if (raw instanceof Integer) {
                    parsed = (Integer) raw;
                }
            } catch (Throwable ignored) {
                // SDK_INT could not be read; the level stays unknown
            }
            // Zero, negative, non-Integer and unreadable values all become null. For example, on a
            // plain JVM without android.os.Build, forName throws and the level stays unknown.
            sdkInt = (parsed != null && parsed > 0) ? parsed : null;
        }
    }

    private boolean isSdkAtLeast(int requiredSdk) {
        final Integer currentSdk = SdkVersionHolder.sdkInt;
        // An unknown SDK level counts as new enough
        return currentSdk == null || currentSdk >= requiredSdk;
    }

    @Override
    public Random defaultPlatformRandom() {
        // Below 34 the base factory is used. An unknown level selects PlatformThreadLocalRandom.
        return isSdkAtLeast(34) ?
                new PlatformThreadLocalRandom() : super.defaultPlatformRandom();
    }
}
