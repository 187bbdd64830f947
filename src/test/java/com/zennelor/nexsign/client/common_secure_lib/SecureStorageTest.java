/*
 * Checks the SecureStorage contract by round trip against both the white-box and the Android
 * Keystore implementations. It then checks armor-key sealing, OTP output, error-blob decoding and
 * persistence of the FIDO storage type. The two static round-trip helpers accept any storage, so
 * the same assertions apply to each implementation.
 */
package com.zennelor.nexsign.client.common_secure_lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zennelor.nexsign.client.common_secure_lib.exception.SecurityMgrErrorException;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testing.Device;

@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {
    /**
     * JUnit creates a new instance for each test method, so Device.boot runs before every test.
     */
    private final Application context = Device.boot();

    @Test
    public void whiteBoxKeyValueStorage() {
        keyValueRoundTrip(SecureStorageManager.newSecureStorage(context, SecureStorageManager.StorageType.WBC));
    }

    @Test
    public void whiteBoxKeyPairs() throws Exception {
        keyPairRoundTrip(SecureStorageManager.newSecureStorage(context, SecureStorageManager.StorageType.WBC));
    }

    @Test
    public void keystoreKeyValueStorage() {
        SecureStorage storage = SecureStorageManager.newSecureStorage(context, SecureStorageManager.StorageType.KEYSTORE);
        // The folder need not exist beforehand, because the first store creates it.
        assertTrue(storage.setFilePath(context.getFilesDir() + "/handles/"));
        keyValueRoundTrip(storage);
    }

    @Test
    public void keystoreKeyPairs() throws Exception {
        keyPairRoundTrip(SecureStorageManager.newSecureStorage(context, SecureStorageManager.StorageType.KEYSTORE));
    }

    /**
     * Expects a storage in which none of the keys used here exist yet. It checks that an unknown
     * key reads as null, that modify replaces a value, and that remove deletes only its own key
     * while the other stays readable.
     */
    static void keyValueRoundTrip(SecureStorage storage) {
        byte[] first = "first".getBytes();
        byte[] second = "second".getBytes();
        assertNull(storage.getData("never stored".getBytes()));
        assertFalse(storage.isExist(first));
        assertTrue(storage.store(first, "one".getBytes()));
        assertTrue(storage.store(second, "two".getBytes()));
        assertTrue(storage.modify(first, "uno".getBytes()));
        assertArrayEquals("uno".getBytes(), storage.getData(first));
        assertArrayEquals("two".getBytes(), storage.getData(second));
        assertTrue(storage.remove(first));
        assertFalse(storage.isExist(first));
        assertNull(storage.getData(first));
        assertTrue(storage.isExist(second));
    }

    static void keyPairRoundTrip(SecureStorage storage) throws Exception {
        byte[] name = "offline key".getBytes();
        byte[] publicKey = storage.generateKeyPair(name, 3);
        assertTrue(storage.isKeyExist(name));
        byte[] message = "message".getBytes();
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        // The returned public key must be X.509-encoded for X509EncodedKeySpec to accept it, and
        // the signature is checked by an outside verifier, not by the storage.
        verifier.initVerify(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(publicKey)));
        verifier.update(message);
        assertTrue(verifier.verify(storage.signData(name, message, 3)));
        assertTrue(storage.removeKey(name));
        assertFalse(storage.isKeyExist(name));
        // Signing with a removed key must give null, not throw.
        assertNull(storage.signData(name, message, 3));
    }

    @Test
    public void entriesAreSealedWithTheirArmorKey() {
        SecureStorage sharedForAlice = SecureStorageManager.newWBCSecureStorageForSharedTemplate(context, "alice".getBytes());
        assertTrue(sharedForAlice.store("template.so".getBytes(), "alice's template".getBytes()));
        assertArrayEquals("alice's template".getBytes(), sharedForAlice.getData("template.so".getBytes()));
        // A storage built with a different user id sees no entry under the same name, so the entry
        // is bound to the id it was stored with.
        assertNull(SecureStorageManager.newWBCSecureStorageForSharedTemplate(context, "bob".getBytes())
                .getData("template.so".getBytes()));
    }

    @Test
    public void otpBytesFollowSeedAndCounter() throws Exception {
        SmInteractionManager manager = new SmInteractionManager(context, context.getApplicationInfo().dataDir, "seed".getBytes());
        // The same arguments twice must give the same bytes. Changing only the second argument
        // from "1000" to "1001", or only the third from "seed" to "other", must change them.
        byte[] otp = manager.getOtp(0, "1000".getBytes(), "seed".getBytes(), "otpKey".getBytes());
        assertTrue(otp.length >= 20);
        assertArrayEquals(otp, manager.getOtp(0, "1000".getBytes(), "seed".getBytes(), "otpKey".getBytes()));
        assertNotEquals(new String(otp), new String(manager.getOtp(0, "1001".getBytes(), "seed".getBytes(), "otpKey".getBytes())));
        assertNotEquals(new String(otp), new String(manager.getOtp(0, "1000".getBytes(), "other".getBytes(), "otpKey".getBytes())));
    }

    @Test
    public void anErrorBlobRaisesItsCode() {
        SmInteractionManager manager = new SmInteractionManager(context, context.getApplicationInfo().dataDir, "auth".getBytes());
        SecurityMgrErrorException e = assertThrows(SecurityMgrErrorException.class,
                () -> manager.getData(0, 0, "missing".getBytes()));
        // The exception's result carries the NOT_FOUND code for the missing entry.
        assertEquals(SecurityMgrClient.NOT_FOUND, e.getResult());
    }

    @Test
    public void theFidoStorageTypeIsKeptAcrossRuns() {
        // Relies on no type having been stored yet in this test's preferences.
        assertNull(SecureStorageManager.getLastInitedFIDOStorageType(context));
        // SE is refused here, which leaves KEYSTORE as the first type stored.
        assertFalse(SecureStorageManager.initFIDOStorageType(context, SecureStorageManager.StorageType.SE));
        assertTrue(SecureStorageManager.initFIDOStorageType(context, SecureStorageManager.StorageType.KEYSTORE));
        assertEquals(SecureStorageManager.StorageType.KEYSTORE, SecureStorageManager.getLastInitedFIDOStorageType(context));
        // Only SERVER_BASED_AUTHENTICATION_WBC counts as a shared device.
        assertFalse(SecureStorageManager.isStorageTypeForSharedDevice(context));
    }
}
