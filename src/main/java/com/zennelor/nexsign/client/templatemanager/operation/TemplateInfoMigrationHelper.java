/*
 * Moves template records from older storage into the template database. For sensory types it reads
 * one JSON blob from secure storage under "templateInfo" plus the storage type name. It inserts
 * the face, voice and faceAndVoice entries and then removes the blob; shouldMigrateForSensory
 * reports whether the blob is still there. For fingerprint or PIN records without a key ID, it
 * inserts a row whose template ID equals the key ID. Every migrated row starts with timestamp 0,
 * both retry counts 0 and unlocked.
 */
package com.zennelor.nexsign.client.templatemanager.operation;

import android.content.Context;

import authenticator.JsonMapper;
import authenticator.TemplateInfoEntries;
import authenticator.TemplateInfoEntry;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.templatemanager.util.TemplateUtil;


/**
 * This class is for migration
 */
public class TemplateInfoMigrationHelper {

    /**
     * A null or empty array inserts nothing.
     */
    public static void insertTemplateInfos(Context context, TemplateInfoEntry[] entries) {
        if (entries == null || entries.length == 0) {
            return;
        }

        // Each entry adds one row with its IDs and the verification type mapped from its type.
        for (TemplateInfoEntry info : entries) {
            int userVerificationType = TemplateUtil.converTypeToUserVerficationType(info.type);
            TemplateInfoManager.insertTemplateInfo(context, new TemplateInfo(info.tmpltId, info.appId, info.keyId, info.userName, userVerificationType, 0L, 0, 0, false));
        }
    }

    /**
     * Returns false without inserting when the record already found for this app, user and type
     * has a template ID equal to keyId. For example keyId "abc" with an existing template ID "abc"
     * gives false. Otherwise it returns the insert result.
     */
    public static boolean migrateToDBForFingerprintOrPIN(Context context, String appId, String userName, int templateType, String keyId) {
        String tmpltId = TemplateInfoManager.getTemplateId(context, appId, userName, templateType);
        if (tmpltId != null && tmpltId.equals(keyId)){
            return false;
        }
        return TemplateInfoManager.insertTemplateInfo(context, new TemplateInfo(keyId, appId, keyId, userName, templateType, 0L, 0, 0, false));
    }

    /**
     * Parse errors come out as IllegalArgumentException. The blob is removed only after all three
     * insert passes have run.
     */
    public static void migrateToDBForSensory(Context context, SecureStorage storage) {
        // The key must match the one shouldMigrateForSensory checks, so both build it from the
        // same storage type name.
        byte[] bytes = storage.getData(("templateInfo" + SecureStorageManager.getType().name()).getBytes());
        String json = new String(bytes);
        TemplateInfoEntries entries;

        try {
            entries = JsonMapper.gson.fromJson(json, TemplateInfoEntries.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // Throws NullPointerException when Gson returned null, as it does for empty JSON, before
        // any row is inserted or the blob removed.
        entries.getClass();
        insertTemplateInfos(context, entries.face);
        insertTemplateInfos(context, entries.voice);
        insertTemplateInfos(context, entries.faceAndVoice);
        storage.remove(("templateInfo" + SecureStorageManager.getType().name()).getBytes());
    }

    /**
     * True only when keyId is null and the verification value is 2 or 4; for example (null, 2) is
     * true, ("k", 2) is false and (null, 3) is false.
     */
    public static boolean shouldMigrateForFingerprintOrPIN(String keyId, int userVerificationValue) {
        return (keyId == null && userVerificationValue == 2) || (keyId == null && userVerificationValue == 4);
    }

    /**
     * The blob's presence alone decides migration, so it stays pending until migrateToDBForSensory
     * removes it.
     */
    public static boolean shouldMigrateForSensory(SecureStorage storage) {
        return storage.isExist(("templateInfo" + SecureStorageManager.getType().name()).getBytes());
    }
}
