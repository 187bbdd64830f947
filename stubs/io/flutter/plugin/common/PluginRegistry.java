// Stand-in for the Flutter embedding API's PluginRegistry (io.flutter.plugin.common): only the
// legacy Registrar's messenger and activity, which the host that plays the engine provides.
package io.flutter.plugin.common;

import android.app.Activity;

import androidx.annotation.NonNull;

public interface PluginRegistry {

    interface Registrar {
        @NonNull
        BinaryMessenger messenger();

        Activity activity();
    }
}
