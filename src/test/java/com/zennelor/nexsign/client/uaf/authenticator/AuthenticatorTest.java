/*
 * Encodes each authenticator command with its builder, starts the authenticator activity with it
 * through a Phone, and turns the result intent into a Reply. The Reply holds the intent's status
 * and the response TLV. A Phone.User decides what to do on each screen the activity shows, for
 * example typing a PIN with PinUser or pressing a confirmation button. The static helpers for
 * registering, signing, decoding keys and verifying signatures are also used by
 * BiometricAuthenticatorTest, so changing their checks changes both test classes. Every Sign uses
 * the key id from an earlier Register's KRD as its key handle.
 */
package com.zennelor.nexsign.client.uaf.authenticator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.TransactionConfirmationActivity;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAppId;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAttestationType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorIndex;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagFinalChallenge;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandle;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandleAccessToken;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyId;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagTransactionContent;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagUserName;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.DeregisterCommand;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.GetInfoCommand;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.OpenSettingsCommand;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.RegisterCommand;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.SignCommand;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.v1tlv.AuthAssertion;
import com.zennelor.nexsign.spec.uaf.v1tlv.RegAssertion;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Device;
import testing.Phone;
import testing.PinUser;

/**
 * The authenticator's TLV commands, started as the ASM starts them, with the PIN authenticator.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorTest {
    /**
     * The authenticator index sent in commands; the GetInfo test expects it in the PIN
     * authenticator's entry.
     */
    static final byte PIN = 1;
    static final byte[] APP_ID = "android:apk-key-hash:app".getBytes();
    /**
     * Sent as the access token in Register, Sign and Deregister alike, so every command presents
     * the same token.
     */
    static final byte[] TOKEN = new byte[32];

    @Before
    public void boot() {
        // Runs before each test, so every test starts from a booted device.
        Device.boot();
    }

    /** The reply: the status the activity returns, then the response command's TLV. */
    static final class Reply {
        final short status;
        final Tlv command;

        Reply(Intent data) {
            // A missing statusCode extra reads as -1, which fails any status check.
            status = data.getShortExtra("statusCode", (short) -1);
            byte[] response = data.getByteArrayExtra("response_command");
            // With no response_command extra the TLV is null, which the deregistration tests
            // accept as a failed Sign.
            command = response == null ? null : Tlv.newTlv(response);
        }

        short commandStatus() {
            // The status child holds two bytes in little-endian order: bytes 00 00 read as 0, and
            // 01 00 read as 1.
            return ByteBuffer.wrap(command.getChildTlv((short) 0x2808).getValue()).order(ByteOrder.LITTLE_ENDIAN).getShort();
        }

        byte[] child(int tag) {
            return command.getChildTlv((short) tag).getValue();
        }
    }

    static Reply run(String requestType, byte[] command, Phone.User user) {
        // A new Phone for each command, with the given user acting on its screens; null is passed
        // where no screen needs input.
        Phone phone = new Phone(user);
        Activity authenticator = phone.start(new Intent("org.fidoalliance.intent.AUTHENTICATOR_OPERATION")
                .setType("application/fido.uaf_authenticator+tlv")
                .putExtra("requestType", requestType)
                .putExtra("request_command", command));
        // Waits up to 30 seconds for the activity to finish before reading its result intent.
        return new Reply(phone.finish(authenticator, Duration.ofSeconds(30)).getResultIntent());
    }

    static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes());
    }

    static RegAssertion register(String pin) throws Exception {
        return registered(register(PIN, new PinUser(pin)));
    }

    static Reply register(byte index, Phone.User user) throws Exception {
        // Register's final challenge hashes "registration", while sign hashes "authentication",
        // which is the value the assertions later compare against.
        byte[] command = RegisterCommand.newBuilder(new TagAuthenticatorIndex(index), new TagAppId(APP_ID),
                new TagFinalChallenge(sha256("registration")), new TagUserName("alice".getBytes()),
                new TagAttestationType((short) 0x3E07), new TagKeyHandleAccessToken(TOKEN), null, null).encode();
        return run("Register", command, user);
    }

    /** The registration a successful Register reply carries. */
    static RegAssertion registered(Reply reply) {
        // Both the intent's status and the status inside the response TLV must be 0.
        assertEquals(0, reply.status);
        assertEquals(0, reply.commandStatus());
        RegAssertion assertion = new RegAssertion(reply.child(0x280F));
        // The key id child of the response must equal the key id inside the signed KRD.
        assertArrayEquals(assertion.getKrd().getKeyId(), reply.child(0x2801));
        return assertion;
    }

    static Reply sign(byte[] keyHandle, String content, Phone.User user) throws Exception {
        return sign(PIN, keyHandle, content, user);
    }

    static Reply sign(byte index, byte[] keyHandle, String content, Phone.User user) throws Exception {
        // One key handle per Sign; a null content leaves out the transaction content tag.
        byte[] command = SignCommand.newBuilder(new TagAppId(APP_ID), new TagAuthenticatorIndex(index),
                new TagFinalChallenge(sha256("authentication")), new TagKeyHandleAccessToken(TOKEN),
                Collections.singletonList(new TagKeyHandle(keyHandle)),
                content == null ? null : new TagTransactionContent(content.getBytes()), null, null).encode();
        return run("Authenticate", command, user);
    }

    public static PublicKey publicKey(RegAssertion registration) throws Exception {
        // The KRD carries the new public key in X.509 encoding, so KeyFactory can rebuild it.
        return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(registration.getKrd().getPublicKey()));
    }

    public static boolean verifies(PublicKey key, byte[] data, byte[] signature) throws Exception {
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(key);
        verifier.update(data);
        return verifier.verify(signature);
    }

    /** Presses a button of the transaction confirmation screen. */
    static Phone.User confirming(String pin, int button) {
        PinUser pinUser = new PinUser(pin);
        // Returns whether it acted on the screen. The confirmation screen gets the button press.
        // Any other screen, such as the PIN pad, goes to the PinUser, whether it comes before or
        // after the confirmation.
        return screen -> {
            if (screen instanceof TransactionConfirmationActivity) {
                return ((Button) screen.findViewById(button)).performClick();
            }
            return pinUser.act(screen);
        };
    }

    @Test
    public void getInfoListsThePinAuthenticator() {
        Reply reply = run("GetInfo", GetInfoCommand.newBuilder().encode(), null);
        assertEquals(0, reply.status);
        assertEquals(0, reply.commandStatus());
        List<String> aaids = new ArrayList<>();
        // Collects every listed AAID and checks the index only on the PIN authenticator's entry,
        // so other authenticators may appear in any order.
        for (Tlv info : reply.command.getChildTlvList((short) 0x3811)) {
            aaids.add(new String(info.getChildTlv((short) 0x2E0B).getValue()));
            if (new String(info.getChildTlv((short) 0x2E0B).getValue()).equals("53D5#1550")) {
                assertEquals(PIN, info.getChildTlv((short) 0x280D).getValue()[0]);
            }
        }
        // The collected AAIDs form the failure message, showing what was listed instead.
        assertTrue(aaids.toString(), aaids.contains("53D5#1550"));
    }

    @Test
    public void registerWithThePinThenSign() throws Exception {
        RegAssertion registration = register("135792");
        assertEquals("53D5#1550", registration.getKrd().getAaid());
        assertEquals(0x3E07, registration.getAttestationType());
        // The attestation certificate's public key must verify the signature over the encoded KRD.
        PublicKey attestationKey = CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(registration.getAttestationBasicFull().getAttestationCert())).getPublicKey();
        assertTrue(verifies(attestationKey, registration.getKrd().encode(), registration.getAttestationBasicFull().getSignature()));

        Reply reply = sign(registration.getKrd().getKeyId(), null, new PinUser("135792"));
        assertEquals(0, reply.commandStatus());
        AuthAssertion assertion = new AuthAssertion(reply.child(0x280F));
        assertArrayEquals(sha256("authentication"), assertion.getSignedData().getFinalChallenge());
        assertTrue(verifies(publicKey(registration), assertion.getSignedData().encode(), assertion.getSignature()));
        // Each signature must raise the sign counter above the one recorded at registration.
        assertTrue(assertion.getSignedData().getSignCounter() > registration.getKrd().getSignCounter());
    }

    @Test
    public void theTransactionIsConfirmedOrCancelled() throws Exception {
        RegAssertion registration = register("246813");

        Reply confirmed = sign(registration.getKrd().getKeyId(), "Pay 10 EUR", confirming("246813", R.id.confirm_button));
        assertEquals(0, confirmed.commandStatus());
        AuthAssertion assertion = new AuthAssertion(confirmed.child(0x280F));
        // The signed data carries the SHA-256 of the displayed content, so the confirmed text is
        // bound to the signature.
        assertArrayEquals(sha256("Pay 10 EUR"), assertion.getSignedData().getTcHash());
        assertTrue(verifies(publicKey(registration), assertion.getSignedData().encode(), assertion.getSignature()));

        Reply cancelled = sign(registration.getKrd().getKeyId(), "Pay 10 EUR", confirming("246813", R.id.cancel_button));
        // Cancelling is reported as USER_CANCELLED in the intent status.
        assertEquals(StatusCode.UAF_CMD_STATUS_USER_CANCELLED, cancelled.status);
    }

    @Test
    public void fiveWrongPinsFailTheSignature() throws Exception {
        RegAssertion registration = register("975310");
        PinUser wrong = new PinUser("111111");
        Reply reply = sign(registration.getKrd().getKeyId(), null, wrong);
        assertEquals(StatusCode.UAF_CMD_STATUS_ACCESS_DENIED, reply.status);
        // The PinUser typed 30 digits, which is five tries of the six-digit wrong PIN before
        // access was denied.
        assertEquals(30, wrong.typed);
    }

    @Test
    public void deregisteredKeysSignNoMore() throws Exception {
        RegAssertion registration = register("864209");
        byte[] command = DeregisterCommand.newBuilder(new TagAppId(APP_ID), new TagAuthenticatorIndex(PIN),
                new TagKeyId(registration.getKrd().getKeyId()), new TagKeyHandleAccessToken(TOKEN), null).encode();
        Reply reply = run("Deregister", command, null);
        assertEquals(0, reply.status);
        assertEquals(0, reply.commandStatus());

        Reply signed = sign(registration.getKrd().getKeyId(), null, new PinUser("864209"));
        // After deregistration, the Sign gives either no response TLV or one without an assertion.
        assertTrue(signed.command == null || !signed.command.hasChildTlv((short) 0x280F));
    }

    @Test
    public void anEmptyKeyIdDeregistersEveryKey() throws Exception {
        // Two registrations under the same app id, both to be removed by a single command.
        List<RegAssertion> registrations = Arrays.asList(register("864209"), register("864209"));
        // An empty key id applies to every key of this app id and authenticator.
        byte[] command = DeregisterCommand.newBuilder(new TagAppId(APP_ID), new TagAuthenticatorIndex(PIN),
                new TagKeyId(new byte[0]), new TagKeyHandleAccessToken(TOKEN), null).encode();
        assertEquals(0, run("Deregister", command, null).commandStatus());
        for (RegAssertion registration : registrations) {
            Reply signed = sign(registration.getKrd().getKeyId(), null, new PinUser("864209"));
            assertTrue(signed.command == null || !signed.command.hasChildTlv((short) 0x280F));
        }
    }

    @Test
    public void openSettingsIsNotSupported() {
        Reply reply = run("OpenSettings", OpenSettingsCommand.newBuilder(new TagAuthenticatorIndex(PIN), null).encode(), null);
        // The refusal appears in the response TLV's status, read with commandStatus.
        assertEquals(StatusCode.UAF_CMD_STATUS_CMD_NOT_SUPPORTED, reply.commandStatus());
    }
}
