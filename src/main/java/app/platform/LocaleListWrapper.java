/*
 * Backs LocaleListDelegate with a platform LocaleList, passing each query, equality check, hash
 * and tag conversion to that list. unwrap returns the same list instance it holds.
 */
package app.platform;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListWrapper implements LocaleListDelegate {
    public final LocaleList list;

    public LocaleListWrapper(Object list) {
        this.list = (LocaleList) list;
    }

    @Override
    public Locale get(int index) {
        return this.list.get(index);
    }

    @Override
    public boolean isEmpty() {
        return this.list.isEmpty();
    }

    @Override
    public int size() {
        return this.list.size();
    }

    /**
     * Compares the wrapped list with the other delegate's unwrapped object, so two wrappers around
     * equal LocaleLists are equal, which matches hashCode.
     */
    @Override public boolean equals(Object other) {
        return this.list.equals(((LocaleListDelegate) other).unwrap());
    }

    @Override
    public int hashCode() {
        return this.list.hashCode();
    }

    @Override
    public String toString() {
        return this.list.toString();
    }

    @Override
    public String toLanguageTags() {
        return list.toLanguageTags();
    }

    @Override
    public Object unwrap() {
        return this.list;
    }
}
