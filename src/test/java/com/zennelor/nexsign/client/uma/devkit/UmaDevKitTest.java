package com.zennelor.nexsign.client.uma.devkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;
import com.google.common.primitives.Bytes;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.android.authfw.pass.sdk.PassDevice;
import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.pincode.PincodeAuthenticatorActivity;
import com.zennelor.nexsign.client.uma.devkit.offline.security.OfflineLocalDataManager;
import com.zennelor.nexsign.client.uma.sdk.UmaAuthenticator;
import com.zennelor.nexsign.client.uma.sdk.UmaAuthenticators;
import com.zennelor.nexsign.client.uma.sdk.builder.UmaUriBuilder;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaOtpIssueResponse;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.util.GsonHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import standin.server.StandInServer;
import testing.Device;
import testing.Phone;
import testing.PinUser;

/**
 * The UMA operations, each started from an app screen with UmaDevKit and run through
 * UmaOperationActivity, the UAF client, the ASM and the PIN authenticator against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UmaDevKitTest {
    /**
     * onSuccess receives this value as requestId for every successful operation in these tests;
     * failures arrive as other error codes.
     */
    static final int SUCCESS = 102200;
    /**
     * Registration and later authentication use the same PIN, so the authenticator accepts the
     * second entry.
     */
    static final String PIN = "135792";

    private Context context;
    private StandInServer server;
    private Phone phone;
    private Activity app;

    @Before
    public void boot() throws Exception {
        // The returned Context is used for the ASM database path, the URI builder and the settings
        // calls.
        context = Device.boot();
        server = new StandInServer();
        server.start();
    }

    @After
    public void stop() {
        server.stop();
        // Clears the fake Samsung Pass flags and queued scans, and returns joda time to the system
        // clock after the offline OTP test shifts it.
        PassDevice.reset();
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Collects one operation's callback; a non-null code is the signal run waits for.
     */
    static final class Outcome implements UmaDevKit.UmaOperationListener {
        /** Set last: the operation's callbacks come on background threads. */
        volatile Integer code;
        /**
         * data and message are plain fields that are read only after code is seen non-null.
         */
        Intent data;
        String message;
        volatile boolean cancelled;

        /**
         * The plain write comes before the volatile write of code, so a thread that reads code
         * non-null also sees data or message.
         */
        @Override public void onSuccess(int requestId, Intent intent) { data = intent; code = requestId; }
        @Override public void onFailure(int error, String text) { message = text; code = error; }
        /**
         * Cancellation has no code of its own, so -1 is set to end run's wait; tests check
         * cancelled.
         */
        @Override public void onCancel() { cancelled = true; code = -1; }
    }

    /**
     * Fixed tenant "tenant", app "app", device "device1" and client "client", with a single target
     * authenticator held in a new ArrayList.
     */
    static UmaParameters parameters(String operation, String user, String authenticator) {
        return new UmaParameters(operation, "tenant", "app", user, "device1", "Y", null,
                new ArrayList<>(Collections.singletonList(authenticator)), "client", null, null, null);
    }

    /** Starts the operation from an app screen, as an app calls UmaDevKit. */
    private Outcome start(Phone.User user, UmaParameters parameters) {
        // Each call replaces phone and app, so later waits and screen checks act on this phone.
        phone = new Phone(user);
        app = phone.start(new Intent(RuntimeEnvironment.getApplication(), Activity.class));
        Outcome outcome = new Outcome();
        switch (parameters.getOperation()) {
            // "10" register, "40" deregister, "90" list authenticators, "92" list offline
            // authenticators; any other code, here "20" and "21", goes to authenticate.
            case "10":
                UmaDevKit.register(server.url(), app, parameters, outcome, null);
                break;
            case "40":
                UmaDevKit.deregister(server.url(), app, parameters, outcome, null);
                break;
            case "90":
                UmaDevKit.getAuthenticators(server.url(), app, parameters, outcome, null);
                break;
            case "92":
                // The offline list takes no server URL.
                UmaDevKit.getOfflineAuthenticators(app, parameters, outcome);
                break;
            default:
                UmaDevKit.authenticate(server.url(), app, parameters, outcome, null);
        }
        // Returns at once; the listener fills the Outcome later, except for calls refused on the
        // spot.
        return outcome;
    }

    private Outcome run(Phone.User user, UmaParameters parameters) {
        Outcome outcome = start(user, parameters);
        // Gives up after 60 seconds of pumping if no callback has set code.
        phone.runUntil(() -> outcome.code != null, Duration.ofSeconds(60));
        return outcome;
    }

    private void register(String user) {
        Outcome registered = run(new PinUser(PIN), parameters("10", user, "pin"));
        assertEquals(SUCCESS, (int) registered.code);
        // A successful registration must also hand back a contextId.
        assertNotNull(registered.data.getStringExtra("contextId"));
    }

    /** Whether getAuthenticators (op 90) lists the policy as registered for the user. */
    private boolean listed(String user, String policy, String systemTypeCode) {
        UmaParameters parameters = parameters("90", user, policy);
        // null for the PIN policy; the Samsung Pass tests pass "B2C".
        parameters.setSystemTypeCode(systemTypeCode);
        // Listing asks for no input, so no scripted user is needed.
        Outcome outcome = run(null, parameters);
        assertEquals(SUCCESS, (int) outcome.code);
        UmaAuthenticators authenticators = (UmaAuthenticators) outcome.data.getSerializableExtra("authenticators");
        boolean found = false;
        // Returns true at the first entry with the policy's name that is registered. An entry that
        // is named but unregistered gives false. A policy that is not listed at all fails the
        // assertion, so it is never mistaken for "not registered".
        for (UmaAuthenticator authenticator : authenticators.getUmaAuthenticators()) {
            if (policy.equals(authenticator.getName())) {
                found = true;
                if (authenticator.isRegistered()) {
                    return true;
                }
            }
        }
        assertTrue(policy + " is listed", found);
        return false;
    }

    @Test
    public void registrationShowsInTheAuthenticatorList() {
        assertFalse(listed("alice", "pin", null));
        register("alice");
        assertTrue(listed("alice", "pin", null));
    }

    @Test
    public void authenticateARegisteredUserOnly() {
        register("alice");
        Outcome authenticated = run(new PinUser(PIN), parameters("20", "alice", "pin"));
        assertEquals(SUCCESS, (int) authenticated.code);
        assertNotNull(authenticated.data.getStringExtra("ID_TOKEN"));

        // bob never registered, so authentication for him must fail with 151009.
        assertEquals(151009, (int) run(new PinUser(PIN), parameters("20", "bob", "pin")).code);
    }

    @Test
    public void confirmationGivesTheOtpOfTheIssuedOtpId() throws Exception {
        register("alice");
        UmaParameters parameters = parameters("21", "alice", "pin");
        // Operation "21" needs an otpId the server issued for alice beforehand.
        parameters.setOtpId(issueOtp(server, "alice"));
        Outcome confirmed = run(new PinUser(PIN), parameters);
        assertEquals(SUCCESS, (int) confirmed.code);
        // A successful confirmation returns a six-digit OTP_NUMBER.
        assertTrue(confirmed.data.getStringExtra("OTP_NUMBER").matches("\\d{6}"));
    }

    /** The relying party asks the server for an otpId, as it does before it sends the user to confirm. */
    public static String issueOtp(StandInServer server, String user) throws Exception {
        // POSTs a CONFIRMATION request for the "pin" authenticator as JSON to the tenant/app OTP
        // issue endpoint. It reads the UmaOtpIssueResponse and returns its otpId. Tenant, app and
        // device match parameters(), so the later confirmation refers to the same issue.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "tenant/app/uma/v2/otp/issue").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        String body = new UmaAuthenticationRequestGet("tenant", "app", Actions.CONFIRMATION, user, "device1", "", null,
                Collections.singletonList("pin"), null, null).toJson();
        // Closing the stream ends the request body before the response is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return GsonHelper.getGson().fromJson(answer, UmaOtpIssueResponse.class).getOtpId();
    }

    @Test
    public void deregistrationRemovesTheKeyOnBothSides() {
        register("alice");
        // The operation reports success before the UAF client's local deregistration ends, which
        // the next line waits for.
        assertEquals(SUCCESS, (int) run(new PinUser(PIN), parameters("40", "alice", "pin")).code);
        // the UAF client's deregistration, started as the operation ends
        phone.runUntil(() -> phone.top() == app, Duration.ofSeconds(60));
        // Server side: pin is no longer registered for alice. Local side: the ASMDB table in
        // asmdb.db has no rows left.
        assertFalse(listed("alice", "pin", null));
        // The database is opened read-only and closed by try-with-resources.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("asmdb.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(0, DatabaseUtils.queryNumEntries(db, "ASMDB"));
        }
    }

    @Test
    public void cancellingThePinScreenCancelsTheOperation() {
        // The scripted user presses back on the PIN screen and ignores every other screen.
        Outcome outcome = run(screen -> {
            if (!(screen instanceof PincodeAuthenticatorActivity)) {
                return false;
            }
            screen.onBackPressed();
            return true;
        }, parameters("10", "alice", "pin"));
        // Backing out of the PIN entry reaches onCancel, not onFailure.
        assertTrue(outcome.cancelled);
    }

    @Test
    public void refusedCalls() {
        // Starts a registration without waiting for it, then waits for the PIN screen, so that
        // operation is still running.
        Outcome running = start(null, parameters("10", "alice", "pin"));
        phone.runUntil(() -> phone.top() instanceof PincodeAuthenticatorActivity, Duration.ofSeconds(60));
        Outcome second = new Outcome();
        // A second call while one is running is refused synchronously: code is already 212010 when
        // the call returns.
        UmaDevKit.getAuthenticators(server.url(), phone.top(), parameters("90", "alice", "pin"), second, null);
        assertEquals(212010, (int) second.code);
        // Backing out ends the first operation; the wait ensures none is running when the next
        // checks start.
        phone.top().onBackPressed();
        phone.runUntil(() -> running.cancelled, Duration.ofSeconds(60));

        UmaParameters noClient = new UmaParameters("20", "tenant", "app", "alice", "device1", "Y", null,
                new ArrayList<>(Collections.singletonList("pin")), null, null, null, null);
        // Parameters without a clientId are refused with 101002.
        assertEquals(101002, (int) run(null, noClient).code);

        // Confirmation parameters that carry both text values and an otpId are refused with
        // 101001.
        UmaParameters textWithOtp = new UmaParameters("21", "tenant", "app", "alice", "device1", "Y", null,
                new ArrayList<>(Collections.singletonList("pin")), "client", null, "Pay 10 EUR", "tc-text");
        textWithOtp.setOtpId("otp1");
        assertEquals(101001, (int) run(null, textWithOtp).code);
    }

    @Test
    public void parseUriGivesBackTheBuiltParameters() {
        UmaUriBuilder builder = UmaUriBuilder.getInstance(context).setOperation("20").setTenant("tenant").setApp("app")
                .setUserId("alice").setDeviceId("device1").setClientId("client").setAuthenticators(Arrays.asList("pin", "fingerprint"));
        // Parsing the built URI must give back the same operation, user, client and authenticator
        // list, in the same order.
        UmaParameters parameters = UmaDevKit.parseUri(Uri.parse(builder.build()), context);
        assertEquals("20", parameters.getOperation());
        assertEquals("alice", parameters.getUserId());
        assertEquals("client", parameters.getClientId());
        assertEquals(Arrays.asList("pin", "fingerprint"), parameters.getTargetAuthenticators());
    }

    @Test
    public void biometricSettingsAreStored() {
        // face accepts level 4 and reads it back. voice refuses level 6, and reading voice then
        // gives 2, not the refused value.
        assertTrue(UmaDevKit.setBiometricsSecurityLevel(context, "face", 4));
        assertEquals(4, UmaDevKit.getBiometricsSecurityLevel(context, "face"));
        assertFalse(UmaDevKit.setBiometricsSecurityLevel(context, "voice", 6));
        assertEquals(2, UmaDevKit.getBiometricsSecurityLevel(context, "voice"));

        // The flag is read back from secure storage under the key the fingerprint authenticators
        // use, as a first byte of 1.
        assertTrue(UmaDevKit.setDisableFingerprintPopupView(context, true));
        // as the fingerprint authenticators read it
        assertEquals(1, SecureStorageManager.newSecureStorage(context).getData("fingerprintView_disable".getBytes())[0]);
    }

    private static UmaParameters passParameters(String operation) {
        UmaParameters parameters = parameters(operation, "alice", "SAMSUNGPASS_FINGER");
        parameters.setSystemTypeCode("B2C");
        return parameters;
    }

    @Test
    public void samsungPassRegistrationAuthenticationAndDeregistration() {
        // Makes the device look like a Samsung phone with Pass installed and fingerprint supported
        // and enabled on an in-display sensor.
        ShadowBuild.setBrand("samsung");
        PassDevice.installed = true;
        PassDevice.supported.add("Fingerprint");
        PassDevice.enabled.add("Fingerprint");
        PassDevice.inDisplaySensor = true;
        // Scan results are consumed in queue order across the four operations below; the queue
        // must be empty once deregistration ends.
        PassDevice.scans.addAll(Arrays.asList(PassDevice.MATCH, PassDevice.NO_MATCH, PassDevice.MATCH, PassDevice.MATCH));

        // No scripted user: only the fake scans decide these operations.
        Outcome registered = run(null, passParameters("10"));
        assertEquals(SUCCESS, (int) registered.code);
        assertTrue(listed("alice", "SAMSUNGPASS_FINGER", "B2C"));

        // PASS_CLIENT_VERIFY_FAIL: a finger that does not match gets no token
        assertEquals(213066, (int) run(null, passParameters("20")).code);
        Outcome authenticated = run(null, passParameters("20"));
        assertEquals(SUCCESS, (int) authenticated.code);
        assertNotNull(authenticated.data.getStringExtra("ID_TOKEN"));

        assertEquals(SUCCESS, (int) run(null, passParameters("40")).code);
        assertTrue(PassDevice.scans.isEmpty());
        // After deregistration the Samsung Pass authenticator is still listed but no longer
        // registered.
        assertFalse(listed("alice", "SAMSUNGPASS_FINGER", "B2C"));
    }

    @Test
    public void offlineOtpComesWithoutTheServer() {
        // Registers with offline OTP enabled, then stops the server, so every OTP below must come
        // from local data alone.
        UmaParameters registration = parameters("10", "alice", "otp");
        registration.setOfflineOtpEnabled(true);
        assertEquals(SUCCESS, (int) run(null, registration).code);
        server.stop();

        UmaParameters otp = parameters("21", "alice", "offline-otp");
        otp.setOfflineOtpEnabled(true);
        Intent first = run(null, otp).data;
        String number = first.getStringExtra("OFFLINE_OTP_MESSAGE");
        // the server's settings: six digits, numeric
        assertTrue(number, number.matches("\\d{6}"));
        // Within the timeout a second request gives the same number.
        assertEquals(number, run(null, otp).data.getStringExtra("OFFLINE_OTP_MESSAGE"));
        // Moves the joda clock forward by otpTimeout milliseconds; the next number must then
        // differ.
        DateTimeUtils.setCurrentMillisOffset(first.getIntExtra("otpTimeout", 0));
        assertNotEquals(number, run(null, otp).data.getStringExtra("OFFLINE_OTP_MESSAGE"));
    }

    @Test
    public void offlineAssertionVerifiesWithTheOfflineKey() throws Exception {
        register("alice");
        // The offline list ("92") must show only offline-passcode as registered; the entry name is
        // the assertion message.
        UmaAuthenticators offline = (UmaAuthenticators) run(null, parameters("92", "alice", "offline-passcode"))
                .data.getSerializableExtra("authenticators");
        for (UmaAuthenticator authenticator : offline.getUmaAuthenticators()) {
            assertEquals(authenticator.getName(), authenticator.getName().equals("offline-passcode"), authenticator.isRegistered());
        }

        UmaParameters signing = parameters("20", "alice", "offline-passcode");
        // Set as plain text; it comes back base64url-encoded in the signed assertion.
        signing.setTransactionIdHash("transaction 1");
        // The message is URL-encoded base64url JSON, decoded in that order below.
        String message = run(new PinUser(PIN), signing).data.getStringExtra("OFFLINE_SIGNING_MESSAGE");
        JsonObject assertion = JsonParser.parseString(new String(BaseEncoding.base64Url().decode(
                URLDecoder.decode(message, "UTF-8")), StandardCharsets.UTF_8)).getAsJsonObject();
        String transaction = assertion.get("transactionIdHash").getAsString();
        assertEquals("transaction 1", new String(BaseEncoding.base64Url().decode(transaction), StandardCharsets.UTF_8));
        // HMAC-SHA256(seed, time + transaction hash) | user | sign counter, signed with the offline key
        byte[] seed = OfflineLocalDataManager.getSeedData(app, signing).getBytes();
        byte[] signed = Bytes.concat(
                Hashing.hmacSha256(seed).hashString(assertion.get("timeStamp").getAsString() + transaction, StandardCharsets.UTF_8).asBytes(),
                "alice".getBytes(), assertion.get("signCount").getAsString().getBytes());
        // Verifies with the public offline key the server holds for this tenant, app, user and
        // device; the signature is base64url-encoded.
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(server.offlineKey("tenant", "app", "alice", "device1"));
        verifier.update(signed);
        assertTrue(verifier.verify(BaseEncoding.base64Url().decode(assertion.get("signature").getAsString())));
    }
}
