package app.platform;

import android.os.LocaleList;

import java.util.Locale;

import androidx.core.text.ICUCompat;

/**
 * LocaleListCompat helps manage a set of Locale objects in an ordered list.
 */
public final class LocaleListCompat {

    /**
     * This is built once at class initialisation from a zero-length LocaleList. getEmpty always
     * returns this same instance.
     */
    public static final LocaleListCompat EMPTY = create();

    public final LocaleListDelegate impl;

    public LocaleListCompat(LocaleListDelegate impl) {
        this.impl = impl;
    }
    public static class LocaleUtils {
        /**
         * These are the platform pseudo-locales. In matchesLocale they never match another locale
         * of the same language.
         */
        public static final Locale[] PSEUDO_LOCALES = new Locale[] {new Locale("en", "XA"),
                new Locale("ar", "XB")};

        public static Locale forLanguageTag(String languageTag) {
            return Locale.forLanguageTag(languageTag);
        }

        public static boolean isPseudoLocale(Locale locale) {
            for (Locale pseudoLocale : PSEUDO_LOCALES) {
                if (pseudoLocale.equals(locale)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Equal locales match, and different languages never do. A pseudo-locale matches only
         * itself. Otherwise, if locale1 has a script, the scripts must agree. If it has none, a
         * locale1 without a region matches any region. The check is not symmetric: (en, en-GB)
         * matches, but (en-GB, en) does not.
         */
        public static boolean matchesLocale(Locale locale1, Locale locale2) {
            if (locale1.equals(locale2)) {
                return true;
            } else if (!locale1.getLanguage().equals(locale2.getLanguage())) {
                return false;
            } else if (isPseudoLocale(locale1) || isPseudoLocale(locale2)) {
                return false;
            } else {
                final String script = ICUCompat.maximizeAndGetScript(locale1);
                if (script.isEmpty()) {
                    final String region = locale1.getCountry();
                    return (region.isEmpty() || region.equals(locale2.getCountry()));
                } else {
                    return script.equals(ICUCompat.maximizeAndGetScript(locale2));
                }
            }
        }

    }
    public static class LocaleListApi {

        public static LocaleList create(Locale... locales) {
            return new LocaleList(locales);
        }

        public static LocaleList getAdjustedDefault() {
            return LocaleList.getAdjustedDefault();
        }

        public static LocaleList getDefault() {
            return LocaleList.getDefault();
        }
    }

    /**
     * Creates a new {@link LocaleListCompat} instance with the given {@link Locale} objects.
     *
     * @param list the locales, in order
     * @return a new instance
     */
    public static LocaleListCompat create(Locale... list) {
        return wrap(LocaleListApi.create(list));
    }

    /**
     * Returns a new {@link LocaleListCompat} object from a list of language tags.
     *
     * @param list a series of language tags separated by comma (','):
     *             e.g. "en-US,ar"; {@code null} or an empty string gives the empty list
     */
    public static LocaleListCompat forLanguageTags(String list) {
        // Both null and "" return the shared EMPTY instance.
        if (list == null || list.isEmpty()) {
            return getEmpty();
        } else {
            // A limit of -1 keeps trailing empty fields, so "en," yields two tags, the second
            // empty. Tags are not trimmed: "en, ar" passes " ar".
            final String[] tags = list.split(",", -1);
            final Locale[] localeArray = new Locale[tags.length];
            for (int i = 0; i < localeArray.length; i++) {
                localeArray[i] = LocaleUtils.forLanguageTag(tags[i]);
            }
            return create(localeArray);
        }
    }

    /**
     * Gets the empty {@link LocaleListCompat} instance.
     */
    public static LocaleListCompat getEmpty() {
        return EMPTY;
    }

    /**
     * Wraps a {@link LocaleList} as a new {@link LocaleListCompat} object.
     */
    public static LocaleListCompat wrap(LocaleList list) {
        return new LocaleListCompat(new LocaleListWrapper(list));
    }

    public Locale get(int index) {
        return this.impl.get(index);
    }

    /**
     * Checks if the locale list is empty.
     */
    public boolean isEmpty() {
        return this.impl.isEmpty();
    }

    /**
     * Returns the size of the list.
     */
    public int size() {
        return this.impl.size();
    }

    /**
     * Equality and hashing defer to the wrapped LocaleList, so two wrappers of equal lists are
     * equal.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof LocaleListCompat
                && impl.equals(((LocaleListCompat) other).impl);
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }

    @Override
    public String toString() {
        return impl.toString();
    }

    public String toLanguageTags() {
        return impl.toLanguageTags();
    }

    public Object unwrap() {
        return impl.unwrap();
    }
}
