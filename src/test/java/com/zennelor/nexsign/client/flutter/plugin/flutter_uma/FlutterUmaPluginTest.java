/*
 * Drives the plugin through FlutterHost's method channel and checks each reply: platform queries,
 * battery settings, key-value storage, and UMA registration, authentication, OTP and
 * deregistration against a StandInServer started for each test. call flattens alternating key and
 * value strings into the argument map; uma adds the common connection arguments and unwraps the
 * JSON reply. The host opens lazily on the first call, with a PinUser holding 135792.
 */
package com.zennelor.nexsign.client.flutter.plugin.flutter_uma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKitTest;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.FlutterHost;
import standin.server.StandInServer;
import testing.Device;
import testing.PinUser;

/**
 * Each channel method, sent through the example host as Dart sends it, against the server stand-in
 * with the PIN typed on the PIN pad.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterUmaPluginTest {
    private StandInServer server;
    private FlutterHost host;

    @Before
    public void boot() throws Exception {
        Device.boot();
        server = new StandInServer();
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Created on first use, so host.activity exists only after some call has gone through here.
     */
    private FlutterHost host() {
        if (host == null) {
            host = new FlutterHost().open(new PinUser("135792"));
        }
        return host;
    }

    /**
     * Arguments come as key, value, key, value; an odd count makes arguments[i + 1] throw. The
     * string "notImplemented" stands for the host's not-implemented reply so tests compare it like
     * any value.
     */
    private Object call(String method, String... arguments) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < arguments.length; i += 2) {
            map.put(arguments[i], arguments[i + 1]);
        }
        FlutterHost.Reply reply = host().call(method, map);
        return reply.notImplemented ? "notImplemented" : reply.value;
    }

    /** A UMA call with the common arguments: the reply's status, errorCode and data (as JSON). */
    private JsonObject uma(String method, String... arguments) {
        // The common pairs go first, so a key repeated in arguments overwrites them when call puts
        // the pairs into the HashMap; the offline OTP test sends the port-1 URL this way.
        String[] all = {"nexsignUrl", server.url(), "userName", "alice", "tenantId", "tenant", "appId", "app",
                "clientId", "client", "deviceId", "device1"};
        String[] joined = new String[all.length + arguments.length];
        System.arraycopy(all, 0, joined, 0, all.length);
        System.arraycopy(arguments, 0, joined, all.length, arguments.length);
        // The reply is a JSON string: errorCode must be empty and status 1, the whole reply is the
        // failure message, and data is itself a JSON string parsed a second time.
        JsonObject reply = new Gson().fromJson((String) call(method, joined), JsonObject.class);
        assertEquals(reply.toString(), "", reply.get("errorCode").getAsString());
        assertEquals(1, reply.get("status").getAsInt());
        return new Gson().fromJson(reply.get("data").getAsString(), JsonObject.class);
    }

    @Test
    public void platform() throws Exception {
        assertEquals("15", call("getPlatformVersion"));
        assertEquals("Empty", call("getBiometryType"));
        Device.fingerprints(1);
        assertEquals("fpt", call("getBiometryType"));
        // Expected app hash: SHA-1 of the signing signature in URL-safe Base64 without padding or
        // line breaks, so 20 digest bytes give 27 characters.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(Device.signature().toByteArray());
        assertEquals(Base64.encodeToString(sha1, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING), call("getAppHash"));
    }

    @Test
    public void batteryOptimizationViewOpensTheAppDetailsUnlessExempt() {
        // Not yet exempt: the call returns null and starts the app-details settings screen for
        // this package.
        assertNull(call("batteryOptimizationView"));
        Intent details = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.fromParts("package", host.activity.getPackageName(), null), details.getData());

        // Once PowerManager reports the package as ignoring battery optimizations, the same call
        // starts nothing.
        shadowOf(host.activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(host.activity.getPackageName(), true);
        assertNull(call("batteryOptimizationView"));
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }

    @Test
    public void whiteBoxStorage() {
        // Two keys are stored so the test can show that removing a leaves b intact; a missing key
        // reads back as an empty string, not null.
        assertEquals(true, call("wbcStore", "key", "a", "value", "1"));
        assertEquals(true, call("wbcStore", "key", "b", "value", "2"));
        assertEquals(true, call("wbcIsExist", "key", "a"));
        assertEquals(true, call("wbcModify", "key", "a", "value", "3"));
        assertEquals("3", call("wbcGetData", "key", "a"));
        assertEquals(true, call("wbcRemove", "key", "a"));
        assertEquals(false, call("wbcIsExist", "key", "a"));
        assertEquals("", call("wbcGetData", "key", "a"));
        assertEquals("2", call("wbcGetData", "key", "b"));
    }

    @Test
    public void registerAuthenticateAndDeregister() {
        // Each step fails the test on an error reply; the ID_TOKEN from umaReg later serves as the
        // umaToken for umaDereg.
        assertTrue(uma("getTarget").toString().contains("\"pin\""));
        JsonObject registered = uma("umaReg", "authorizationCode", "code1", "dvcBioYn", "Y", "policyId", "pin");
        assertNotNull(registered.get("contextId"));
        assertNotNull(uma("umaAuth", "policyId", "pin").get("ID_TOKEN"));
        assertNotNull(uma("umaDereg", "policyId", "pin", "umaToken", registered.get("ID_TOKEN").getAsString()).get("contextId"));
    }

    @Test
    public void otp() throws Exception {
        // The registration's ID_TOKEN is kept for umaDeregOtp; issueOtp has the server create an
        // OTP for alice, whose id umaGetOtp then reads as six digits.
        JsonObject registered = uma("umaRegOtp", "authorizationCode", "code1", "dvcBioYn", "Y");
        String otpId = UmaDevKitTest.issueOtp(server, "alice");
        assertTrue(uma("umaGetOtp", "otpId", otpId).get("OTP_NUMBER").getAsString().matches("\\d{6}"));
        // no server: nothing listens on port 1
        assertTrue(uma("umaGetOfflineOtp", "nexsignUrl", "http://127.0.0.1:1/").get("OFFLINE_OTP_MESSAGE").getAsString().matches("\\d+"));
        assertNotNull(uma("umaDeregOtp", "umaToken", registered.get("ID_TOKEN").getAsString()).get("contextId"));
    }

    @Test
    public void refusedCalls() {
        // umaReg without policyId is refused with status 0, errorCode 101001 and empty data; call
        // is used because uma would fail on the error.
        assertEquals("{\"status\":0,\"errorCode\":\"101001\",\"data\":\"\"}",
                call("umaReg", "nexsignUrl", server.url(), "userName", "alice", "tenantId", "tenant", "appId", "app",
                        "clientId", "client", "deviceId", "device1", "authorizationCode", "code1", "dvcBioYn", "Y"));
        // A method the plugin does not handle reaches the host's not-implemented reply.
        assertEquals("notImplemented", call("noSuchMethod"));
    }
}
