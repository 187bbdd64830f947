/*
 * Stand-in for the native white-box security manager library (the JNI methods SmInteractionManager
 * calls). Plain Java doing the work: a file-backed key-value store under the app's data folder,
 * each entry sealed (AES-GCM) with a key derived from the caller's auth data; UAF keys as EC P-256
 * key pairs made and used with JCA, kept with their counters in files; a device attestation key
 * with a self-signed certificate for basic attestation; OTP bytes from an HMAC over seed and counter.
 * There is no trusted execution environment here: loading a trusted application fails.
 * Replies are blobs in the layout authenticator.ResponseCodec reads.
 */
package com.zennelor.nexsign.client.common_secure_lib;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.x500.X500Name;

import standin.keystore.AndroidKeyStoreProvider;


public class SecurityMgrClient {
    static final int OK = 0;
    static final int NOT_SUPPORTED = 0x1001;
    static final int NOT_FOUND = 0x1002;
    static final int ACCESS_DENIED = 0x1003;
    static final int FAILED = 0x1004;

    private static final int NAME_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
    private static final byte[] WHITE_BOX_LABEL = "nexsign white-box".getBytes();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The device's attestation key and certificate: one per device (per JVM here). */
    private static KeyPair attestationKey;
    private static byte[] attestationCertificate;

    public boolean checkSecurityMgrLoaded() {
        return true;
    }

    /** Loads a trusted application into the TEE: this device has none. */
    public int nSMFunctionGA(Context context, int taType, int taCode, byte[] taName, byte[] taBinary) {
        return NOT_SUPPORTED;
    }

    // ---- key-value entries: path is "<namespace>/<alias>" ----

    private static File entry(String path, int taType) {
        File file = new File(path);
        return new File(new File(file.getParentFile(), "sm" + taType), file.getName());
    }

    public int nSMFunctionEA(Context context, String path, int taType, int keyId, byte[] data, byte[] authData) {
        try {
            File file = entry(path, taType);
            file.getParentFile().mkdirs();
            write(file, seal(Cipher.ENCRYPT_MODE, digest(authData), data));
            return OK;
        } catch (IOException | GeneralSecurityException e) {
            return FAILED;
        }
    }

    public byte[] nSMFunctionEB(Context context, String path, int taType, int keyId, byte[] authData) {
        File file = entry(path, taType);
        if (!file.exists()) {
            return blob(NOT_FOUND);
        }
        try {
            return blob(OK, seal(Cipher.DECRYPT_MODE, digest(authData), read(file)));
        } catch (IOException e) {
            return blob(FAILED);
        } catch (GeneralSecurityException e) {
            return blob(ACCESS_DENIED);
        }
    }

    public int nSMFunctionEC(String path, int taType) {
        return entry(path, taType).delete() ? OK : NOT_FOUND;
    }

    public int nSMFunctionED(String path, int taType) {
        return entry(path, taType).exists() ? OK : NOT_FOUND;
    }

    // ---- encryption and OTP ----

    public byte[] nSMFunctionEG(Context context, int taType, byte[] salt, byte[] data) {
        try {
            return blob(OK, seal(Cipher.ENCRYPT_MODE, digest(WHITE_BOX_LABEL, salt), data));
        } catch (GeneralSecurityException e) {
            return blob(FAILED);
        }
    }

    public byte[] nSMFunctionEH(Context context, int taType, byte[] salt, byte[] data) {
        try {
            return blob(OK, seal(Cipher.DECRYPT_MODE, digest(WHITE_BOX_LABEL, salt), data));
        } catch (GeneralSecurityException | RuntimeException e) {
            return blob(ACCESS_DENIED);
        }
    }

    /** HMAC-SHA256 keyed with the seed (message) over the counter text (salt) and the alias. */
    public byte[] nSMFunctionEE(Context context, String salt, int taType, byte[] message, byte[] alias) {
        try {
            return blob(OK, otp(salt, message, alias));
        } catch (GeneralSecurityException e) {
            return blob(FAILED);
        }
    }

    public int nSMFunctionEF(Context context, String salt, int taType, byte[] otp, byte[] message, byte[] signature) {
        try {
            return MessageDigest.isEqual(otp(salt, message, signature), otp) ? OK : ACCESS_DENIED;
        } catch (GeneralSecurityException e) {
            return FAILED;
        }
    }

    private static byte[] otp(String salt, byte[] seed, byte[] alias) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(seed, "HmacSHA256"));
        if (salt != null) {
            mac.update(salt.getBytes());
        }
        return mac.doFinal(alias);
    }

    // ---- UAF keys ----

    /** Makes a UAF key: a fresh key ID and EC P-256 key pair for the key handle (alias), user and AAID (regType). */
    public byte[] nSMFunctionAA(Context context, String namespace, int dtsMode, int taType, int keyId,
                                byte[] userName, byte[] alias, byte[] pin, byte[] displayName, byte[] displayIcon,
                                byte[] prevData, byte[] certInfo, byte[] authData, byte[] regType) {
        try {
            KeyPair keyPair = newKeyPair();
            UafKey key = new UafKey();
            key.keyId = new byte[32];
            RANDOM.nextBytes(key.keyId);
            key.privateKey = keyPair.getPrivate().getEncoded();
            key.keyHandle = orEmpty(alias);
            key.aaid = orEmpty(regType);
            key.appId = orEmpty(pin);
            key.userName = orEmpty(userName);
            key.save(namespace);
            int registrations = 0;
            for (UafKey other : UafKey.all(namespace)) {
                if (Arrays.equals(other.aaid, key.aaid)) {
                    registrations++;
                }
            }
            return blob(OK, key.keyId, keyPair.getPublic().getEncoded(), intBytes(key.signCounter), intBytes(registrations));
        } catch (IOException | GeneralSecurityException e) {
            return blob(FAILED);
        }
    }

    /**
     * Signs regType with the UAF key named by authData (its key ID), or, with no key named, with the
     * device attestation key. The signature is DER.
     */
    public byte[] nSMFunctionAC(Context context, String namespace, int dtsMode, int taType, int keyId,
                                byte[] chal, byte[] authData, byte[] verSig, byte[] regType,
                                byte[] deviceAuthData, byte[] pin) {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            if (authData == null) {
                signature.initSign(attestationKey().getPrivate());
            } else {
                UafKey key = UafKey.load(namespace, authData);
                if (key == null) {
                    return blob(NOT_FOUND);
                }
                signature.initSign(KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(key.privateKey)));
            }
            signature.update(regType);
            return blob(OK, signature.sign());
        } catch (IOException | GeneralSecurityException e) {
            return blob(FAILED);
        }
    }

    /** The attestation certificate. */
    public byte[] nSMFunctionAB(int inTaType, int outTaType, byte[] regType) {
        try {
            attestationKey();
            return blob(OK, attestationCertificate);
        } catch (IOException | GeneralSecurityException e) {
            return blob(FAILED);
        }
    }

    /** A signature of the device's own: not offered by the white-box. */
    public byte[] nSMFunctionAD(int taType) {
        return blob(NOT_SUPPORTED);
    }

    /** Counts one more signature of the key named by regType (its key ID) and returns the count. */
    public byte[] nSMFunctionBA(Context context, String namespace, int taType, int keyId, byte[] regType,
                                byte[] authData, byte[] chal, byte[] verSig) {
        try {
            UafKey key = UafKey.load(namespace, regType);
            if (key == null) {
                return blob(NOT_FOUND);
            }
            key.signCounter++;
            key.save(namespace);
            return blob(OK, intBytes(key.signCounter));
        } catch (IOException e) {
            return blob(FAILED);
        }
    }

    /**
     * Deletes the UAF key whose ID is regData, or, with none given, every key of the AAID (alias)
     * and app (regType).
     */
    public int nSMFunctionCA(Context context, String namespace, int dtsMode, int taType, int keyId,
                             byte[] regData, byte[] pin, byte[] authData, byte[] regType, byte[] alias) {
        try {
            if (regData != null) {
                return UafKey.delete(namespace, regData) ? OK : NOT_FOUND;
            }
            int deleted = 0;
            for (UafKey key : UafKey.all(namespace)) {
                if (Arrays.equals(key.aaid, orEmpty(alias)) && Arrays.equals(key.appId, orEmpty(regType))
                        && UafKey.delete(namespace, key.keyId)) {
                    deleted++;
                }
            }
            return deleted > 0 ? OK : NOT_FOUND;
        } catch (IOException e) {
            return FAILED;
        }
    }

    /**
     * The user names of the UAF keys named in the request (total size, count, then length-prefixed
     * key IDs); keys not found are left out.
     */
    public byte[] nSMFunctionCB(Context context, String namespace, int taType, int keyId, byte[] buffer,
                                byte[] authData, byte[] encPin, byte[] pin) {
        try {
            ByteBuffer request = ByteBuffer.wrap(buffer);
            request.getInt();
            int count = request.getInt();
            List<byte[]> userNames = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                byte[] name = new byte[request.getInt()];
                request.get(name);
                UafKey key = UafKey.load(namespace, name);
                if (key != null) {
                    userNames.add(key.userName);
                }
            }
            return blob(OK, userNames.toArray(new byte[0][]));
        } catch (IOException | RuntimeException e) {
            return blob(FAILED);
        }
    }

    private static final class UafKey {
        byte[] keyId;
        byte[] privateKey;
        byte[] keyHandle;
        byte[] aaid;
        byte[] appId;
        byte[] userName;
        int signCounter;

        private static File folder(String namespace) {
            return new File(namespace, "sm-uaf");
        }

        private static File file(String namespace, byte[] keyId) {
            return new File(folder(namespace), Base64.encodeToString(keyId, NAME_FLAGS));
        }

        static UafKey load(String namespace, byte[] keyId) throws IOException {
            File file = file(namespace, keyId);
            return file.exists() ? read(file) : null;
        }

        static List<UafKey> all(String namespace) throws IOException {
            List<UafKey> keys = new ArrayList<>();
            File[] files = folder(namespace).listFiles();
            for (File file : files == null ? new File[0] : files) {
                keys.add(read(file));
            }
            return keys;
        }

        static boolean delete(String namespace, byte[] keyId) {
            return file(namespace, keyId).delete();
        }

        private static UafKey read(File file) throws IOException {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                UafKey key = new UafKey();
                key.keyId = field(in);
                key.privateKey = field(in);
                key.keyHandle = field(in);
                key.aaid = field(in);
                key.appId = field(in);
                key.userName = field(in);
                key.signCounter = in.readInt();
                return key;
            }
        }

        private static byte[] field(DataInputStream in) throws IOException {
            byte[] value = new byte[in.readInt()];
            in.readFully(value);
            return value;
        }

        void save(String namespace) throws IOException {
            File file = file(namespace, keyId);
            file.getParentFile().mkdirs();
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
                for (byte[] value : new byte[][] {keyId, privateKey, keyHandle, aaid, appId, userName}) {
                    out.writeInt(value.length);
                    out.write(value);
                }
                out.writeInt(signCounter);
            }
        }
    }

    // ---- helpers ----

    private static synchronized KeyPair attestationKey() throws IOException, GeneralSecurityException {
        if (attestationKey == null) {
            KeyPair keyPair = newKeyPair();
            long now = System.currentTimeMillis();
            attestationCertificate = AndroidKeyStoreProvider.selfSignedCertificate(keyPair,
                    new X500Name("CN=nexsign white-box attestation"), new BigInteger(64, RANDOM),
                    new Date(now), new Date(now + 20L * 365 * 24 * 3600 * 1000));
            attestationKey = keyPair;
        }
        return attestationKey;
    }

    private static KeyPair newKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    /** AES-GCM with the key; the 12-byte IV leads the sealed bytes. */
    private static byte[] seal(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] iv = new byte[12];
        if (mode == Cipher.ENCRYPT_MODE) {
            RANDOM.nextBytes(iv);
        } else {
            System.arraycopy(data, 0, iv, 0, iv.length);
        }
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        if (mode == Cipher.ENCRYPT_MODE) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(iv, 0, iv.length);
            byte[] sealed = cipher.doFinal(data);
            out.write(sealed, 0, sealed.length);
            return out.toByteArray();
        }
        return cipher.doFinal(data, iv.length, data.length - iv.length);
    }

    private static byte[] digest(byte[]... parts) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (byte[] part : parts) {
            digest.update(orEmpty(part));
        }
        return digest.digest();
    }

    private static byte[] orEmpty(byte[] bytes) {
        return bytes == null ? new byte[0] : bytes;
    }

    private static byte[] intBytes(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    /** Total length, the length-prefixed result code, then each length-prefixed field. */
    static byte[] blob(int result, byte[]... fields) {
        int total = 4 + 8;
        for (byte[] field : fields) {
            total += 4 + field.length;
        }
        ByteBuffer blob = ByteBuffer.allocate(total).putInt(total).putInt(4).putInt(result);
        for (byte[] field : fields) {
            blob.putInt(field.length).put(field);
        }
        return blob.array();
    }

    private static byte[] read(File file) throws IOException {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    private static void write(File file, byte[] data) throws IOException {
        java.nio.file.Files.write(file.toPath(), data);
    }
}
