/*
 * Runs the UAF client's operations end to end under Robolectric, each one started the way an app
 * starts it. Every test builds a FIDO_OPERATION intent with run, which starts it on a simulated
 * Phone, optionally with a PIN user answering prompts, and reads back the result intent's error
 * code or discovery data. Request messages come from a StandInServer that is started fresh before
 * each test and stopped after it. Some requests are edited by string replacement to provoke policy
 * or facet errors. Keys are counted straight from the ASM database. Deregistration and
 * completion-status checks only make sense after a registration in the same test.
 */
package com.zennelor.nexsign.client.uaf.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennelor.nexsign.client.uaf.client.common.message.DiscoveryData;
import com.zennelor.nexsign.client.uaf.client.common.message.ErrorCode;
import com.zennelor.nexsign.client.uaf.client.sdk.ReturnUafRequest;
import com.zennelor.nexsign.client.uaf.client.sdk.UafClient;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;
import com.zennelor.nexsign.spec.uaf.transport.UafStatusCode;
import com.zennelor.nexsign.spec.uaf.transport.context.RpContext;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;
import testing.Device;
import testing.Phone;
import testing.PinUser;

/**
 * The UAF client's operations, started as an app starts them: an intent to OxygenActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class OxygenTest {
    /**
     * Set by boot before every test: the application context that storedKeys uses to locate the
     * ASM database.
     */
    private Application context;
    private StandInServer server;

    @Before
    public void boot() throws Exception {
        // The device is prepared before the server starts, so every test begins from a freshly
        // booted phone with no keys.
        context = Device.boot();
        server = new StandInServer();
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds the intent with the fixed type, MIME type and empty channel bindings. It then merges
     * any extras and adds the message only when one is given (DISCOVER passes none). Because
     * putExtras runs after the fixed extras, extras with the same key would replace them. The
     * method waits up to 60 seconds for the client activity to finish and returns its result
     * intent. A null user means no one answers any prompt the client shows.
     */
    static Intent run(String type, String message, Intent extras, Phone.User user) {
        Phone phone = new Phone(user);
        Intent intent = new Intent("org.fidoalliance.intent.FIDO_OPERATION")
                .setType("application/fido.uaf_client+json").putExtra("UAFIntentType", type)
                .putExtra("channelBindings", "{}");
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (message != null) {
            intent.putExtra("message", message);
        }
        Activity client = phone.start(intent);
        return phone.finish(client, Duration.ofSeconds(60)).getResultIntent();
    }

    /** A UAF request of the stand-in server for alice and the PIN, as the app passes it on. */
    String request(String operation) {
        // Fetches a request for the given operation ("Reg", "Auth" or "Dereg") with an RP context
        // of user alice and policy pin. A null result means the fetch failed, so the assertion
        // stops the test there. The protocol message is then wrapped in UafMessage JSON, which is
        // the form the intent's "message" extra carries.
        ReturnUafRequest request = UafClient.getUafRequest(operation, server.url() + "uaf/request",
                RpContext.newBuilder().setUserName("alice").setPolicyName("pin").build().toJson());
        assertNotNull(request);
        return UafMessage.newBuilder(request.getUafRequest()).build().toJson();
    }

    private int storedKeys() {
        // Opens asmdb.db read-only and counts KEY_ID rows. Try-with-resources closes both the
        // cursor and the database, so repeated counts in one test do not leak handles.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("asmdb.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT KEY_ID FROM ASMDB", null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void discoverListsThePinAuthenticator() {
        // Discovery needs neither a message nor a user.
        Intent result = run("DISCOVER", null, null, null);
        assertEquals("DISCOVER_RESULT", result.getStringExtra("UAFIntentType"));
        // Parses and re-serialises the discovery data, so the substring check runs on the class's
        // own JSON form rather than on the raw extra.
        String aaids = DiscoveryData.fromJson(result.getStringExtra("discoveryData")).toJson();
        assertTrue(aaids, aaids.contains("\"aaid\":\"53D5#1550\""));
    }

    @Test
    public void checkPolicy() {
        // The default of -1 makes a missing errorCode extra fail the assertion instead of passing
        // as zero.
        assertEquals(ErrorCode.NO_ERROR, run("CHECK_POLICY", request("Reg"), null, null).getShortExtra("errorCode", (short) -1));
        // Both AAIDs named in the request are swapped for ones no installed authenticator has, so
        // the policy can no longer be met.
        String unknown = request("Reg").replace("53D5#1550", "ABCD#0001").replace("53D5#1450", "ABCD#0002");
        assertEquals(ErrorCode.NO_SUITABLE_AUTHENTICATOR, run("CHECK_POLICY", unknown, null, null).getShortExtra("errorCode", (short) -1));
        // An extension the authenticator does not know is ignored unless it is marked fail_if_unknown.
        String optional = request("Reg").replace("[\\\"53D5#1550\\\"]",
                "[\\\"53D5#1550\\\"],\\\"exts\\\":[{\\\"id\\\":\\\"ext\\\",\\\"data\\\":\\\"\\\",\\\"fail_if_unknown\\\":false}]");
        // The protocol message sits as a string inside the UafMessage JSON, so its quotes appear
        // as \" and the replacement must match that form. This check proves the replacement hit;
        // otherwise the NO_ERROR below would pass on an unchanged request.
        assertTrue(optional.contains("exts"));
        assertEquals(ErrorCode.NO_ERROR, run("CHECK_POLICY", optional, null, null).getShortExtra("errorCode", (short) -1));
    }

    @Test
    public void registerAuthenticateDeregister() {
        // Registers with PIN 135792. The same PIN is used for authentication below, because the
        // key is bound to it.
        Intent registered = run("UAF_OPERATION", request("Reg"), null, new PinUser("135792"));
        assertEquals(ErrorCode.NO_ERROR, registered.getShortExtra("errorCode", (short) -1));
        // Only after the server accepts the response is exactly one key expected in the ASM
        // database.
        assertEquals(UafStatusCode.OK, UafClient.sendRegistrationResponse(registered, server.url() + "uaf/response", null).getStatusCode());
        assertEquals(1, storedKeys());

        Intent authenticated = run("UAF_OPERATION", request("Auth"), null, new PinUser("135792"));
        assertEquals(ErrorCode.NO_ERROR, authenticated.getShortExtra("errorCode", (short) -1));
        assertEquals(UafStatusCode.OK, UafClient.sendAuthenticationResponse(authenticated, server.url() + "uaf/response", null).getStatusCode());

        // One deregistration request serves both the policy check and the operation.
        String deregistration = request("Dereg");
        assertEquals(ErrorCode.NO_ERROR, run("CHECK_POLICY", deregistration, null, null).getShortExtra("errorCode", (short) -1));
        // Deregistration runs with no user, so it must not prompt anyone.
        assertEquals(ErrorCode.NO_ERROR, run("UAF_OPERATION", deregistration, null, null).getShortExtra("errorCode", (short) -1));
        assertEquals(0, storedKeys());
    }

    @Test
    public void aFailedCompletionStatusDeregistersTheNewKey() {
        // The registration response is never sent to the server. The key exists locally only, and
        // the count is checked before the completion status is sent.
        Intent registered = run("UAF_OPERATION", request("Reg"), null, new PinUser("135792"));
        assertEquals(1, storedKeys());
        // Sends the registration response back as the completion status with a failing
        // responseCode, stored as a short extra. The client must then remove the key it just
        // created.
        run("UAF_OPERATION_COMPLETION_STATUS", registered.getStringExtra("message"),
                new Intent().putExtra("responseCode", (short) UafStatusCode.UNACCEPTABLE_ATTESTATION), null);
        assertEquals(0, storedKeys());
    }

    @Test
    public void anAppIdOfAnotherAppIsRefused() {
        // The server's request carries an empty appID. Replacing it with another app's facet must
        // make the client refuse with UNTRUSTED_FACET_ID. The contains check guards against the
        // replacement silently missing.
        String foreign = request("Reg").replace("\\\"appID\\\":\\\"\\\"", "\\\"appID\\\":\\\"android:apk-key-hash:another-app\\\"");
        assertTrue(foreign.contains("another-app"));
        assertEquals(ErrorCode.UNTRUSTED_FACET_ID, run("UAF_OPERATION", foreign, null, new PinUser("135792")).getShortExtra("errorCode", (short) -1));
    }
}
