/*
 * Builds FIDO-style TLV structures with TlvUtil and signs them with keys held in WBC secure
 * storage. generateAssertion nests a signed-data TLV inside an outer TLV together with a signature
 * over it. generateConfirmationData packs a device key, its signature and a counter. Each key
 * helper opens a new secure storage instance and sets its main context before touching keys, so
 * the helpers share no state besides the storage itself.
 */
package com.zennelor.nexsign.client.uma.devkit.util;

import android.content.Context;

import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 *  FIDO와 관련된 인증서 관리 클래스입니다.
 */
public class CertificationUtil {

    public static byte[] generateAssertion(Context context, byte[] keyID, String challenge, byte[] finalChallengeBytes) throws UnsupportedEncodingException {
        final byte[] asmVersionBytes = TlvUtil.getTlv(10504, (short) 1);

        // Always 32 bytes: the UTF-8 challenge is Base64-encoded and cut to 32 characters, or
        // zero-padded when shorter; a 3-byte challenge encodes to 4 characters followed by 28 zero
        // bytes.
        final byte[] boundedBase64Challenge = Arrays.copyOfRange(BaseEncoding.base64().encode(challenge.getBytes("UTF-8")).getBytes("UTF-8"), 0, 32);
        final byte[] challengeBytes = TlvUtil.getTlv(10508, boundedBase64Challenge);

        final byte[] countersBytes = TlvUtil.getTlv(10528, 1);
        final byte[] finalChallengeTLVBytes = TlvUtil.getTlv(10519, finalChallengeBytes);

        // Sized to the exact sum of the four TLVs, so array returns only them; with a 32-byte
        // challenge field and an n-byte final challenge this is 6 + 36 + 8 + n + 4 bytes.
        final ByteBuffer signedDataTLVDataBuffer = ByteBuffer.allocate(
                asmVersionBytes.length + challengeBytes.length + countersBytes.length + finalChallengeTLVBytes.length);
        signedDataTLVDataBuffer.put(asmVersionBytes);
        signedDataTLVDataBuffer.put(challengeBytes);
        signedDataTLVDataBuffer.put(countersBytes);
        signedDataTLVDataBuffer.put(finalChallengeTLVBytes);

        final byte[] signedDataTLVBytes = TlvUtil.getTlv(14628, signedDataTLVDataBuffer.array());

        final byte[] authenticatorSpecificAssertionAssertionVersion = TlvUtil.getTlv(10504, (short) 1);

        // The signature covers the whole tag 14628 record, its 4-byte header included, using
        // algorithm value 3.
        final byte[] authenticatorSignature = CertificationUtil.sign(context, keyID, signedDataTLVBytes, 3);
        final byte[] authenticatorSignatureTLVBytes = TlvUtil.getTlv(10510, authenticatorSignature);

        final ByteBuffer assertionSchemeSpecificDataBuffer = ByteBuffer.allocate(
                authenticatorSpecificAssertionAssertionVersion.length + signedDataTLVBytes.length + authenticatorSignatureTLVBytes.length);
        assertionSchemeSpecificDataBuffer.put(authenticatorSpecificAssertionAssertionVersion);
        assertionSchemeSpecificDataBuffer.put(signedDataTLVBytes);
        assertionSchemeSpecificDataBuffer.put(authenticatorSignatureTLVBytes);

        final byte[] assertionSchemeSpecificDataBytes = assertionSchemeSpecificDataBuffer.array();
        // The outer record holds the tag 10504 record, the signed data and the signature, in that
        // order.
        return TlvUtil.getTlv(14627, assertionSchemeSpecificDataBytes);
    }

    /**
     * Packs the counter, key and signed key as TLVs under tags 10507, 10509 and 10510, then wraps
     * them under tag 10508.
     */
    public static byte[] generateConfirmationData(byte[] deviceKey, byte[] deviceKeySigned, int deviceKeyRegSignCounter) {
        final byte[] deviceKeySignCounterTlvBytes = TlvUtil.getTlv(10507, deviceKeyRegSignCounter);
        final byte[] deviceKeyTlvBytes            = TlvUtil.getTlv(10509, deviceKey);
        final byte[] deviceKeySignedTlvBytes      = TlvUtil.getTlv(10510, deviceKeySigned);

        final ByteBuffer confirmationByteBuffer = ByteBuffer.allocate(
                deviceKeySignCounterTlvBytes.length + deviceKeyTlvBytes.length + deviceKeySignedTlvBytes.length);
        confirmationByteBuffer.put(deviceKeySignCounterTlvBytes);
        confirmationByteBuffer.put(deviceKeyTlvBytes);
        confirmationByteBuffer.put(deviceKeySignedTlvBytes);

        return TlvUtil.getTlv(10508, confirmationByteBuffer.array());
    }

    /**
     * Deletes any key already stored under keyID first, so the returned result always comes from a
     * fresh generateKeyPair call.
     */
    public static byte[] generateKey(Context context, byte[] keyID, int alg) {
        final SecureStorage ss = SecureStorageManager.newSecureStorage(context, SecureStorageManager.StorageType.WBC);
        ss.setMainContext(context);
        if(ss.isKeyExist(keyID)) {
            ss.removeKey(keyID);
        }
        return ss.generateKeyPair(keyID, alg);
    }

    public static boolean isExist(Context context, byte[] keyID) {
        final SecureStorage ss = SecureStorageManager.newSecureStorage(context, SecureStorageManager.StorageType.WBC);
        ss.setMainContext(context);
        return ss.isKeyExist(keyID);
    }

    public static boolean removeKey(Context context, byte[] keyID) {
        final SecureStorage ss = SecureStorageManager.newSecureStorage(context, SecureStorageManager.StorageType.WBC);
        ss.setMainContext(context);
        return ss.removeKey(keyID);
    }

    public static byte[] sign(Context context, byte[] keyID, byte[] signedData, int alg) {
        final SecureStorage ss = SecureStorageManager.newSecureStorage(context, SecureStorageManager.StorageType.WBC);
        ss.setMainContext(context);
        return ss.signData(keyID, signedData, alg);
    }
}
