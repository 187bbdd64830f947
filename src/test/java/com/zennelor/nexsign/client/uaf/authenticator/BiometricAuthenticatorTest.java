/*
 * Arranges a phone for each verification method, then runs Register and Sign through
 * AuthenticatorTest's helpers with that method's authenticator index. It checks the AAID, the
 * signature and the id-list extension. The phone state is set before Device.boot: Device for
 * enrolled fingerprints, screen lock and app metadata, SpassDevice's static fields for Spass, and
 * OperationManager.nextCaptureMismatches for face capture. A FingerUser plays a scripted list of
 * moves (the enrolled finger, another finger, cancel) and records the messages it saw and the
 * moves it made. Deregistration is also checked to delete stored face templates.
 */
package com.zennelor.nexsign.client.uaf.authenticator;

import static com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorTest.publicKey;
import static com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorTest.register;
import static com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorTest.registered;
import static com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorTest.run;
import static com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorTest.sha256;
import static com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorTest.sign;
import static com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorTest.verifies;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.FingerUser.Move.CANCEL;
import static testing.FingerUser.Move.ENROLLED;
import static testing.FingerUser.Move.OTHER;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.common.io.BaseEncoding;
import com.samsung.android.sdk.pass.SpassDevice;
import com.zennelor.nexsign.client.biometricsmanager.OperationManager;
import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorTest.Reply;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAppId;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorIndex;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandleAccessToken;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyId;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.DeregisterCommand;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.GetInfoCommand;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.v1tlv.AuthAssertion;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;
import com.zennelor.nexsign.spec.uaf.v1tlv.RegAssertion;
import com.zennelor.nexsign.spec.uaf.v1tlv.ext.SdsAssertionExt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testing.Device;
import testing.FingerUser;
import testing.Phone;
import testing.SettingsScreen;

/**
 * The user-verification screens other than the PIN pad, each reached from the authenticator's
 * Register and Sign commands on a phone that has what the screen needs.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricAuthenticatorTest {
    /** The Android fingerprint: the fingerprint screen on white-box storage, the biometric prompt on the Android Keystore. */
    static final byte FINGERPRINT = 6;
    /**
     * Authenticator indices, sent in every command through TagAuthenticatorIndex; each test
     * asserts the AAID its index registers under.
     */
    static final byte DEVICE_CREDENTIAL = 25;
    static final byte SPASS = 3;
    static final byte SPASS_UID = 4;
    static final byte FACE = 2;
    static final byte SAIT_FACE = 11;

    @After
    public void spassOff() {
        // spassPhone and placeFinger change SpassDevice's static state, and resetting it after
        // each test keeps one test's fingers and features out of the next.
        SpassDevice.reset();
    }

    /** A phone with this many fingers enrolled, whose app keeps its keys in white-box storage. */
    static void fingerprintPhone(int enrolled) {
        // The storage type and finger count are set before boot so that the booted app sees them.
        SecureStorageManager.initFIDOStorageType(RuntimeEnvironment.getApplication(), SecureStorageManager.StorageType.WBC);
        Device.fingerprints(enrolled);
        Device.boot();
    }

    /** A Samsung phone with Spass, these features (0 fingerprint, 3 unique id) and two fingers registered. */
    static void spassPhone(Integer... features) {
        SpassDevice.sdkSupported = true;
        SpassDevice.features.addAll(Arrays.asList(features));
        // Keys 1 and 2 are the finger numbers later given to placeFinger.
        SpassDevice.fingers.put(1, "thumb");
        SpassDevice.fingers.put(2, "index");
        Device.boot();
    }

    /** Registers, then signs with the new key; both succeed and the signature verifies. */
    static RegAssertion registerThenSign(byte index, String aaid, Phone.User registering, Phone.User signing) throws Exception {
        RegAssertion registration = registered(register(index, registering));
        assertEquals(aaid, registration.getKrd().getAaid());
        // Signs with the registered key id under the same index, so the same verification method
        // runs again.
        Reply reply = sign(index, registration.getKrd().getKeyId(), null, signing);
        assertEquals(0, reply.status);
        assertEquals(0, reply.commandStatus());
        AuthAssertion assertion = new AuthAssertion(reply.child(0x280F));
        assertArrayEquals(sha256("authentication"), assertion.getSignedData().getFinalChallenge());
        assertTrue(verifies(publicKey(registration), assertion.getSignedData().encode(), assertion.getSignature()));
        // The id list in the signed data must equal the registered one, so signing reports the
        // same enrolled set.
        assertEquals(ids(registration.getKrd().getExtension()), ids(assertion.getSignedData().getExtension()));
        return registration;
    }

    /** The id list the screen returned, as the assertion carries it (EXT_53D5_FID). */
    static List<String> ids(Extension extension) {
        // No extension reads as an empty list, which is what registrations without ids compare
        // against.
        if (extension == null) {
            return Collections.emptyList();
        }
        // The extension must carry this id before its value is decoded as an id list.
        assertEquals("EXT_53D5_FID", new String(extension.getExtensionId().getValue()));
        return new SdsAssertionExt(extension).getEncodedViList();
    }

    static List<String> aaids() {
        List<String> aaids = new ArrayList<>();
        // GetInfo needs no user; the AAID of every listed authenticator is collected.
        for (Tlv info : run("GetInfo", GetInfoCommand.newBuilder().encode(), null).command.getChildTlvList((short) 0x3811)) {
            aaids.add(new String(info.getChildTlv((short) 0x2E0B).getValue()));
        }
        return aaids;
    }

    static Reply signAgain(RegAssertion registration, Phone.User user) throws Exception {
        // Always uses the FINGERPRINT index, so only fingerprint registrations can be signed again
        // with it.
        return sign(FINGERPRINT, registration.getKrd().getKeyId(), null, user);
    }

    @Test
    public void androidFingerprintDialog() throws Exception {
        fingerprintPhone(1);
        RegAssertion registration = registerThenSign(FINGERPRINT, "53D5#8400", new FingerUser(ENROLLED), new FingerUser(ENROLLED));
        // One enrolled finger gives one id in the list.
        assertEquals(1, ids(registration.getKrd().getExtension()).size());
    }

    @Test
    public void androidFingerprintBottomSheet() throws Exception {
        // The popup type is app metadata set before boot; bottom_popup shows the fingerprint
        // screen in a BottomSheetDialog.
        Device.metaData("nexsign.FP_POPUP_TYPE", "bottom_popup");
        fingerprintPhone(1);
        registerThenSign(FINGERPRINT, "53D5#8400", new FingerUser(ENROLLED), new FingerUser(ENROLLED));
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
    }

    @Test
    public void wrongFingersAreShownAndTheFifthLocksOut() throws Exception {
        // Both popup types run the same script, and fingerprintPhone boots again each round with
        // the new metadata.
        for (String popup : new String[] {"popup", "bottom_popup"}) {
            Device.metaData("nexsign.FP_POPUP_TYPE", popup);
            fingerprintPhone(1);
            RegAssertion registration = registered(register(FINGERPRINT, new FingerUser(ENROLLED)));

            FingerUser twice = new FingerUser(OTHER, OTHER, ENROLLED);
            assertEquals(0, signAgain(registration, twice).commandStatus());
            String notMatched = RuntimeEnvironment.getApplication().getString(R.string.abd_auth_not_match_fingerprint);
            // Each unmatched finger shows the not-matched message once, so two other fingers show
            // it twice before the enrolled one succeeds.
            assertEquals(Arrays.asList(notMatched, notMatched), twice.shown);

            FingerUser wrong = new FingerUser(OTHER, OTHER, OTHER, OTHER, OTHER, ENROLLED);
            assertEquals(StatusCode.UAF_CMD_STATUS_ACCESS_DENIED, signAgain(registration, wrong).status);
            // Six moves are scripted but only five are made: the fifth unmatched finger locks out,
            // so the enrolled finger at the end is never used.
            assertEquals(popup, 5, wrong.moved);
        }
    }

    @Test
    public void cancelAtTheFingerprintPrompt() throws Exception {
        for (String popup : new String[] {"popup", "bottom_popup"}) {
            Device.metaData("nexsign.FP_POPUP_TYPE", popup);
            fingerprintPhone(1);
            // Another finger followed by cancel ends Register as USER_CANCELLED.
            assertEquals(popup, StatusCode.UAF_CMD_STATUS_USER_CANCELLED, register(FINGERPRINT, new FingerUser(OTHER, CANCEL)).status);
        }
    }

    @Test
    public void aFingerEnrolledInSettingsRegisters() throws Exception {
        // The script starts with no finger enrolled. It clicks the negative button of the dialog
        // then showing, enrolls one finger on the settings screen and backs out, and from then on
        // lets the FingerUser act.
        fingerprintPhone(0);
        FingerUser finger = new FingerUser(ENROLLED);
        boolean[] inSettings = {false};
        Phone.User user = screen -> {
            if (screen instanceof SettingsScreen) {
                Device.fingerprints(1);
                screen.onBackPressed();
                return true;
            }
            if (!inSettings[0]) {
                Dialog noFinger = ShadowDialog.getLatestDialog();
                // The assignment records the click's result, so the dialog is pressed only once
                // and later screens go to the FingerUser.
                return noFinger != null && noFinger.isShowing()
                        && (inSettings[0] = noFinger.findViewById(R.id.button_nagative).performClick());
            }
            return finger.act(screen);
        };
        assertEquals("53D5#8400", registered(register(FINGERPRINT, user)).getKrd().getAaid());
    }

    @Test
    public void biometricPrompt() throws Exception {
        // Unlike fingerprintPhone, no storage type is initialised before boot, and the
        // registration is expected under a different AAID.
        Device.fingerprints(1);
        Device.boot();
        RegAssertion registration = registerThenSign(FINGERPRINT, "53D5#8500", new FingerUser(ENROLLED), new FingerUser(ENROLLED));
        // Cancelling at the prompt during Sign is reported as USER_CANCELLED.
        assertEquals(StatusCode.UAF_CMD_STATUS_USER_CANCELLED, signAgain(registration, new FingerUser(CANCEL)).status);
    }

    @Test
    public void deviceCredential() throws Exception {
        // The screen lock is set before boot, as with the other phone state.
        Device.screenLock();
        Device.boot();
        Phone.User unlocking = screen -> {
            if (screen instanceof SettingsScreen) {
                // Finishing the check with RESULT_OK counts as passing it, for both Register and
                // Sign.
                screen.setResult(Activity.RESULT_OK);
                screen.finish();
                return true;
            }
            return false;
        };
        RegAssertion registration = registerThenSign(DEVICE_CREDENTIAL, "53D5#1562", unlocking, unlocking);
        // One id is recorded for the device credential.
        assertEquals(1, ids(registration.getKrd().getExtension()).size());

        Phone.User leaving = screen -> {
            if (screen instanceof SettingsScreen) {
                screen.onBackPressed();
                return true;
            }
            return false;
        };
        // Leaving the screen lock check is refused as a failed check (AndroidDvcAuthenticatorActivity).
        Reply cancelled = sign(DEVICE_CREDENTIAL, registration.getKrd().getKeyId(), null, leaving);
        assertEquals(StatusCode.UAF_CMD_STATUS_ACCESS_DENIED, cancelled.status);
    }

    @Test
    public void spassWithUid() throws Exception {
        spassPhone(0, 3);
        SpassDevice.placeFinger(2);
        // Two placements of finger 2, one for the Register and one for the Sign that follow; both
        // users are null because no screen needs input.
        SpassDevice.placeFinger(2);
        RegAssertion registration = registerThenSign(SPASS_UID, "53D5#1510", null, null);
        BaseEncoding base64Url = BaseEncoding.base64Url().omitPadding();
        // The ids are the unpadded URL-safe Base64 of the SHA-256 of each registered finger's
        // name, index before thumb. They cover both fingers, not only the one placed.
        assertEquals(Arrays.asList(base64Url.encode(sha256("index")), base64Url.encode(sha256("thumb"))),
                ids(registration.getKrd().getExtension()));

        // Finger 7 is not registered, so the Sign is refused.
        SpassDevice.placeFinger(7);
        Reply refused = sign(SPASS_UID, registration.getKrd().getKeyId(), null, null);
        assertEquals(StatusCode.UAF_CMD_STATUS_ACCESS_DENIED, refused.status);
    }

    @Test
    public void spassWithoutUid() throws Exception {
        spassPhone(0);
        SpassDevice.placeFinger(1);
        SpassDevice.placeFinger(1);
        RegAssertion registration = registerThenSign(SPASS, "53D5#1500", null, null);
        // Without feature 3 no id extension is added, so the list reads empty.
        assertEquals(Collections.emptyList(), ids(registration.getKrd().getExtension()));
    }

    @Test
    public void getInfoOffersTheFingerprintOfThePhone() {
        SpassDevice.sdkSupported = true;
        SpassDevice.features.add(0);
        Device.boot();
        // With only Spass available, GetInfo lists the Spass AAID and not the Android one.
        assertTrue(aaids().contains("53D5#1500"));
        assertFalse(aaids().contains("53D5#8500"));

        Device.fingerprints(1);
        Device.boot();
        // After enrolling an Android fingerprint and booting again, the listing switches to the
        // Android AAID and drops the Spass one.
        assertTrue(aaids().contains("53D5#8500"));
        assertFalse(aaids().contains("53D5#1500"));
    }

    @Test
    public void face() throws Exception {
        Device.boot();
        RegAssertion registration = registerThenSign(FACE, "53D5#1522", null, null);
        assertEquals(1, ids(registration.getKrd().getExtension()).size());
        // One template entry is stored in this preferences file after registering.
        SharedPreferences templates = RuntimeEnvironment.getApplication().getSharedPreferences("biometricsmanager_templates", 0);
        assertEquals(1, templates.getAll().size());

        // Makes the next face capture fail to match, so the following Sign is refused.
        OperationManager.nextCaptureMismatches = true;
        Reply refused = sign(FACE, registration.getKrd().getKeyId(), null, null);
        assertEquals(StatusCode.UAF_CMD_STATUS_ACCESS_DENIED, refused.status);
        // FidoManagerConnectorActivity's code for a failed capture
        assertEquals(65538, ByteBuffer.wrap(Tlv.newTlv(refused.command.getValue()).getValue()).order(ByteOrder.LITTLE_ENDIAN).getInt());

        assertEquals(0, deregister(FACE, registration).commandStatus());
        // Deregistering removes the stored template, which leaves the file empty.
        assertTrue(templates.getAll().isEmpty());
    }

    /** SAIT face enrolls its template as "facesait"; the deregistration deletes it as a face template. */
    @Test
    public void saitFace() throws Exception {
        Device.boot();
        RegAssertion registration = registerThenSign(SAIT_FACE, "53D5#1520", null, null);
        SharedPreferences templates = RuntimeEnvironment.getApplication().getSharedPreferences("biometricsmanager_templates", 0);
        assertEquals(1, templates.getAll().size());
        assertEquals(0, deregister(SAIT_FACE, registration).commandStatus());
        assertTrue(templates.getAll().isEmpty());
    }

    /**
     * Deregisters one key, chosen by the registration's key id, under the given index with the
     * shared app id and token.
     */
    static Reply deregister(byte index, RegAssertion registration) {
        byte[] command = DeregisterCommand.newBuilder(new TagAppId(AuthenticatorTest.APP_ID), new TagAuthenticatorIndex(index),
                new TagKeyId(registration.getKrd().getKeyId()), new TagKeyHandleAccessToken(AuthenticatorTest.TOKEN), null).encode();
        return run("Deregister", command, null);
    }
}
