/*
 * Picks a secure-storage backend from the seventh character of the aaid text, passing the key
 * type, aaid and appId through unchanged.
 */
package unnamed;

import android.content.Context;

public final class AuthHandlerFactory {
    public static SecureStorageApi create(final Context context, final char keyType,
        final byte[] aaid, final byte[] appId) {
        // The bytes are decoded with the platform charset and index 6 is read. For example,
        // "53D5#1450" gives '4' and so an SmStorageBackend. Any character other than '2', '4' or
        // '5' returns null.
        switch (new String(aaid).charAt(6)) {
            case '2':
                return new SmStorageBackend(context, '2', keyType, aaid, appId);
            case '4':
                return new SmStorageBackend(context, '4', keyType, aaid, appId);
            case '5':
                return new KeyHandleStore(context, keyType, aaid, appId);
        }
        return null;
    }
}
