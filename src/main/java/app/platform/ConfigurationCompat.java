package app.platform;

import android.content.res.Configuration;
import android.os.LocaleList;

/**
 * ConfigurationCompat provides utility methods wrapping {@link Configuration}.
 */
public final class ConfigurationCompat {
    /**
     * These are thin pass-throughs to Configuration. The setter requires that locales unwraps to a
     * LocaleList, or the cast fails.
     */
    public static class ConfigurationApi24 {
        public static LocaleList getLocales(Configuration configuration) {
            return configuration.getLocales();
        }

        public static void setLocales(Configuration configuration, LocaleListCompat locales) {
            configuration.setLocales((LocaleList) locales.unwrap());
        }
    }

    /**
     * Gets the locales list for the object.
     *
     * @param config The configuration to look in for locales
     * @return The configuration's locales
     */
    public static LocaleListCompat getLocales(Configuration config) {
        // Each call builds a new wrapper around the configuration's current LocaleList.
        return LocaleListCompat.wrap(ConfigurationApi24.getLocales(config));
    }

    /**
     * Sets the locales of the configuration.
     *
     * @param config The configuration to modify
     * @param locales The given LocaleListCompat to apply
     */
    public static void setLocales(Configuration config, LocaleListCompat locales) {
        ConfigurationApi24.setLocales(config, locales);
    }
}
