package app.platform;

import java.util.Locale;

/**
 * What LocaleListCompat asks of the list it wraps.
 */
public interface LocaleListDelegate {
    /**
     * Indices run from 0 to size() - 1.
     */
    Locale get(int index);

    boolean isEmpty();

    int size();

    String toLanguageTags();

    Object unwrap();
}
