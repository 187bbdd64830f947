// Stand-in for the Flutter embedding API's FlutterPlugin (io.flutter.embedding.engine.plugins): the
// engine attaches a plugin with a binding that names the engine.
package io.flutter.embedding.engine.plugins;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

public interface FlutterPlugin {

    void onAttachedToEngine(@NonNull FlutterPluginBinding binding);

    void onDetachedFromEngine(@NonNull FlutterPluginBinding binding);

    /**
     * Unlike Flutter's, gives no context or messenger.
     */
    class FlutterPluginBinding {
        private final FlutterEngine flutterEngine;

        public FlutterPluginBinding(@NonNull FlutterEngine flutterEngine) {
            this.flutterEngine = flutterEngine;
        }

        @NonNull
        public FlutterEngine getFlutterEngine() {
            return flutterEngine;
        }
    }
}
