/*
 * Builds hashed storage names from the user fields in UmaParameters and uses them to read, write
 * and delete offline data: template records, a seed, a serialized log list, fingerprint-hash
 * entries and OTP settings. OTP settings live in a separate WBC store, and generateOtp reads their
 * JSON back to derive a time-based one-time code through SmInteractionManager. Template records
 * are space-separated strings written by saveTemplateInfo and split apart again by
 * getTemplateInfo. Most read methods return null when nothing is stored.
 */
package com.zennelor.nexsign.client.uma.devkit.offline.security;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.google.common.io.BaseEncoding;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.SmInteractionManager;
import com.zennelor.nexsign.client.common_secure_lib.exception.SecurityMgrErrorException;
import com.zennelor.nexsign.client.templatemanager.operation.TemplateInfoManager;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.messages.offline.dto.OfflineLoggerData;
import com.zennelor.nexsign.client.uma.devkit.messages.offline.dto.OfflineLoggerDataList;
import com.zennelor.nexsign.client.uma.devkit.messages.offline.dto.OfflineTemplateInfo;
import com.zennelor.nexsign.client.uma.devkit.util.UAFAuthenticatorChecker;
import com.zennelor.nexsign.client.uma.sdk.util.CryptoUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.joda.time.DateTimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

import serialization.SerializationUtil;

public final class OfflineLocalDataManager {

  public static final String TAG = OfflineLocalDataManager.class.getSimpleName();

  /**
   * Indexed by the OTP digit count. The final entry repeats 10^9 because 10^10 does not fit in an
   * int, so a 10-digit OTP keeps nine significant digits and gets a leading zero from the padding
   * loop; more than 10 digits throws.
   */
  public static final int[] POWERS_OF_TEN = {
      1,
      10,
      100,
      1000,
      10000,
      100000,
      1000000,
      10000000,
      100000000,
      1000000000,
      1000000000,
  };
  private OfflineLocalDataManager() {}

  public static byte[] getOtpKeyName(final Context context, UmaParameters umaParameters) {
    String tenantApp = umaParameters.getTenant() + umaParameters.getApp();
    String clientUser = tenantApp + umaParameters.getClientId();
    String userDevice = clientUser + umaParameters.getUserId() + umaParameters.getDeviceId();
    String otpInfoUser = userDevice + "OtpInfoName";
    if (umaParameters.getOtpTrnxCode() != null)
      otpInfoUser = otpInfoUser + umaParameters.getOtpTrnxCode();
    else
      otpInfoUser = otpInfoUser + umaParameters.getOtpId();

    // Unlike getOtpInfoKeyName, this name adds the transaction code, or the OTP id when that code
    // is null, and uses a URL-safe alphabet with a different hash helper.
    return BaseEncoding.base64Url().encode(CryptoUtil.getSha256ByteForOtp(context, otpInfoUser)).getBytes();
  }

  public static byte[] getTemplateKeyName(final Context context, UmaParameters umaParameters, String authenticatorType) {
    String tenantApp = umaParameters.getTenant() + umaParameters.getApp();
    String clientUser = tenantApp + umaParameters.getClientId();
    String keyNameTemp = clientUser + umaParameters.getUserId();
    String keyName = keyNameTemp + authenticatorType;
    // One slot per authenticatorType, so each offline authenticator keeps its own template record.
    return Base64.encodeToString(CryptoUtil.getSHA256Bytes(context, keyName), Base64.NO_WRAP).getBytes();
  }

  public static byte[] getLogDataKeyName(final Context context, UmaParameters umaParameters) {
    String tenantApp = umaParameters.getTenant() + umaParameters.getApp();
    String clientUser = tenantApp + umaParameters.getClientId();
    String user = clientUser + umaParameters.getUserId();
    String keyNameLog = user + "LogName";
    return Base64.encodeToString(CryptoUtil.getSHA256Bytes(context, keyNameLog), Base64.NO_WRAP).getBytes();
  }

  public static byte[] getOtpInfoKeyName(final Context context, UmaParameters umaParameters) {
    String tenantApp = umaParameters.getTenant() + umaParameters.getApp();
    String clientUser = tenantApp + umaParameters.getClientId();
    String userDevice = clientUser + umaParameters.getUserId() + umaParameters.getDeviceId();
    String otpInfoUser = userDevice + "OtpInfoName";
    // The OTP settings name has no OTP id, so it stays stable across transactions.
    return Base64.encodeToString(CryptoUtil.getSHA256Bytes(context, otpInfoUser), Base64.NO_WRAP).getBytes();
  }

  public static byte[] getSeedKeyName(final Context context, UmaParameters umaParameters) {
    String tenantApp = umaParameters.getTenant() + umaParameters.getApp();
    String clientUser = tenantApp + umaParameters.getClientId();
    String user = clientUser + umaParameters.getUserId();
    String keyNameSeed = user + "SeedName";
    return Base64.encodeToString(CryptoUtil.getSHA256Bytes(context, keyNameSeed), Base64.NO_WRAP).getBytes();
  }

  public static String generateOtp(Context context, UmaParameters umaParameters) {
    String seedOtpInfo = getOtpInfo(context, umaParameters);
    if (seedOtpInfo == null)
      return null;

    StringBuilder otpStringBuf = null;
    try {
      JSONObject otpInfoJson = new JSONObject(seedOtpInfo);
      String key = (String) otpInfoJson.get("otpSeed");
      String otpFormat = (String) otpInfoJson.get("otpFormat");
      int otpLength = (int) otpInfoJson.get("otpDigits");
      // The timeout is in seconds and is scaled to milliseconds; a timeout of 0 makes the division
      // below throw ArithmeticException. The casts need otpDigits and otpTimeout parsed as Integer
      // and otpClientRegTime as Long, otherwise an uncaught ClassCastException occurs.
      long otpTimeout = (int) otpInfoJson.get("otpTimeout") * 1000;
      long clientRegTime = (long) otpInfoJson.get("otpClientRegTime");
      // The number of whole timeout periods since registration: a 30-second timeout with 95000 ms
      // elapsed gives 95000 / 30000 = 3.
      long counter = (DateTimeUtils.currentTimeMillis() - clientRegTime) / otpTimeout;

      String homeDir = context.getApplicationInfo().dataDir;

      SmInteractionManager smIM = new SmInteractionManager(context, homeDir, key.getBytes());
      try {
        // The counter is passed as the ASCII decimal digits of its value (3 becomes "3"), not as
        // binary bytes.
        byte[] bigEndianCounter = String.valueOf(counter).getBytes();
        byte[] rawKey = key.getBytes();
        byte[] keyName = getOtpKeyName(context, umaParameters);
        byte[] passCode = smIM.getOtp(0, bigEndianCounter, rawKey, keyName);

        char[] otpStringArray = new char[otpLength];
        switch (otpFormat) {
          case "Numeric":
            // The low four bits of the last byte pick the offset, and four bytes from there form a
            // 31-bit number. With offset 10 and bytes 0x50 0xEF 0x7F 0x19 the value is 1357872921,
            // and six digits give 872921. passCode must reach offset + 3.
            int offset = passCode[passCode.length - 1] & 0xf;
            int tempOtp = ((passCode[offset] & 0x7f) << 24)
                | ((passCode[offset + 1] & 0xff) << 16)
                | ((passCode[offset + 2] & 0xff) << 8)
                | (passCode[offset + 3] & 0xff);
            int otp = tempOtp % POWERS_OF_TEN[otpLength];
            otpStringBuf = new StringBuilder(Integer.toString(otp));
            break;
          case "Alphabetic":
            for (int i = 0; i < otpLength; i++) {
              // Each of the first otpLength bytes is made unsigned and mapped to A to Z: byte -1
              // becomes 255, 255 % 26 = 21, and 21 + 65 gives 'V'.
              int a = passCode[i];
              if (a < 0) a += 256;
              a = (a % 26) + 65;
              otpStringArray[i] = (char) a;
            }
            otpStringBuf = new StringBuilder(String.valueOf(otpStringArray));
            break;
          case "Alphanumeric":
            for (int i = 0; i < otpLength; i++) {
              int a = passCode[i];
              if (a < 0) a += 256;
              // Values 0 to 9 become '0' to '9' and 10 to 35 become 'A' to 'Z': 200 % 36 = 20, and
              // 20 + 55 gives 'K'.
              a = a % 36;
              if (a >= 10) a += 65 - 10;
              else a += 48;
              otpStringArray[i] = (char) a;
            }
            otpStringBuf = new StringBuilder(String.valueOf(otpStringArray));
            break;
          default:
            // An unrecognised format gives no OTP at all.
            return null;
        }
        // Only the numeric branch can come out short: otp 42 with six digits becomes "000042".
        while (otpStringBuf.length() < otpLength)
          otpStringBuf = otpStringBuf.insert(0, "0");
      } catch (SecurityMgrErrorException e) {
        Log.d(TAG, e.toString());
      }
    } catch (JSONException e) {
      Log.d(TAG, e.toString());
    }

    // A SecurityMgrErrorException or JSONException is only logged, leaving otpStringBuf null, so
    // the caller gets null.
    return otpStringBuf != null ? otpStringBuf.toString() : null;
  }

  public static String getFingerPrintHashInfo(Activity context, String uafAppId, String uafKeyId) {
    String templateId = TemplateInfoManager.getTemplateIdWithKeyId(context, uafAppId, uafKeyId);
    // The key is the Base64 output bytes themselves, with no NO_WRAP flag, so any trailing newline
    // is part of the key; removeFingerPrintHashInfo builds the same key.
    byte[] result = SecureStorageManager.newSecureStorage(context).getData(Base64.encode(CryptoUtil.getSha256AuthenticatorHash((uafAppId + templateId + "fingerprint-hash").getBytes()), Base64.URL_SAFE));
    if (result == null)
      return null;
    return new String(result);
  }

  public static String getLogDataListJson(final Activity context, UmaParameters umaParameters) {
    // If deserialization yields null, getLoggerDataList throws NullPointerException;
    // isExistLogDataList can be checked first.
    OfflineLoggerDataList offlineLoggerList = (OfflineLoggerDataList) SerializationUtil.deserialize(SecureStorageManager.newSecureStorage(context).getData(getLogDataKeyName(context, umaParameters)));
    // TypeToken keeps the element type of the list so Gson serializes each OfflineLoggerData entry
    // by its fields.
    Type datalistType = new TypeToken<List<OfflineLoggerData>>() {
    }.getType();
    return new Gson().toJson(offlineLoggerList.getLoggerDataList(), datalistType);
  }

  public static String getOtpInfo(final Context context, UmaParameters umaParameters) {
    // Read from the WBC OTP store, not from newSecureStorage; saveOtpData, removeOtpInfo and the
    // offline-otp check use the same store.
    byte[] result = SecureStorageManager.newWBCSecureStorageForOtp(context).getData(getOtpInfoKeyName(context, umaParameters));
    if (result == null)
      return null;
    return new String(result);
  }

  public static String getSeedData(final Activity context, UmaParameters umaParameters) {
    // There is no null check here, so the seed must already be stored.
    return new String(SecureStorageManager.newSecureStorage(context).getData(getSeedKeyName(context, umaParameters)));
  }

  public static OfflineTemplateInfo getTemplateInfo(final Activity context, String authenticatorType, UmaParameters umaParameters) {
    byte[] result = SecureStorageManager.newSecureStorage(context).getData(getTemplateKeyName(context, umaParameters, authenticatorType));
    if (result == null)
      return null;
    // Expects the five space-separated fields written by saveTemplateInfo, in that order; fewer
    // fields throw ArrayIndexOutOfBoundsException.
    String[] data = new String(result).split(" ");
    return new OfflineTemplateInfo(data[0], data[1], data[2], data[3], data[4]);
  }

  public static boolean isExistLogDataList(final Activity context, UmaParameters umaParameters) {
    return SecureStorageManager.newSecureStorage(context).isExist(getLogDataKeyName(context, umaParameters));
  }

  public static boolean isExistTemplateInfo(final Activity context, String authenticatorType, UmaParameters umaParameters) {
    if ("offline-otp".equals(authenticatorType))
      return SecureStorageManager.newWBCSecureStorageForOtp(context).isExist(getOtpInfoKeyName(context, umaParameters));
    return SecureStorageManager.newSecureStorage(context).isExist(getTemplateKeyName(context, umaParameters, authenticatorType));
  }

  public static boolean removeFingerPrintHashInfo(final Activity context, String uafAppId, String uafKeyId) {
    String templateId = TemplateInfoManager.getTemplateIdWithKeyId(context, uafAppId, uafKeyId);
    return SecureStorageManager.newSecureStorage(context).remove(Base64.encode(CryptoUtil.getSha256AuthenticatorHash((uafAppId + templateId + "fingerprint-hash").getBytes()), Base64.URL_SAFE));
  }

  public static boolean removeLogDataList(final Activity context, UmaParameters umaParameters) {
    return SecureStorageManager.newSecureStorage(context).remove(getLogDataKeyName(context, umaParameters));
  }

  public static boolean removeOfflineAllInfo(final Activity context, UmaParameters umaParameters) {
    // Return values are ignored and true is returned regardless. Fingerprint removal reads its
    // template record before deleting it, so the hash entry is found. OTP settings are not removed
    // here.
    OfflineKeyManager.removeKey(context, umaParameters);
    removeSeedData(context, umaParameters);
    removeLogDataList(context, umaParameters);
    removeTemplateInfo(context, "offline-fingerprint", umaParameters);
    removeTemplateInfo(context, "offline-passcode", umaParameters);
    removeTemplateInfo(context, "offline-face", umaParameters);
    removeTemplateInfo(context, "offline-voice", umaParameters);
    removeTemplateInfo(context, "offline-face-voice", umaParameters);
    return true;
  }

  public static boolean removeOtpInfo(final Context context, UmaParameters umaParameters) {
    return SecureStorageManager.newWBCSecureStorageForOtp(context).remove(getOtpInfoKeyName(context, umaParameters));
  }

  public static boolean removeSeedData(final Activity context, UmaParameters umaParameters) {
    return SecureStorageManager.newSecureStorage(context).remove(getSeedKeyName(context, umaParameters));
  }

  public static boolean removeTemplateInfo(final Activity context, String authenticatorType, UmaParameters umaParameters) {
    if (authenticatorType.equals("offline-fingerprint")) {
      // The template record has to be read before it is deleted because it holds the ids that
      // locate the fingerprint-hash entry. With no record the method returns false and attempts no
      // removal.
      OfflineTemplateInfo offlineTemplateInfo = getTemplateInfo(context, authenticatorType, umaParameters);
      if (offlineTemplateInfo == null)
        return false;
      if (offlineTemplateInfo.getUafAppId() != null) {
        // The app id is Base64url-encoded first, so the hash key matches only entries derived from
        // that encoded form.
        removeFingerPrintHashInfo(context, BaseEncoding.base64Url().encode(offlineTemplateInfo.getUafAppId().getBytes()), offlineTemplateInfo.getUafKeyId());
      }
    }
    return SecureStorageManager.newSecureStorage(context).remove(getTemplateKeyName(context, umaParameters, authenticatorType));
  }

  public static boolean saveLog(final Activity context, UmaParameters umaParameters, String timeStamp) {
    OfflineLoggerDataList offlineLoggerList;
    if (SecureStorageManager.newSecureStorage(context).isExist(getLogDataKeyName(context, umaParameters))) {
      Object ob = SerializationUtil.deserialize(SecureStorageManager.newSecureStorage(context).getData(getLogDataKeyName(context, umaParameters)));
      // Stored bytes that do not deserialize make the method return false and leave the stored
      // list untouched.
      if (ob == null)
        return false;
      offlineLoggerList = (OfflineLoggerDataList) ob;
    } else {
      offlineLoggerList = new OfflineLoggerDataList();
    }

    OfflineLoggerData offlineLoggerData = OfflineLoggerData.newBuilder()
        .setApp(umaParameters.getApp()).setTenant(umaParameters.getTenant())
        .setClientId(umaParameters.getClientId()).setUserId(umaParameters.getUserId())
        .setServiceId(umaParameters.getServiceId())
        .setTransactionIdHash(umaParameters.getTransactionIdHash())
        .setTargetAuthenticator(umaParameters.getTargetAuthenticators().get(0))
        .setTimeStamp(timeStamp).build();
    offlineLoggerList.setOfflineLoggerData(offlineLoggerData);
    // The whole list is serialized again and overwrites the previous entry.
    return SecureStorageManager.newSecureStorage(context).store(getLogDataKeyName(context, umaParameters), offlineLoggerList.toByte());
  }

  public static boolean saveOtpData(final Context context, UmaParameters umaParameters, String otpInfo) {
    // otpInfo must be the JSON that generateOtp parses, with otpSeed, otpFormat, otpDigits,
    // otpTimeout and otpClientRegTime.
    return SecureStorageManager.newWBCSecureStorageForOtp(context).store(getOtpInfoKeyName(context, umaParameters), otpInfo.getBytes());
  }

  public static boolean saveSeedData(final Activity context, UmaParameters umaParameters, String seedData) {
    return SecureStorageManager.newSecureStorage(context).store(getSeedKeyName(context, umaParameters),seedData.getBytes());

  }

  // Stored as space-separated fields: aaid, keyId (base64url), userVerificationType, isFinal, signCounter
  public static boolean saveTemplateInfo(final Activity context, UmaParameters umaParameters, String aaid, String keyId,
                                         String userVerificationType, String isFinal, String signCounter) {
    String empty = "empty";
    String signCountTemp;
    // A null counter is stored as the word "empty" so the record still splits into five fields.
    if(signCounter == null)
      signCountTemp = empty;
    else
      signCountTemp = signCounter;

    // Decoding and re-encoding stores keyId in Guava's canonical padded base64url form. Invalid
    // input makes decode throw IllegalArgumentException.
    byte[] decodeData = BaseEncoding.base64Url().decode(keyId);
    String encodeData = BaseEncoding.base64Url().encode(decodeData);
    // The slot comes from converting userVerificationType to an offline authenticator type, so
    // getTemplateInfo must be called with that converted type. No field may contain a space, or
    // split would shift the fields.
    return SecureStorageManager.newSecureStorage(context).store(getTemplateKeyName(context, umaParameters, UAFAuthenticatorChecker.convertUserVerificationTypeToOfflineAuthenticatorType(
        userVerificationType)), (aaid + " " + encodeData + " " + userVerificationType + " "+ isFinal + " " + signCountTemp ).getBytes());
  }
}
