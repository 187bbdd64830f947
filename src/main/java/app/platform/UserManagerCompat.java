package app.platform;

import android.content.Context;
import android.os.UserManager;

/**
 * UserManagerCompat allows to query user manager state.
 */
public class UserManagerCompat {
    /**
     * This calls UserManager.isUserUnlocked directly, a method added in API 24.
     */
    public static class UserManagerApi24 {
        public static boolean isUserUnlocked(Context context) {
            UserManager um = context.getSystemService(UserManager.class);
            return um.isUserUnlocked();
        }
    }

    /**
     * Returns whether the calling user is unlocked.
     */
    public static boolean isUserUnlocked(Context context) {
        return UserManagerApi24.isUserUnlocked(context);
    }
}
