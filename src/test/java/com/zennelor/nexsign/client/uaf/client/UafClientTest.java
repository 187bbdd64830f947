package com.zennelor.nexsign.client.uaf.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.uaf.R;
import com.zennelor.nexsign.client.uaf.client.sdk.Authenticator;
import com.zennelor.nexsign.client.uaf.client.sdk.ReturnUafRequest;
import com.zennelor.nexsign.client.uaf.client.sdk.UafClient;
import com.zennelor.nexsign.client.uaf.client.sdk.UafWebViewClient;
import com.zennelor.nexsign.client.uaf.client.sdk.ui.AuthenticatorSelector;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponseList;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;
import com.zennelor.nexsign.spec.uaf.transport.UafStatusCode;
import com.zennelor.nexsign.spec.uaf.transport.context.RpContext;
import com.zennelor.nexsign.spec.uaf.v1tlv.RegAssertion;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;
import testing.Device;
import testing.Phone;
import testing.PinUser;

/**
 * The SDK's UafClient, called from an app's activity, against the stand-in UAF server.
 */
@RunWith(RobolectricTestRunner.class)
public class UafClientTest {
    /**
     * Created and started fresh for each test, so no registration carries over from one test to
     * the next.
     */
    private StandInServer server;
    private Phone phone;
    private Activity app;

    @Before
    public void boot() throws Exception {
        // Prepares the emulated device before the server starts and before any phone opens.
        Device.boot();
        server = new StandInServer();
        server.start();
    }

    @After
    public void stop() {
        // JUnit runs this after every test, including failed ones, so each server started in boot
        // is stopped.
        server.stop();
    }

    /**
     * A null user is passed by tests that script no answers, here discovery, the policy check and
     * the web view checks.
     */
    private void open(Phone.User user) {
        phone = new Phone(user);
        app = phone.start(new Intent(RuntimeEnvironment.getApplication(), Activity.class));
    }

    /**
     * Builds the RpContext JSON for user alice. With no AAIDs it names the "pin" policy; with
     * AAIDs it lists them instead, so context("53D5#1550", "53D5#1561") limits the request to
     * those two.
     */
    private String context(String... aaids) {
        RpContext.Builder context = RpContext.newBuilder().setUserName("alice");
        return (aaids.length == 0 ? context.setPolicyName("pin") : context.setAaids(Arrays.asList(aaids))).build().toJson();
    }

    private String request(String operation, String context) {
        // Operation is "Reg", "Auth" or "Dereg". The assertion fails at once if the server sent
        // nothing back, rather than later inside UafClient.
        ReturnUafRequest request = UafClient.getUafRequest(operation, server.url() + "uaf/request", context);
        assertNotNull(request);
        // Rewraps the returned request as UafMessage JSON, the form the process and checkPolicy
        // calls take.
        return UafMessage.newBuilder(request.getUafRequest()).build().toJson();
    }

    private Intent result(int requestCode) {
        // Blocks for up to 60 seconds until the activity result for this request code arrives, and
        // returns its data Intent.
        return phone.result(requestCode, Duration.ofSeconds(60)).getResultData();
    }

    /**
     * The request codes 10, 20 and 40 only pair each UafClient call with the result read back for
     * it.
     */
    @Test
    public void registerAuthenticateDeregister() {
        open(new PinUser("135792"));
        UafClient.processRegistrationRequest(app, 10, request("Reg", context()));
        Intent registered = result(10);
        assertEquals(0, UafClient.getErrorCode(registered));
        // The registration result is posted to the server, which must accept it with OK before
        // authentication can find the key.
        assertEquals(UafStatusCode.OK, UafClient.sendRegistrationResponse(registered, server.url() + "uaf/response", context()).getStatusCode());

        UafClient.processAuthenticationRequest(app, 20, request("Auth", context()));
        Intent authenticated = result(20);
        assertEquals(0, UafClient.getErrorCode(authenticated));
        assertEquals(UafStatusCode.OK, UafClient.sendAuthenticationResponse(authenticated, server.url() + "uaf/response", context()).getStatusCode());

        UafClient.processDeregistrationRequest(app, 40, request("Dereg", context()));
        assertTrue(UafClient.getDeregistrationResponse(result(40)));
        // After deregistration the server answers a new Auth request for the same context with
        // NOT_FOUND, which shows the deregistration reached the server.
        assertEquals(UafStatusCode.NOT_FOUND, UafClient.getUafRequest("Auth", server.url() + "uaf/request", context()).getStatusCode());
    }

    @Test
    public void discoverAndCheckPolicy() {
        open(null);
        UafClient.discover(app, 90);
        List<String> aaids = new ArrayList<>();
        for (Authenticator authenticator : UafClient.getDiscoverResponse(result(90)).getAvailableAuthenticatorList()) {
            aaids.add(authenticator.getAaid());
        }
        // The list itself is the failure message, so a missing AAID shows what was discovered
        // instead.
        assertTrue(aaids.toString(), aaids.contains("53D5#1550"));

        UafClient.checkPolicy(app, 91, request("Reg", context()));
        assertTrue(UafClient.getCheckPolicyResponse(result(91)));
        // Both AAIDs in the Reg request are swapped for ones the device is not expected to offer,
        // so the policy check must fail with error code 5 instead of returning true.
        UafClient.checkPolicy(app, 92, request("Reg", context()).replace("53D5#1550", "ABCD#0001").replace("53D5#1450", "ABCD#0002"));
        assertEquals(5, UafClient.getErrorCode(result(92)));
    }

    @Test
    public void aPageMessageWithoutItsProtocolMessageStartsNothing() {
        open(null);
        // Binds the web view client to the app's WebView, with request code 30 for any operation
        // it would start.
        UafWebViewClient web = UafWebViewClient.newUafWebViewClient(app, new WebView(app), 30);
        // "{}" carries no uafProtocolMessage, and checkPolicy below gets an empty one; neither may
        // start an operation, so operation must still be null.
        web.processUAFOperation("{}", "done", "failed");
        web.checkPolicy("{\"uafProtocolMessage\":\"\"}", "failed");
        assertNull(web.operation);
    }

    /**
     * Registers with two allowed AAIDs and checks that the key comes from the one the user picks
     * in the authenticator selector, not from some other choice.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes a broken icon to null, as a phone does
    public void theSelectorsChoiceDecides() {
        String uvless = "53D5#1561";
        // The scripted user leaves every other screen alone by returning false. On the selector it
        // clicks the row whose item is the uvless AAID, then presses OK and returns that click's
        // result.
        open(screen -> {
            if (!(screen instanceof AuthenticatorSelector)) {
                return false;
            }
            ListView list = screen.findViewById(R.id.listViewAuthSelection);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (uvless.equals(list.getAdapter().getItem(i))) {
                    // performItemClick needs a row view, so one is built from the adapter for
                    // position i.
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
            return screen.findViewById(R.id.okButton).performClick();
        });
        // Both AAIDs are allowed, so the selector has a choice to make.
        UafClient.processRegistrationRequest(app, 10, request("Reg", context("53D5#1550", uvless)));
        Intent registered = result(10);
        assertEquals(0, UafClient.getErrorCode(registered));
        // The "message" extra holds a UafMessage whose protocol message is the
        // RegistrationResponseList JSON.
        RegistrationResponseList responses = RegistrationResponseList.fromJson(
                UafMessage.fromJson(registered.getStringExtra("message")).getUafProtocolMessage());
        String assertion = responses.getRegistrationResponseList().get(0).getAuthRegAssertionList().get(0).getAssertion();
        // The assertion is base64url TLV; its KRD names the AAID that made the key, which must be
        // the one chosen.
        assertEquals(uvless, new RegAssertion(BaseEncoding.base64Url().decode(assertion)).getKrd().getAaid());
    }
}
