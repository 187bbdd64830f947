/*
 * An empty FlutterApplication subclass.
 */
package com.zennelor.nexsign.client.flutter.plugin.flutter_uma.base;

import io.flutter.app.FlutterApplication;

public final class App extends FlutterApplication {
}
