/*
 * Implements SecureStorage on top of SmInteractionManager, using TA type 0 and key info id 0.
 * Plain entries and key pairs share one namespace of byte[] keys. A key pair is generated in Java,
 * packed into one entry and stored under its key name. signData and verifyData read that entry
 * back and split it into its private and public halves. Any SecurityMgrErrorException from the
 * manager becomes false or null, never a thrown error.
 */
package com.zennelor.nexsign.client.common_secure_lib;

import android.content.Context;
import android.provider.Settings;

import com.zennelor.nexsign.client.common_secure_lib.exception.SecurityMgrErrorException;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;

import java.io.File;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * Secure storage in the white-box security manager (TA type 0). Entries are sealed with the armor
 * key, the device's ANDROID_ID unless one is given. Key pairs are EC P-256, kept under their key
 * name as a length-prefixed private key (PKCS#8) and public key (X.509); keys and signatures are DER.
 */
public abstract class SecurityMgrCommon implements SecureStorage {
    /**
     * store and getData pass TA type 0 together with key info id 0; remove and isExist pass only
     * the TA type.
     */
    private static final int WBC = 0;
    private static final int KEY_INFO_ID = 0;

    public final SmInteractionManager interactionManager;

    public SecurityMgrCommon(Context context) {
        // The armor key is the bytes of the ANDROID_ID string, encoded in the platform default
        // charset.
        this(context, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes());
    }

    public SecurityMgrCommon(Context context, byte[] armorKey) {
        // The app's data directory and the armor key are handed to the interaction manager when it
        // is built.
        interactionManager = new SmInteractionManager(context, context.getApplicationInfo().dataDir, armorKey);
    }

    @Override
    public boolean store(byte[] key, byte[] data) {
        // Only SecurityMgrErrorException is turned into false; other exceptions pass through to
        // the caller.
        try {
            return interactionManager.store(WBC, KEY_INFO_ID, key, data);
        } catch (SecurityMgrErrorException e) {
            return false;
        }
    }

    @Override
    public byte[] getData(byte[] key) {
        try {
            return interactionManager.getData(WBC, KEY_INFO_ID, key);
        } catch (SecurityMgrErrorException e) {
            return null;
        }
    }

    @Override
    public boolean modify(byte[] key, byte[] data) {
        // modify is store under the same key, so its result and failure handling are the same as
        // store's.
        return store(key, data);
    }

    @Override
    public boolean remove(byte[] key) {
        try {
            return interactionManager.remove(WBC, key);
        } catch (SecurityMgrErrorException e) {
            return false;
        }
    }

    @Override
    public boolean isExist(byte[] key) {
        try {
            return interactionManager.isExist(WBC, key);
        } catch (SecurityMgrErrorException e) {
            return false;
        }
    }

    @Override
    public boolean setFilePath(String filePath) {
        return false;
    }

    @Override
    public void setMainContext(Context context) {
    }

    @Override
    public byte[] generateKeyPair(byte[] keyName, int alg) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair keyPair = generator.generateKeyPair();
            byte[] privateKey = keyPair.getPrivate().getEncoded();
            byte[] publicKey = keyPair.getPublic().getEncoded();
            // The entry is a 4-byte big-endian private-key length, then the private key, then the
            // public key. For example, a 138-byte private key and a 91-byte public key give 4 +
            // 138 + 91 = 233 bytes, with the public key starting at offset 142.
            ByteBuffer entry = ByteBuffer.allocate(4 + privateKey.length + publicKey.length)
                    .putInt(privateKey.length).put(privateKey).put(publicKey);
            // The public key is returned only if the entry was stored; otherwise the new pair is
            // dropped and the result is null.
            return store(keyName, entry.array()) ? publicKey : null;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    @Override
    public byte[] signData(byte[] keyName, byte[] data, int alg) {
        byte[] entry = getData(keyName);
        if (entry == null) {
            return null;
        }
        try {
            // Uses the length prefix to cut out bytes 4 to 4 + length as the PKCS#8 private key.
            int length = ByteBuffer.wrap(entry).getInt();
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(KeyFactory.getInstance("EC").generatePrivate(
                    new PKCS8EncodedKeySpec(Arrays.copyOfRange(entry, 4, 4 + length))));
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    @Override
    public boolean verifyData(byte[] keyName, byte[] data, byte[] sig, int alg, byte[] keyHandle) {
        byte[] entry = getData(keyName);
        if (entry == null) {
            return false;
        }
        try {
            int length = ByteBuffer.wrap(entry).getInt();
            Signature signature = Signature.getInstance("SHA256withECDSA");
            // The public key is every byte after the private key, up to the end of the entry.
            signature.initVerify(KeyFactory.getInstance("EC").generatePublic(
                    new X509EncodedKeySpec(Arrays.copyOfRange(entry, 4 + length, entry.length))));
            signature.update(data);
            return signature.verify(sig);
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean isKeyExist(byte[] keyName) {
        // Key pairs and plain entries share one namespace, so this is true for any entry stored
        // under the name.
        return isExist(keyName);
    }

    @Override
    public boolean removeKey(byte[] keyName) {
        return remove(keyName);
    }

    /**
     * An su binary where Android keeps its system commands.
     */
    @Override
    public boolean checkRooting() {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }
}
