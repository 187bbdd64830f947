package com.zennelor.nexsign.client.uma.devkit.serverbasedauth.security;

import android.content.Context;
import android.util.Base64;

import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.templatemanager.operation.TemplateInfoManager;
import com.zennelor.nexsign.client.templatemanager.operation.TemplateManager;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.util.CompressionUtil;
import com.zennelor.nexsign.client.uma.devkit.util.UAFAuthenticatorChecker;
import com.zennelor.nexsign.spec.uma.message.extension.UmaExtSba;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SBA 용 생체인식번호 관리 클래스입니다.
 */
public final class SbaBioTemplateManager {
    /**
     * Static helpers only; never instantiated.
     */
    private SbaBioTemplateManager() {
    }

    /**
     * @param bytes 쓰기 대상입니다.
     * @param fileName 생성될 파일 이름입니다.
     * @throws IOException 파일 I/O 오류입니다.
     */
    public static void writeFile(byte[] bytes, String fileName) throws IOException {
        final FileOutputStream fos = new FileOutputStream(fileName);
        fos.write(bytes);
        fos.close();
    }

    /**
     * @param context 본 클래스를 사용하는 Activity의 Context 값입니다.
     * @param templateInfoAppId 생체인식번호에 대한 App ID 값입니다.
     * @param templateInfoUserId 생체인식번호에 대한 User ID 값입니다.
     * @return 성공 시 true, 실패 시 false를 반환합니다.
     */
    public static boolean removeCacheEntry(Context context, String templateInfoAppId, String templateInfoUserId) {
        // Any null argument returns false before storage is touched.
        if (context == null || templateInfoAppId == null || templateInfoUserId == null)
            return false;

        // The cache list is kept per app ID, under the app ID followed by
        // "sbaTemplateCacheInfoList", as a JSON array of objects with templateInfoAppId,
        // templateInfoUserId and expiredTime.
        final SecureStorage secureStorage = SecureStorageManager.newSecureStorage(context);
        final byte[] serializedData = secureStorage.getData((templateInfoAppId + "sbaTemplateCacheInfoList").getBytes());
        // No stored list for this app ID counts as nothing removed.
        if (serializedData == null)
            return false;

        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(new String(serializedData));
        } catch (JSONException e) {
            return false;
        }

        // Entries that are not objects or lack a string user ID are skipped rather than ending the
        // scan.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                final JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                final String userId = (String) jsonObject.get("templateInfoUserId");
                // Only the first entry with a matching user ID is removed. The shortened list is
                // written back at once and the method returns, so index shifting after remove does
                // not matter.
                if (userId.equals(templateInfoUserId)) {
                    jsonArray.remove(i);
                    secureStorage.store((templateInfoAppId + "sbaTemplateCacheInfoList").getBytes(), jsonArray.toString().getBytes());
                    return true;
                }
            } catch (JSONException e) {
                continue;
            }
        }
        // False means the list exists but holds no entry for this user.
        return false;
    }

    /**
     * @param context 본 클래스를 사용하는 Activity의 Context 값입니다.
     * @param templateInfoAppId 생체인식번호에 대한 App ID 값입니다.
     * @param templateInfoUserId 생체인식번호에 대한 User ID 값입니다.
     * @param expiredTime 생체인식번호 만료 시간입니다.
     * @return 성공 시 true, 실패 시 false를 반환합니다.
     */
    public static boolean saveCacheEntry(Context context, String templateInfoAppId, String templateInfoUserId, String expiredTime) {
        // Any null argument returns false and nothing is written.
        if (context == null || templateInfoAppId == null || templateInfoUserId == null || expiredTime == null)
            return false;

        // Dropping any earlier entry for the same user first keeps at most one entry per user in
        // the list.
        removeCacheEntry(context, templateInfoAppId, templateInfoUserId);

        final SecureStorage secureStorage = SecureStorageManager.newSecureStorage(context);
        // The list is read again after the removal so the new entry is appended to the updated
        // array.
        final byte[] serializedData = secureStorage.getData((templateInfoAppId + "sbaTemplateCacheInfoList").getBytes());
        JSONArray jsonArray;
        // With no stored list yet, this call starts a new one.
        if (serializedData == null) {
            jsonArray = new JSONArray();
        } else {
            try {
                jsonArray = new JSONArray(new String(serializedData));
            } catch (JSONException e) {
                return false;
            }
        }

        try {
            // expiredTime must be a decimal string of epoch milliseconds. It is stored as a long
            // because the expiry check compares it against the current time in milliseconds, for
            // example "1700000000000".
            final long expiredTimeLong = Long.parseLong(expiredTime);
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("templateInfoAppId", templateInfoAppId);
            jsonObject.put("templateInfoUserId", templateInfoUserId);
            jsonObject.put("expiredTime", expiredTimeLong);
            jsonArray.put(jsonObject);
        } catch (NumberFormatException | JSONException e) {
            // A non-numeric expiry leaves the list as it was after the removal above.
            return false;
        }
        secureStorage.store((templateInfoAppId + "sbaTemplateCacheInfoList").getBytes(), jsonArray.toString().getBytes());
        return true;
    }

    /**
     * 앱 데이터 디렉토리에서 캐시 파일을 삭제합니다.
     *
     * @param context 본 클래스를 사용하는 Activity의 Context 값입니다.
     * @param bytes 삭제하려는 파일의 이름입니다.
     * @return 성공 시 true, 실패 시 false를 반환합니다.
     */
    public static boolean deleteCacheFile(Context context, byte[] bytes) {
        // The file name is the URL-safe, unpadded Base64 of the given bytes, so arbitrary bytes
        // become a name without '/' or '+'. The file sits directly in the app's data directory.
        final File file = new File(context.getApplicationInfo().dataDir + "/" + Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.URL_SAFE));
        // A missing file returns false, the same as a failed delete.
        if (file.exists())
            return file.delete();
        return false;
    }

    /**
     * 앱 데이터 디렉토리에 캐시 파일을 저장합니다.
     *
     * @param context 본 클래스를 사용하는 Activity의 Context 값입니다.
     * @param bytes 생성하려는 파일의 이름입니다.
     * @param templateBytes 파일의 데이터입니다.
     * @return 성공 시 true, 실패 시 false를 반환합니다.
     */
    public static boolean saveCacheFile(Context context, byte[] bytes, byte[] templateBytes) {
        try {
            // The same name encoding as deleteCacheFile, so both map the same bytes to the same
            // file.
            String fileName = context.getApplicationInfo().dataDir + "/" + Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.URL_SAFE);
            writeFile(templateBytes, fileName);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * 만료된 생체인식번호를 단말에서 삭제하고 남은 목록을 저장합니다.
     *
     * @param context 본 클래스를 사용하는 Activity의 Context 값입니다.
     * @param templateInfoAppId 생체인식번호에 대한 App ID 값입니다.
     * @return 성공 시 true, 실패 시 false를 반환합니다.
     */
    public static boolean checkAndRemoveExpiredCache(Context context, String templateInfoAppId) {
        // Rewrites the cache list for this app ID, keeping only entries that have not yet expired.
        final SecureStorage secureStorage = SecureStorageManager.newSecureStorage(context);
        final byte[] serializedData = secureStorage.getData((templateInfoAppId + "sbaTemplateCacheInfoList").getBytes());
        // Returns false without touching storage when no list is stored or it is not valid JSON.
        if (serializedData == null)
            return false;

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(new String(serializedData));
        } catch (JSONException e) {
        }
        if (jsonArray == null)
            return false;

        final DateTime nowDateTime = new DateTime(DateTimeZone.UTC);
        final long nowDateTimeMillis = nowDateTime.getMillis();
        final JSONArray resultJsonArray = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                final JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                // The value must read back as a Long. An entry whose value parses as another
                // number type throws ClassCastException, which this catch does not handle.
                final long expiredTime = (Long) jsonObject.get("expiredTime");
                final String appId = (String) jsonObject.get("templateInfoAppId");
                final String userId = (String) jsonObject.get("templateInfoUserId");
                // An entry is removed only when now is strictly later than its expiry. An entry
                // whose expiry equals now is kept.
                if (nowDateTimeMillis > expiredTime) {
                    // removeTemplate also edits the stored list. That write is replaced by the
                    // store of resultJsonArray below, so the kept entries decide the final list.
                    removeTemplate(context, appId, userId);
                } else {
                    resultJsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
            }
        }
        secureStorage.store((templateInfoAppId + "sbaTemplateCacheInfoList").getBytes(), resultJsonArray.toString().getBytes());
        return true;
    }

    /**
     *
     * @param context 본 클래스를 사용하는 Activity의 Context 값입니다.
     * @param templateInfoAppId 생체인식번호에 대한 App ID 값입니다.
     * @param templateInfoUserId 생체인식번호에 대한 User ID 값입니다.
     * @return appId와 userId에 해당하는 파일 값입니다.
     */
    public static byte[] getBiometricsTemplateFile(Context context, String templateInfoAppId, String templateInfoUserId) {
        // Hands off to TemplateManager; nothing is read from this class's cache list.
        return TemplateManager.getInstance().getEncryptedTemplateBytesForSba(context, templateInfoAppId, templateInfoUserId);
    }

    /**
     * 캐시 목록에 있는 모든 생체인식번호를 삭제하고 목록을 제거합니다.
     *
     * @param context 본 클래스를 사용하는 Activity의 Context 값입니다.
     * @param templateInfoAppId 생체인식번호에 대한 App ID 값입니다.
     * @return 성공 시 true, 실패 시 false를 반환합니다.
     */
    public static boolean removeAllTemplates(Context context, String templateInfoAppId) {
        // Deletes every listed template, then the list itself. Returns false when no list is
        // stored or it cannot be parsed.
        final SecureStorage secureStorage = SecureStorageManager.newSecureStorage(context);
        final byte[] serializedData = secureStorage.getData((templateInfoAppId + "sbaTemplateCacheInfoList").getBytes());
        if (serializedData == null)
            return false;

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(new String(serializedData));
        } catch (JSONException e) {
        }
        if (jsonArray == null)
            return false;

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                final JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                final String appId = (String) jsonObject.get("templateInfoAppId");
                final String userId = (String) jsonObject.get("templateInfoUserId");
                removeTemplate(context, appId, userId);
            } catch (JSONException e) {
            }
        }
        // The list key is removed even if some entries failed to parse.
        return secureStorage.remove((templateInfoAppId + "sbaTemplateCacheInfoList").getBytes());
    }

    /**
     * @param context 본 클래스를 사용하는 Activity의 Context 값입니다.
     * @param templateInfoAppId 생체인식번호에 대한 App ID 값입니다.
     * @param templateInfoUserId 생체인식번호에 대한 User ID 값입니다.
     * @return 성공 시 true, 실패 시 false를 반환합니다.
     */
    public static boolean removeTemplate(Context context, String templateInfoAppId, String templateInfoUserId) {
        // Returns false when no SBA template ID is registered for this app and user pair, and
        // nothing is deleted.
        final String templateId = TemplateInfoManager.getTemplateIdOnlyForSBA(context, templateInfoAppId, templateInfoUserId);
        if (templateId == null)
            return false;
        // The template info, then the "<templateId>.so" cache file, then the list entry are
        // deleted. The results of the last two are ignored.
        TemplateInfoManager.deleteTemplateInfo(context, templateId);
        deleteCacheFile(context, (templateId + ".so").getBytes());
        removeCacheEntry(context, templateInfoAppId, templateInfoUserId);
        return true;
    }

    /**
     *
     * @param context 본 클래스를 사용하는 Activity의 Context 값입니다.
     * @param uafParameters UMA Protocol에 대한 Parameter 값입니다.
     * @param umaExtSba SBA Protocol에 대한 Parameter 값입니다.
     * @return 생체인식번호 저장에 성공 시 true, 실패 시 false를 반환합니다.
     */
    public static boolean saveTemplate(Context context, UmaParameters uafParameters, UmaExtSba umaExtSba) {
        // With no SBA extension or no template, nothing is saved and the method returns true.
        if (umaExtSba != null && umaExtSba.getTemplate() != null) {
            final String template = umaExtSba.getTemplate();
            // The template arrives as URL-safe Base64 of deflate-compressed data.
            final byte[] templateBytes = BaseEncoding.base64Url().decode(template);
            byte[] encryptedData = null;
            try {
                // If decompression fails, nothing is saved and false is returned.
                encryptedData = CompressionUtil.decompress(templateBytes);
            } catch (IOException | DataFormatException e) {
                return false;
            }

            final String bioType = umaExtSba.getBioType();
            final String finalUserId = umaExtSba.getUsrId();
            // IDs are prefixed with "SBA" and built by plain concatenation, for example tenant
            // "t", app "a", client "c" gives "SBAtac".
            final String templateInfoAppId = "SBA" + uafParameters.getTenant() + uafParameters.getApp() + uafParameters.getClientId();
            final String templateInfoUserId = "SBA" + finalUserId + bioType;

            // Any earlier template for the same app and user is removed before a new template ID
            // is registered.
            removeTemplate(context, templateInfoAppId, templateInfoUserId);
            final String templateId = TemplateInfoManager.insertTemplateInfo(
                    context,
                    templateInfoAppId,
                    templateInfoUserId,
                    Integer.parseInt(UAFAuthenticatorChecker.convertUserVerificationIntoNumericString(bioType))
            );

            // If the cache entry fails to save, the new template info stays registered but no file
            // is written.
            if (!saveCacheEntry(context, templateInfoAppId, templateInfoUserId, umaExtSba.getExpTime())) {
                return false;
            }

            return saveCacheFile(context, (templateId + ".so").getBytes(), encryptedData);
        }
        return true;
    }
}
