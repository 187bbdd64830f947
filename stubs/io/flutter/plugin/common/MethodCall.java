// Stand-in for the Flutter embedding API's MethodCall (io.flutter.plugin.common): a method name and
// its arguments, already decoded (a Map of argument name to value, or null).
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(@NonNull String method, @Nullable Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * Returns the argument of that name, or null when there are no arguments or none of that name.
     * Arguments that are not a Map throw ClassCastException, as in the real API.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T argument(@NonNull String key) {
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        // Flutter also reads JSONObject arguments; this stub throws for them.
        throw new ClassCastException();
    }
}
