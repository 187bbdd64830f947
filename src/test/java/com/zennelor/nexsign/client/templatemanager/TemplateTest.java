/*
 * Robolectric tests of template bookkeeping: TemplateInfoManager rows keyed by app, user and a
 * numeric type, TemplateManager reading and removing stored template bytes by type name, and
 * TemplateInfoMigrationHelper moving JSON held in SecureStorage into the database. The tests tie
 * numbers to names: an entry inserted with 16 counts as a face template, and migrated voice
 * entries are found under 8.
 */
package com.zennelor.nexsign.client.templatemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.templatemanager.operation.TemplateInfo;
import com.zennelor.nexsign.client.templatemanager.operation.TemplateInfoManager;
import com.zennelor.nexsign.client.templatemanager.operation.TemplateInfoMigrationHelper;
import com.zennelor.nexsign.client.templatemanager.operation.TemplateManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Device;

@RunWith(RobolectricTestRunner.class)
public class TemplateTest {
    /**
     * JUnit builds a new instance per test, so each test boots its own device and context.
     */
    private final Application context = Device.boot();

    @Test
    public void templateInfoIsInsertedFoundUpdatedAndDeleted() {
        // The returned id is expected to be 43 characters; lookup by app, user and type 4 finds
        // it, while the same app and user under type 2 find nothing.
        String tmpltId = TemplateInfoManager.insertTemplateInfo(context, "app", "alice", 4);
        assertEquals(43, tmpltId.length());
        assertEquals(tmpltId, TemplateInfoManager.getTemplateId(context, "app", "alice", 4));
        assertNull(TemplateInfoManager.getTemplateId(context, "app", "alice", 2));

        // After updateKeyId, getKeyIdforNoKeyId returns key1 for the same app, user and type, and
        // getTemplateIdWithKeyId maps app and key1 back to the row.
        assertTrue(TemplateInfoManager.updateKeyId(context, tmpltId, "key1"));
        assertEquals("key1", TemplateInfoManager.getKeyIdforNoKeyId(context, "app", "alice", 4));
        assertEquals(tmpltId, TemplateInfoManager.getTemplateIdWithKeyId(context, "app", "key1"));

        // Lock-out values read back as stored; with 3 of 5 retries used, locked is expected false.
        assertTrue(TemplateInfoManager.updateLockOutInfo(context, tmpltId, 1234L, 5, 3));
        TemplateInfo info = TemplateInfoManager.getTemplateInfo(context, tmpltId);
        assertEquals(1234L, info.getLockOutTimeStamp());
        assertEquals(5, info.getMaxRetryCount());
        assertEquals(3, info.getCurrentRetryCount());
        assertFalse(info.locked);

        // Deleting clears every lookup path, and updating a deleted id returns false rather than
        // recreating the row.
        assertTrue(TemplateInfoManager.deleteTemplateInfo(context, tmpltId));
        assertNull(TemplateInfoManager.getTemplateInfo(context, tmpltId));
        assertNull(TemplateInfoManager.getTemplateId(context, "app", "alice", 4));
        assertFalse(TemplateInfoManager.updateKeyId(context, tmpltId, "key2"));
    }

    @Test
    public void templatesAreStoredReadAndRemovedByType() {
        SecureStorage storage = SecureStorageManager.newSecureStorage(context);
        String tmpltId = TemplateInfoManager.insertTemplateInfo(context, "app", "alice", 16);
        // TemplateManager finds template bytes under the template id plus ".so", so the test
        // stores them there directly.
        byte[] template = "a face template of twenty bytes or more".getBytes();
        assertTrue(storage.store((tmpltId + ".so").getBytes(), template));

        TemplateManager manager = TemplateManager.getInstance();
        assertArrayEquals(template, manager.getTemplate(context, tmpltId, storage, null));
        assertTrue(manager.isExistTemplate(context, tmpltId, storage, null));
        assertTrue(manager.hasEnrolledTemplatesWithType(context, "face"));
        assertFalse(manager.hasEnrolledTemplatesWithType(context, "voice"));

        // Removing face templates clears both the stored bytes and the face enrollment.
        assertTrue(manager.removeAllTemplatesWithType(context, "face", storage));
        assertFalse(manager.isExistTemplate(context, tmpltId, storage, null));
        assertFalse(manager.hasEnrolledTemplatesWithType(context, "face"));
    }

    @Test
    public void sensoryTemplatesMigrateIntoTheDatabase() {
        SecureStorage storage = SecureStorageManager.newSecureStorage(context);
        // The old store is one JSON object under templateInfoWBC, with an array of entries per
        // type name.
        storage.store("templateInfoWBC".getBytes(), ("{\"face\":[{\"tmpltId\":\"t1\",\"appId\":\"app\",\"keyId\":\"k1\","
                + "\"userName\":\"alice\",\"type\":\"face\"}],\"voice\":[{\"tmpltId\":\"t2\",\"appId\":\"app\","
                + "\"keyId\":\"k2\",\"userName\":\"bob\",\"type\":\"voice\"}]}").getBytes());
        assertTrue(TemplateInfoMigrationHelper.shouldMigrateForSensory(storage));

        // Afterwards shouldMigrateForSensory reports false for the same storage.
        TemplateInfoMigrationHelper.migrateToDBForSensory(context, storage);

        assertFalse(TemplateInfoMigrationHelper.shouldMigrateForSensory(storage));
        // Face entries land under type 16 and voice under 8, each keeping its template id, key id,
        // app and user.
        List<TemplateInfo> faces = TemplateInfoManager.getTemplateInfoListWithUserVerificationType(context, 16);
        assertEquals(1, faces.size());
        assertEquals("t1", faces.get(0).tmpltId);
        assertEquals("k1", TemplateInfoManager.getKeyIdforNoKeyId(context, "app", "alice", 16));
        assertEquals("t2", TemplateInfoManager.getTemplateId(context, "app", "bob", 8));
    }
}
