package testing;

import android.app.Activity;

/**
 * A screen of the phone's Settings app (security settings, the screen lock check, the app's
 * details): the user acts on it and leaves it with a result.
 */
public class SettingsScreen extends Activity {
}
