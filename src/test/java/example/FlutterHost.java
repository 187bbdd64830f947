package example;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennelor.nexsign.client.flutter.plugin.flutter_uma.FlutterUmaPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import testing.Device;
import testing.Phone;
import testing.PinUser;

/**
 * The example start: plays the Flutter engine's part for method calls on channel "flutter_uma", sent
 * one after another on one phone. Run by
 * {@code mvn -q test -Dtest=FlutterHost -Dmethod=NAME[,NAME...] -Dargs=JSON [-Dpin=PIN] [-Dserver=URL]};
 * without a server URL (nor a nexsignUrl in the arguments) it starts the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHost {
    /** What the Dart side gets back from a call. */
    public static final class Reply implements MethodChannel.Result {
        public Object value;
        public String error;
        public boolean notImplemented;
        volatile boolean done;

        @Override public void success(Object result) { value = result; done = true; }
        @Override public void error(@NonNull String code, String message, Object details) { error = code + ": " + message; done = true; }
        @Override public void notImplemented() { notImplemented = true; done = true; }

        @Override public String toString() {
            return notImplemented ? "notImplemented" : error != null ? "error " + error : String.valueOf(value);
        }
    }

    public Phone phone;
    public Activity activity;
    private final FlutterEngine engine = new FlutterEngine();

    /** Opens the host activity on a phone with this user in front of it and attaches the plugin. */
    public FlutterHost open(Phone.User user) {
        phone = new Phone(user);
        activity = phone.start(new Intent(RuntimeEnvironment.getApplication(), Activity.class));
        FlutterUmaPlugin plugin = new FlutterUmaPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(engine));
        plugin.onAttachedToActivity(() -> activity);
        return this;
    }

    /** Sends the call as Dart would, and runs the phone until the reply comes. */
    public Reply call(String method, Map<String, Object> arguments) {
        Reply reply = new Reply();
        engine.getDartExecutor().send("flutter_uma", new MethodCall(method, arguments), reply);
        phone.runUntil(() -> reply.done, Duration.ofSeconds(120));
        return reply;
    }

    @Test
    public void start() throws Exception {
        Device.boot();
        Map<String, Object> arguments = new Gson().fromJson(System.getProperty("args", "{}"), new TypeToken<Map<String, Object>>() {}.getType());
        StandInServer server = null;
        if (!arguments.containsKey("nexsignUrl")) {
            String url = System.getProperty("server");
            if (url == null) {
                server = new StandInServer();
                server.start();
                url = server.url();
            }
            arguments.put("nexsignUrl", url);
        }
        String pin = System.getProperty("pin");
        open(pin == null ? null : new PinUser(pin));
        for (String method : System.getProperty("method").split(",")) {
            System.out.println(call(method, arguments));
        }
        if (server != null) {
            server.stop();
        }
    }
}
