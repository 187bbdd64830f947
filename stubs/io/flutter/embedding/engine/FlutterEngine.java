// Stand-in for the Flutter embedding API's FlutterEngine (io.flutter.embedding.engine): no Dart VM,
// only the engine's messenger that plugins open their channels on.
package io.flutter.embedding.engine;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    @NonNull
    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
