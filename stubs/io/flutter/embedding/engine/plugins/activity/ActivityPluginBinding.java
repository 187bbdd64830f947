// Stand-in for the Flutter embedding API's ActivityPluginBinding
// (io.flutter.embedding.engine.plugins.activity): the host that plays the engine implements it for
// the activity it attaches.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import androidx.annotation.NonNull;

public interface ActivityPluginBinding {

    @NonNull
    Activity getActivity();
}
