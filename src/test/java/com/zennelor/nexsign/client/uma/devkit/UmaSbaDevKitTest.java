package com.zennelor.nexsign.client.uma.devkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.templatemanager.operation.TemplateInfoManager;
import com.zennelor.nexsign.client.uma.devkit.messages.serverbasedauth.SbaConstants;
import com.zennelor.nexsign.client.uma.devkit.messages.serverbasedauth.UmaSbaParameters;
import com.zennelor.nexsign.client.uma.sdk.UmaAuthenticator;
import com.zennelor.nexsign.client.uma.sdk.UmaAuthenticators;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import testing.Device;
import testing.Phone;

/**
 * Server-based authentication on a shared device (a kiosk), each job started from an app screen with
 * UmaSbaDevKit and run through SbaOperationActivity, UmaOperationActivity, the UAF client and the
 * biometrics manager against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UmaSbaDevKitTest {
    /** The kiosk's own key needs no user: the users prove themselves with their face. */
    static final String POLICY = "uvless";

    /**
     * The booted application context; localTemplate reads templates through it.
     */
    private Context context;
    private StandInServer server;

    /**
     * Each test gets a freshly booted device and an empty server, so device registration is
     * repeated wherever a test needs it.
     */
    @Before
    public void boot() throws Exception {
        context = Device.boot();
        server = new StandInServer();
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** An UmaSbaDevKit call, as an app makes it with the server's URL. */
    interface Job {
        /**
         * Has the same shape as UmaSbaDevKit's static job methods, so deviceRegister, userRegister
         * and the rest can be passed as method references.
         */
        void start(String baseUrl, Activity activity, UmaSbaParameters parameters, UmaDevKit.UmaOperationListener listener);
    }

    /** The job (with its operation code) for a user of the kiosk device1, started from an app screen. */
    private UmaDevKitTest.Outcome run(Job job, String operation, String user) {
        // No user stands in front of the phone, so any prompt the jobs show goes unanswered.
        Phone phone = new Phone(null);
        Activity app = phone.start(new Intent(RuntimeEnvironment.getApplication(), Activity.class));
        UmaDevKitTest.Outcome outcome = new UmaDevKitTest.Outcome();
        job.start(server.url(), app, parameters(operation, user), outcome);
        phone.runUntil(() -> outcome.code != null, Duration.ofSeconds(60));
        // what the operation starts as it ends (the UAF client's deregistration)
        phone.runUntil(() -> phone.top() == app, Duration.ofSeconds(60));
        return outcome;
    }

    private static UmaSbaParameters parameters(String operation, String user) {
        // The tenant, app, client, device id and authenticator name are fixed; localTemplate
        // builds its lookup keys from the same values. Device jobs pass a null user.
        UmaSbaParameters parameters = new UmaSbaParameters(operation, "tenant", "app", "client", "device1", "sba-face");
        parameters.setUserId(user);
        // Each job targets only the kiosk's uvless key.
        parameters.setTargetAuthenticators(new ArrayList<>(Collections.singletonList(POLICY)));
        return parameters;
    }

    /**
     * The outcome's message is the assertion's failure text, so a failing job reports why. The
     * code is an Integer that is unboxed for the comparison.
     */
    private UmaDevKitTest.Outcome succeeds(Job job, String operation, String user) {
        UmaDevKitTest.Outcome outcome = run(job, operation, user);
        assertEquals(outcome.message, UmaDevKitTest.SUCCESS, (int) outcome.code);
        return outcome;
    }

    private List<UmaAuthenticator> authenticators(Job job, String operation, String user) {
        // Reads the list from the "authenticators" extra of the result data. The cast fails if a
        // job returns anything else under that key.
        return ((UmaAuthenticators) succeeds(job, operation, user).data.getSerializableExtra("authenticators")).getUmaAuthenticators();
    }

    /** Whether the server lists the kiosk's key as registered. */
    private boolean deviceRegistered() {
        // Asks the server (job "86", no user) for the device's authenticators and returns the
        // registered flag of the first one named POLICY.
        for (UmaAuthenticator authenticator : authenticators(UmaSbaDevKit::getAuthenticators, "86", null)) {
            if (POLICY.equals(authenticator.getName())) {
                return authenticator.isRegistered();
            }
        }
        // Reached only when POLICY is missing from the list, so absence fails the test instead of
        // reading as "not registered".
        throw new AssertionError(POLICY + " is not listed");
    }

    /** The template id of the user's face template on the kiosk, or null. */
    private String localTemplate(String user) {
        // Builds both keys from the parameters' values. For user carol the lookup is
        // "SBAtenantappclient" and "SBAcarolsba-face".
        return TemplateInfoManager.getTemplateIdOnlyForSBA(context, "SBAtenantappclient", "SBA" + user + "sba-face");
    }

    @Test
    public void deviceRegistration() {
        // A successful device registration hands back a contextId in its result data.
        assertNotNull(succeeds(UmaSbaDevKit::deviceRegister, "81", null).data.getStringExtra("contextId"));
        assertTrue(deviceRegistered());
    }

    @Test
    public void getAuthenticatorsTellsWhetherTheDeviceIsRegistered() {
        // On a fresh server the key is listed but not registered.
        assertFalse(deviceRegistered());
        succeeds(UmaSbaDevKit::deviceRegister, "81", null);
        assertTrue(deviceRegistered());
    }

    @Test
    public void hasSharedTemplateListsTheUsersTemplates() {
        succeeds(UmaSbaDevKit::deviceRegister, "81", null);
        // Before carol registers, the template list is empty but the job itself still succeeds.
        assertTrue(authenticators(UmaSbaDevKit::hasSharedTemplate, SbaConstants.SBA_OP_HAS_SHARED_TEMPLATE, "carol").isEmpty());
        succeeds(UmaSbaDevKit::userRegister, "83", "carol");
        List<UmaAuthenticator> templates = authenticators(UmaSbaDevKit::hasSharedTemplate, SbaConstants.SBA_OP_HAS_SHARED_TEMPLATE, "carol");
        // After registration exactly one template is listed, under the authenticator name from
        // parameters, and it is marked registered.
        assertEquals(1, templates.size());
        assertEquals("sba-face", templates.get(0).getName());
        assertTrue(templates.get(0).isRegistered());
    }

    @Test
    public void userRegistrationLeavesTheTemplateOnTheServerOnly() {
        succeeds(UmaSbaDevKit::deviceRegister, "81", null);
        assertNotNull(succeeds(UmaSbaDevKit::userRegister, "83", "carol").data.getStringExtra("contextId"));
        // Registering the user stores nothing on the kiosk; the lookup returns null.
        assertNull(localTemplate("carol"));
    }

    @Test
    public void userAuthenticationVerifiesAgainstTheServersTemplate() {
        succeeds(UmaSbaDevKit::deviceRegister, "81", null);
        succeeds(UmaSbaDevKit::userRegister, "83", "carol");
        // Authentication must yield an ID_TOKEN. Only after it does the template appear locally.
        assertNotNull(succeeds(UmaSbaDevKit::userAuthenticate, "84", "carol").data.getStringExtra("ID_TOKEN"));
        // kept in the kiosk's cache until it expires
        assertNotNull(localTemplate("carol"));
    }

    @Test
    public void userDeregistrationRemovesTheTemplate() {
        succeeds(UmaSbaDevKit::deviceRegister, "81", null);
        succeeds(UmaSbaDevKit::userRegister, "83", "carol");
        succeeds(UmaSbaDevKit::userDeregister, "85", "carol");
        // Deregistration clears both the local copy and the server's entry.
        assertNull(localTemplate("carol"));
        assertTrue(authenticators(UmaSbaDevKit::hasSharedTemplate, SbaConstants.SBA_OP_HAS_SHARED_TEMPLATE, "carol").isEmpty());
    }

    @Test
    public void deviceDeregistration() {
        succeeds(UmaSbaDevKit::deviceRegister, "81", null);
        succeeds(UmaSbaDevKit::deviceDeregister, "82", null);
        // After device deregistration the server reports the key as unregistered again.
        assertFalse(deviceRegistered());
    }

    @Test
    public void userOperationsNeedARegisteredDeviceAndTheUsersTemplate() {
        // SD_NOT_REGISTERED_DEVICE
        assertEquals(219001, (int) run(UmaSbaDevKit::userRegister, "83", "carol").code);
        succeeds(UmaSbaDevKit::deviceRegister, "81", null);
        // UMA_NOT_FOUND_REGISTERED_AUTHENTICATOR: no template for dave
        assertEquals(151009, (int) run(UmaSbaDevKit::userAuthenticate, "84", "dave").code);
        // Deregistering an unknown user fails with the same code as authenticating one.
        assertEquals(151009, (int) run(UmaSbaDevKit::userDeregister, "85", "dave").code);
        succeeds(UmaSbaDevKit::deviceDeregister, "82", null);
        // carol never registered in this test. The device error is still what is reported once the
        // device key is gone, so that check comes before the template check.
        assertEquals(219001, (int) run(UmaSbaDevKit::userAuthenticate, "84", "carol").code);
    }
}
