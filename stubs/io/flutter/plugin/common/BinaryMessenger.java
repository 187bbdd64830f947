// Stand-in for the Flutter embedding API's BinaryMessenger (io.flutter.plugin.common), which no
// registry here serves. The real one moves encoded messages between Dart and the platform; here the
// host that plays the engine keeps each channel's handler and calls it with decoded method calls.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface BinaryMessenger {

    /**
     * Sets the handler for calls arriving on the named channel; null removes it.
     */
    void setMessageHandler(@NonNull String channel, @Nullable MethodChannel.MethodCallHandler handler);
}
