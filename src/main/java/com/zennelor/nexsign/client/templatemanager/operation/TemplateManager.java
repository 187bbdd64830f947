/*
 * Reads, checks and removes biometric template data. The data sits in secure storage under the key
 * "<templateId>.so", and the matching record sits in the TemplateInfoManager table. Removal
 * deletes from both places. The SBA read instead loads a file in the app data directory named by
 * the URL-safe Base64 of "<templateId>.so". A single shared instance is reached through
 * getInstance.
 */
package com.zennelor.nexsign.client.templatemanager.operation;

import android.content.Context;
import android.util.Base64;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.templatemanager.util.TemplateUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * This class is managing templates like read, check and remove.
 */
public class TemplateManager {

    /**
     * Returns the one instance held by InstanceHolder, which the JVM creates when that class is
     * first initialized.
     */
    public static TemplateManager getInstance() {
        return TemplateManager.InstanceHolder.INSTANCE;
    }

    /**
     * Resolves the template ID from the database, then reads the whole matching file into a buffer
     * sized by the file length.
     */
    public byte[] getEncryptedTemplateBytesForSba(Context context, String appId, String userName) {
        BufferedInputStream is = null;

        String tmpltId = TemplateInfoManager.getTemplateIdOnlyForSBA(context, appId, userName);

        String fileName = tmpltId + ".so";
        // The file name is the URL-safe, unpadded Base64 of "<tmpltId>.so", built with the
        // platform default charset.
        String filePath = context.getApplicationInfo().dataDir + "/" + Base64.encodeToString(fileName.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING);
        File file = new File(filePath);
        // A missing file has length 0, so opening it fails and the method returns null.
        int contentLength = (int) file.length();
        byte[] bytes = new byte[contentLength];
        try {
            is = new BufferedInputStream(new FileInputStream(file));
            is.read(bytes, 0, contentLength);
        } catch (IOException e) {
            // Only a failed open yields null; a failed read still returns the buffer
            if (is == null) {
                return null;
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                    // ignored
                }
            }
        }
        return bytes;
    }

    /**
     * A non-empty userId swaps in a shared-template WBC storage keyed by that user's bytes.
     * Otherwise the given storage is read.
     */
    public byte[] getTemplate(Context context, String templateId, SecureStorage secureStorage, String userId) {
        byte[] bytes = null;

        String fileName = templateId + ".so";
        if (userId != null && !userId.isEmpty()) {
            secureStorage = SecureStorageManager.newWBCSecureStorageForSharedTemplate(context, userId.getBytes());
        }

        bytes = secureStorage.getData(fileName.getBytes());

        return bytes;
    }

    /**
     * True when at least one non-deleted record has the verification type that the type string
     * maps to.
     */
    public boolean hasEnrolledTemplatesWithType(Context context, String templateManagerType) {
        List<TemplateInfo> templateInfoList = TemplateInfoManager.getTemplateInfoListWithUserVerificationType(context, TemplateUtil.converTypeToUserVerficationType(templateManagerType));
        if (templateInfoList == null || templateInfoList.size() == 0){
            return false;
        } else {
            return true;
        }
    }

    /**
     * The storage swap here depends on whether the device uses shared-device storage, not on
     * userId, so userId must be non-null in that mode.
     */
    public boolean isExistTemplate(Context context, String tmpltId, SecureStorage secureStorage, String userId) {
        byte[] bytes = null;
        String fileName = tmpltId + ".so";
        SecureStorage operableStorage = secureStorage;

        if (SecureStorageManager.isStorageTypeForSharedDevice(context)) {
            operableStorage = SecureStorageManager.newWBCSecureStorageForSharedTemplate(context, userId.getBytes());
        }

        bytes = operableStorage.getData(fileName.getBytes());
        // Data shorter than 20 bytes counts as absent; 19 bytes gives false and 20 gives true.
        if (bytes == null || bytes.length < 20){
            return false;
        } else {
            return true;
        }
    }

    /**
     * Removes the stored data and the database record of every non-deleted template of this type.
     */
    public boolean removeAllTemplatesWithType(Context context, String templateManagerType, SecureStorage secureStorage) {
        boolean removeSuccess = false;

        List<TemplateInfo> templateInfoList = TemplateInfoManager.getTemplateInfoListWithUserVerificationType(context, TemplateUtil.converTypeToUserVerficationType(templateManagerType));
        if (templateInfoList == null) {
            return false;
        }
        for (TemplateInfo info : templateInfoList) {
            // The record is deleted whether or not the storage removal succeeded.
            boolean bImage = secureStorage.remove((info.tmpltId + ".so").getBytes());
            TemplateInfoManager.deleteTemplateInfo(context, info.tmpltId);
            // The result is true if any single storage removal succeeded; for removals of false,
            // true, false it is true, and all three records are deleted.
            if (bImage) {
                removeSuccess = true;
            }
        }
        return removeSuccess;
    }

    /**
     * The record is deleted regardless, and the result reflects only the storage removal.
     */
    public boolean removeTemplate(Context context, SecureStorage secureStorage, String tmpltId) {
        boolean deleteSuccess = secureStorage.remove((tmpltId + ".so").getBytes());
        TemplateInfoManager.deleteTemplateInfo(context, tmpltId);

        return deleteSuccess;
    }

    /**
     * Holder class whose static field is created once, on first access, which makes getInstance
     * lazy and thread-safe.
     */
    public static final class InstanceHolder {
        public static final TemplateManager INSTANCE = new TemplateManager();
    }
}
