package unnamed;

import android.content.Context;

public final class AuthHandlerFactory {
    public static SecureStorageApi create(final Context context, final char keyType,
        final byte[] appId, final byte[] username) {
        switch (new String(appId).charAt(6)) {
            case '2':
                return new SmStorageBackend(context, '2', keyType, appId, username);
            case '4':
                return new SmStorageBackend(context, '4', keyType, appId, username);
            case '5':
                return new KeyHandleStore(context, keyType, appId, username);
        }
        return null;
    }
}
