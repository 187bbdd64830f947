/*
 * Starts the ASM activity as a UAF client does, with an intent carrying an ASM request as JSON,
 * lets a Phone.User act on its screens, and decodes the result intent into an AsmResponse. A
 * registration's key id is then found in the ASM's SQLite table, listed by GetRegistrations, used
 * to sign on Authenticate and removed by Deregister. Other tests cover GetInfo, a user selector
 * between two registrations, refused indexes and versions, and the service binder.
 */
package com.zennelor.nexsign.client.uaf.asm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.FingerUser.Move.ENROLLED;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.Parcel;
import android.widget.ListView;

import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.uaf.R;
import com.zennelor.nexsign.client.uaf.asm.ui.SelectorUI;
import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorTest;
import com.zennelor.nexsign.spec.uaf.asm.AsmRequest;
import com.zennelor.nexsign.spec.uaf.asm.AsmResponse;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticateIn;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticateOut;
import com.zennelor.nexsign.spec.uaf.asm.DeregisterIn;
import com.zennelor.nexsign.spec.uaf.asm.GetInfoOut;
import com.zennelor.nexsign.spec.uaf.asm.GetRegistrationsOut;
import com.zennelor.nexsign.spec.uaf.asm.RegisterIn;
import com.zennelor.nexsign.spec.uaf.asm.RegisterOut;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.v1tlv.AuthAssertion;
import com.zennelor.nexsign.spec.uaf.v1tlv.RegAssertion;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Device;
import testing.FingerUser;
import testing.Phone;
import testing.PinUser;

/**
 * The ASM's requests, each started as the UAF client starts it, reaching the PIN authenticator.
 */
@RunWith(RobolectricTestRunner.class)
public class AsmTest {
    static final String APP_ID = "https://example.com/facets";
    /**
     * Base64url without padding of fixed text, reused by every register and authenticate request.
     */
    static final String CHALLENGE = BaseEncoding.base64Url().omitPadding().encode("final challenge params".getBytes());
    /**
     * Index of the PIN authenticator; getInfoListsTheAuthenticators checks that AAID 53D5#1550
     * sits at this index.
     */
    static final short PIN = 1;

    private Application context;

    @Before
    public void boot() {
        context = Device.boot();
    }

    /**
     * A null user means no one acts on any screen the ASM shows; the activity must finish within
     * 30 seconds, and its reply is the message extra of the result intent.
     */
    static AsmResponse run(AsmRequest request, Phone.User user) {
        Phone phone = new Phone(user);
        Activity asm = phone.start(new Intent("org.fidoalliance.intent.FIDO_OPERATION")
                .setType("application/fido.uaf_asm+json")
                .putExtra("message", request.toJson()));
        return AsmResponse.fromJson(phone.finish(asm, Duration.ofSeconds(30)).getResultIntent().getStringExtra("message"));
    }

    /**
     * Every request here uses version UPV10; args is null for requests that take none.
     */
    static AsmRequest request(String type, short index, com.zennelor.nexsign.spec.uaf.common.Message args) {
        return AsmRequest.newBuilder(type).setAsmVersion(Version.UPV10).setAuthenticatorIndex(index).setArgs(args).build();
    }

    static RegAssertion register(String userName, String pin) {
        return register(PIN, userName, new PinUser(pin));
    }

    static RegAssertion register(short index, String userName, Phone.User user) {
        // A successful register gives status 0 and a Base64url assertion in the UAFV1TLV scheme,
        // parsed as a registration assertion.
        AsmResponse response = run(request("Register", index,
                RegisterIn.newBuilder(APP_ID, userName, CHALLENGE, (short) 0x3E07).build()), user);
        assertEquals(0, response.getStatusCode());
        RegisterOut out = RegisterOut.fromJson(response.getResponseData());
        assertEquals("UAFV1TLV", out.getAssertionScheme());
        return new RegAssertion(BaseEncoding.base64Url().decode(out.getAssertion()));
    }

    /**
     * Encoded the way the KEY_ID column and GetRegistrations hold key ids, so they compare as
     * strings.
     */
    static String keyId(RegAssertion registration) {
        return BaseEncoding.base64Url().omitPadding().encode(registration.getKrd().getKeyId());
    }

    /**
     * Reads the ASM database file read-only and collects KEY_ID of every row for APP_ID;
     * try-with-resources closes cursor and database.
     */
    private List<String> storedKeyIds() {
        List<String> keyIds = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("asmdb.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.query("ASMDB", new String[] {"KEY_ID"}, "APP_ID = ?", new String[] {APP_ID}, null, null, null)) {
            while (cursor.moveToNext()) {
                keyIds.add(cursor.getString(0));
            }
        }
        return keyIds;
    }

    @Test
    public void getInfoListsTheAuthenticators() {
        AsmResponse response = run(AsmRequest.newBuilder("GetInfo").setAsmVersion(Version.UPV10).build(), null);
        assertEquals(0, response.getStatusCode());
        // pin stays false unless an entry with this AAID exists, and that entry's index, user
        // verification and key protection alone decide it.
        boolean pin = false;
        for (com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo info : GetInfoOut.fromJson(response.getResponseData()).getAuthenticatorList()) {
            if (info.getAaid().equals("53D5#1550")) {
                pin = info.getAuthenticatorIndex() == PIN && info.getUserVerification() == 4 && info.getKeyProtection() == 2;
            }
        }
        assertTrue(pin);
    }

    @Test
    public void registerListAuthenticateDeregister() throws Exception {
        RegAssertion registration = register("alice", "135792");
        assertEquals("53D5#1550", registration.getKrd().getAaid());
        // Right after registration exactly one row exists for the app, holding the new key id.
        assertEquals(Collections.singletonList(keyId(registration)), storedKeyIds());

        AsmResponse listed = run(request("GetRegistrations", PIN, null), null);
        assertEquals(0, listed.getStatusCode());
        GetRegistrationsOut registrations = GetRegistrationsOut.fromJson(listed.getResponseData());
        assertEquals(APP_ID, registrations.getAppRegistrationList().get(0).getAppId());
        assertEquals(Collections.singletonList(keyId(registration)), registrations.getAppRegistrationList().get(0).getKeyIdList());

        // Authentication is limited to the registered key; the signed data must name that key and
        // its signature must verify against the registration's public key.
        AsmResponse authenticated = run(request("Authenticate", PIN, AuthenticateIn.newBuilder(APP_ID, CHALLENGE)
                .setKeyIdList(Collections.singletonList(keyId(registration))).build()), new PinUser("135792"));
        assertEquals(0, authenticated.getStatusCode());
        AuthAssertion assertion = new AuthAssertion(BaseEncoding.base64Url().decode(
                AuthenticateOut.fromJson(authenticated.getResponseData()).getAssertion()));
        assertArrayEquals(registration.getKrd().getKeyId(), assertion.getSignedData().getKeyId());
        assertTrue(AuthenticatorTest.verifies(AuthenticatorTest.publicKey(registration),
                assertion.getSignedData().encode(), assertion.getSignature()));

        // Deregister needs no user; afterwards the table has no row for the app and
        // GetRegistrations returns an empty list.
        AsmResponse deregistered = run(request("Deregister", PIN, DeregisterIn.newBuilder(APP_ID, keyId(registration)).build()), null);
        assertEquals(0, deregistered.getStatusCode());
        assertTrue(storedKeyIds().isEmpty());
        AsmResponse none = run(request("GetRegistrations", PIN, null), null);
        assertTrue(GetRegistrationsOut.fromJson(none.getResponseData()).getAppRegistrationList().isEmpty());
    }

    /** Picks a user on the ASM's user selector, or cancels it. */
    static Phone.User choosing(String userName, Phone.User before) {
        // Screens other than the selector go to before; with no name the selector is cancelled,
        // otherwise the matching item is clicked and then OK. A name matching no item still
        // presses OK with nothing picked.
        return screen -> {
            if (!(screen instanceof SelectorUI)) {
                return before.act(screen);
            }
            if (userName == null) {
                return screen.findViewById(R.id.cancelButton).performClick();
            }
            ListView list = screen.findViewById(R.id.listUserSelector);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (userName.equals(list.getAdapter().getItem(i))) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
            return screen.findViewById(R.id.okButton).performClick();
        };
    }

    @Test
    public void theUserSelectorPicksWhoSigns() throws Exception {
        // One fingerprint is added and the device booted again, replacing the context from boot,
        // before registering on index 6.
        Device.fingerprints(1);
        context = Device.boot();
        short biometricPrompt = 6;
        // Two users on the same authenticator and app, with no key id list in the request, leave
        // two candidates; the selector decides who signs.
        register(biometricPrompt, "alice", new FingerUser(ENROLLED));
        RegAssertion bob = register(biometricPrompt, "bob", new FingerUser(ENROLLED));

        AsmResponse authenticated = run(request("Authenticate", biometricPrompt, AuthenticateIn.newBuilder(APP_ID, CHALLENGE).build()),
                choosing("bob", new FingerUser(ENROLLED)));
        assertEquals(0, authenticated.getStatusCode());
        AuthAssertion assertion = new AuthAssertion(BaseEncoding.base64Url().decode(
                AuthenticateOut.fromJson(authenticated.getResponseData()).getAssertion()));
        // Picking bob must yield bob's key id and a signature valid under bob's public key.
        assertArrayEquals(bob.getKrd().getKeyId(), assertion.getSignedData().getKeyId());
        assertTrue(AuthenticatorTest.verifies(AuthenticatorTest.publicKey(bob), assertion.getSignedData().encode(), assertion.getSignature()));

        AsmResponse cancelled = run(request("Authenticate", biometricPrompt, AuthenticateIn.newBuilder(APP_ID, CHALLENGE).build()),
                choosing(null, new FingerUser(ENROLLED)));
        // Cancelling the selector is expected to give status 3.
        assertEquals(3, cancelled.getStatusCode());
    }

    @Test
    public void openSettingsPassesTheAuthenticatorsAnswerOn() {
        // No user acts on any screen; the test expects status 1.
        AsmResponse response = run(request("OpenSettings", PIN, null), null);
        assertEquals(1, response.getStatusCode());
    }

    @Test
    public void unknownAuthenticatorsAndVersionsAreRefused() {
        // Index 99 matches no authenticator: status 1 with the further code 65586.
        AsmResponse unknownIndex = run(request("Register", (short) 99,
                RegisterIn.newBuilder(APP_ID, "alice", CHALLENGE, (short) 0x3E07).build()), null);
        assertEquals(1, unknownIndex.getStatusCode());
        assertEquals(Integer.valueOf(65586), unknownIndex.getNexsignStatudCode());

        // The same kind of request under UPV11 gives status 2 and code 131078.
        AsmResponse badVersion = run(AsmRequest.newBuilder("Deregister").setAsmVersion(Version.UPV11)
                .setAuthenticatorIndex(PIN).setArgs(DeregisterIn.newBuilder(APP_ID, BaseEncoding.base64Url().omitPadding().encode(new byte[32])).build()).build(), null);
        assertEquals(2, badVersion.getStatusCode());
        assertEquals(Integer.valueOf(131078), badVersion.getNexsignStatudCode());
    }

    @Test
    public void externalServiceAnswersOverItsBinder() throws Exception {
        // The permission is granted before binding; the activity the service starts is then run on
        // a Phone with no user.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        IBinder binder = Robolectric.setupService(AsmExternalService.class).onBind(new Intent());
        new Phone(null).start(shadowOf(context).getNextStartedActivity());

        // Codes 2, 3 and 1, called in that order, are expected to answer 1, 1 and 0; only code 3
        // gets the callback binder.
        assertEquals(1, call(binder, 2, null));
        boolean[] provisioned = {true};
        IBinder callback = new PolicyCallback(provisioned);
        assertEquals(1, call(binder, 3, callback));
        assertEquals(0, call(binder, 1, null));
    }

    /**
     * Writes the descriptor, then the optional binder, transacts synchronously, rethrows any
     * exception the reply carries and only then reads the int, since the exception header comes
     * first in the reply.
     */
    private static int call(IBinder binder, int code, IBinder argument) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.zennelor.nexsign.client.uaf.asm.ASMInterface");
        if (argument != null) {
            data.writeStrongBinder(argument);
        }
        binder.transact(code, data, reply, 0);
        reply.readException();
        return reply.readInt();
    }

    /**
     * attachInterface under the callback descriptor makes queryLocalInterface return this object,
     * so in-process the service calls onResult directly.
     */
    private static final class PolicyCallback extends android.os.Binder implements uaf.asm.client.PolicyResultCallback {
        final boolean[] result;

        PolicyCallback(boolean[] result) {
            this.result = result;
            attachInterface(this, "com.zennelor.nexsign.client.uaf.asm.ASMAsyncCallback");
        }

        @Override
        public void onResult(boolean checkPolicyResult) {
            // The result lands in the caller's array, which starts at true.
            result[0] = checkPolicyResult;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
