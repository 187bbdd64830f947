/*
 * Splits storage in two: key-value entries are files holding the data as given, named by the
 * URL-safe Base64 of their key, and key pairs sit in the Android Keystore under an alias made the
 * same way from the key name. Storage and crypto exceptions are caught and turned into false or
 * null, so callers receive results rather than exceptions for those errors.
 */
package com.zennelor.nexsign.client.common_secure_lib.storage;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.zennelor.nexsign.client.common_secure_lib.type.DeviceStatusType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;

/**
 * Secure storage on the Android Keystore: EC P-256 key pairs live in the Keystore under their key
 * name, keys and signatures are DER; entries are files in the app's keystore folder, or in the
 * folder setFilePath names.
 */
public class KeystoreSecurityMgr implements SecureStorage {
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final int NAME_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    /**
     * Replaced by setFilePath; key pairs are not affected by it.
     */
    private File folder;

    public KeystoreSecurityMgr(Context context) {
        folder = new File(context.getFilesDir(), "keystore");
    }

    private File file(byte[] key) {
        // URL-safe, unpadded, unwrapped Base64 keeps the name free of '/' and newlines; for
        // example, the key "first" becomes the file Zmlyc3Q.
        return new File(folder, Base64.encodeToString(key, NAME_FLAGS));
    }

    private static String alias(byte[] keyName) {
        return Base64.encodeToString(keyName, NAME_FLAGS);
    }

    private static KeyStore keyStore() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // A KeyStore must be loaded before use, and AndroidKeyStore takes null because it needs no
        // input stream.
        keyStore.load(null);
        return keyStore;
    }

    @Override
    public boolean store(byte[] key, byte[] data) {
        try {
            // Creates the folder on the first write, including after setFilePath. Files.write then
            // creates or truncates the file, so storing an existing key overwrites it.
            folder.mkdirs();
            Files.write(file(key).toPath(), data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public byte[] getData(byte[] key) {
        try {
            // A missing file raises NoSuchFileException, which is an IOException, so an unknown
            // key gives null.
            return Files.readAllBytes(file(key).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean modify(byte[] key, byte[] data) {
        return store(key, data);
    }

    @Override
    public boolean remove(byte[] key) {
        // False when no file exists for the key.
        return file(key).delete();
    }

    @Override
    public boolean isExist(byte[] key) {
        return file(key).exists();
    }

    @Override
    public boolean setFilePath(String filePath) {
        folder = new File(filePath);
        return true;
    }

    @Override
    public void setMainContext(Context context) {
    }

    @Override
    public byte[] generateKeyPair(byte[] keyName, int alg) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, ANDROID_KEY_STORE);
            // The key may only sign and verify, with SHA-256 as its sole digest, which matches the
            // SHA256withECDSA used by signData and verifyData.
            generator.initialize(new KeyGenParameterSpec.Builder(alias(keyName),
                    KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                    .build());
            // The private key stays in the Keystore. getEncoded returns the X.509
            // SubjectPublicKeyInfo form, which callers parse with X509EncodedKeySpec.
            return generator.generateKeyPair().getPublic().getEncoded();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    @Override
    public byte[] signData(byte[] keyName, byte[] data, int alg) {
        try {
            PrivateKey privateKey = (PrivateKey) keyStore().getKey(alias(keyName), null);
            // A missing alias yields a null key, so signing after removeKey gives null rather than
            // throwing.
            if (privateKey == null) {
                return null;
            }
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(privateKey);
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException | IOException e) {
            return null;
        }
    }

    @Override
    public boolean verifyData(byte[] keyName, byte[] data, byte[] sig, int alg, byte[] keyHandle) {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            // Uses the public key of the certificate the Keystore keeps with the pair. For a
            // missing alias, getCertificate returns null, and the resulting NullPointerException
            // is reported as false.
            signature.initVerify(keyStore().getCertificate(alias(keyName)).getPublicKey());
            signature.update(data);
            return signature.verify(sig);
        } catch (GeneralSecurityException | IOException | NullPointerException e) {
            return false;
        }
    }

    @Override
    public boolean isKeyExist(byte[] keyName) {
        try {
            return keyStore().containsAlias(alias(keyName));
        } catch (GeneralSecurityException | IOException e) {
            return false;
        }
    }

    @Override
    public boolean removeKey(byte[] keyName) {
        try {
            keyStore().deleteEntry(alias(keyName));
            return true;
        } catch (GeneralSecurityException | IOException e) {
            return false;
        }
    }

    @Override
    public boolean provisioning(CommonInterface appManager) {
        return false;
    }

    @Override
    public DeviceStatusType getDeviceStatus(Context context) {
        return DeviceStatusType.TEE_NOT_SUPPORTED;
    }

    @Override
    public boolean checkRooting() {
        return false;
    }
}
