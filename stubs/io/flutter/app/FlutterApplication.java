// Stand-in for the Flutter embedding API's FlutterApplication (io.flutter.app): the real one starts
// the Flutter loader; with no engine to load it is a plain Application.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
