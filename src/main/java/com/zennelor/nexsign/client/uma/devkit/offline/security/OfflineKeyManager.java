/*
 * Manages the per-user offline signing key and its sign counter in SecureStorageManager.
 * generateKeyPair, signMessage, isKeyExist and removeKey all derive their storage name through
 * getKeyName, so they address one slot. generateKeyPair and signMessage pick the same numeric mode
 * from the last initialised storage type. The counter is stored as four little-endian bytes.
 */
package com.zennelor.nexsign.client.uma.devkit.offline.security;

import android.content.Context;
import android.util.Base64;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.sdk.util.CryptoUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class OfflineKeyManager {

  private OfflineKeyManager() {}

  // byte to int
  public static int bytesToInt(byte[] src) {
    // Reads src as a little-endian int, so {1, 1, 0, 0} gives 257; masking with 0xff stops
    // negative bytes sign-extending, and src needs at least four bytes.
    return (src[3] & 0xff) << 24 | (src[2] & 0xff) << 16 | (src[1] & 0xff) << 8 | (src[0] & 0xff)
        << 0;
  }

  public static String getKeyName(final Context context, UmaParameters umaParameters) {
    String tenantApp = umaParameters.getTenant() + umaParameters.getApp();
    String clientUser = tenantApp + umaParameters.getClientId();
    String keyNameTemp = clientUser + umaParameters.getUserId();
    String keyName = keyNameTemp + "Key";

    // The fields are joined with no separator, then hashed and Base64-encoded without line breaks,
    // so the name is ASCII and does not grow with the inputs.
    return Base64.encodeToString(CryptoUtil.getSHA256Bytes(context, keyName), Base64.NO_WRAP);
  }

  //int to Byte
  public static byte[] intToBytes(int value) {
    byte[] src = new byte[4];
    // Inverse of bytesToInt: 258 becomes {2, 1, 0, 0}.
    src[0] = (byte) (value & 0xFF);
    src[1] = (byte) ((value >>> 8) & 0xFF);
    src[2] = (byte) ((value >>> 16) & 0xFF);
    src[3] = (byte) ((value >>> 24) & 0xFF);
    return src;
  }

  public static byte[] generateKeyPair(final Context context, UmaParameters umaParameters) {
    // The mode is 2 on SE storage and 3 otherwise; signMessage makes the same choice, and the two
    // must stay in step.
    if(SecureStorageManager.getLastInitedFIDOStorageType(context) == SecureStorageManager.StorageType.SE) {
      return SecureStorageManager.newSecureStorage(context).generateKeyPair(getKeyName(context, umaParameters).getBytes(), 2);
    }else{
      return SecureStorageManager.newSecureStorage(context).generateKeyPair(getKeyName(context, umaParameters).getBytes(), 3);
    }
  }

  public static int getSignCount(final Context context, String keyName) {
    int signCount = 0;
    if (SecureStorageManager.newSecureStorage(context).isExist(keyName.getBytes())) {
      signCount = bytesToInt(SecureStorageManager.newSecureStorage(context).getData(keyName.getBytes()));
    }
    // On an absent counter the first call stores and returns 1, and every call advances the stored
    // value whether or not a signature follows. Past Integer.MAX_VALUE it wraps to
    // Integer.MIN_VALUE.
    byte[] signCountCode = intToBytes(++signCount);
    SecureStorageManager.newSecureStorage(context).store(keyName.getBytes(), signCountCode);
    return signCount;
  }

  public static byte[] hmacSha256(byte[] key, byte[] data) {
    try {
      Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
      // A null or empty key makes SecretKeySpec throw an uncaught IllegalArgumentException; only
      // the two caught exceptions yield null.
      SecretKeySpec secret_key = new SecretKeySpec(key, "RAW");
      sha256_HMAC.init(secret_key);
      return sha256_HMAC.doFinal(data);
    } catch (NoSuchAlgorithmException | InvalidKeyException e) {
      return null;
    }
  }

  public static boolean isKeyExist(Context context, UmaParameters umaParameters) {
    return SecureStorageManager.newSecureStorage(context).isKeyExist(getKeyName(context, umaParameters).getBytes());
  }

  public static boolean removeKey(Context context, UmaParameters umaParameters) {
    return SecureStorageManager.newSecureStorage(context).removeKey(getKeyName(context, umaParameters).getBytes());
  }

  public static byte[] signMessage(final Context context, byte[] message, UmaParameters umaParameters) {
    if(SecureStorageManager.getLastInitedFIDOStorageType(context) == SecureStorageManager.StorageType.SE) {
      return SecureStorageManager.newSecureStorage(context).signData(getKeyName(context, umaParameters).getBytes(), message, 2);
    }else{
      return SecureStorageManager.newSecureStorage(context).signData(getKeyName(context, umaParameters).getBytes(), message, 3);
    }
  }
}
