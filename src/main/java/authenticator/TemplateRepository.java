/*
 * Writes TMPLT_INFO rows, keyed by TMPLT_ID, for the row layout that TemplateDbHelper creates.
 * Each call builds its own TemplateDbHelper, opens a writable database and closes it in a finally
 * block. Deletion is soft: it only sets DEL_YN to "Y". Every update touches only rows that are not
 * deleted.
 */
package authenticator;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Writes the rows of TMPLT_INFO.
 */
public final class TemplateRepository {
    /**
     * Writes a full row and reports success when SQLite returns a row id other than -1.
     */
    public static boolean insert(Context context, String tmpltId, String appId, String keyId, String userName,
                                 int userVerification, long lockOutTimeStamp, int maxRetryCount,
                                 int currentRetryCount, boolean locked) {
        ContentValues values = new ContentValues();
        values.put("TMPLT_ID", tmpltId);
        values.put("APP_ID", appId);
        values.put("KEY_ID", keyId);
        values.put("USR_NAME", userName);
        values.put("USR_VRFCTN", userVerification);
        values.put("lockTs", lockOutTimeStamp);
        values.put("maxRetry", maxRetryCount);
        values.put("curRetry", currentRetryCount);
        // locked is stored as the text "Y" or "N", which is the form findTemplate reads back.
        values.put("locked", locked ? "Y" : "N");
        // A new or replaced row always starts out not deleted.
        values.put("DEL_YN", "N");
        SQLiteDatabase db = new TemplateDbHelper(context).getWritableDatabase();
        try {
            // With CONFLICT_REPLACE, inserting an existing TMPLT_ID replaces the whole row,
            // including DEL_YN. Re-inserting a soft-deleted id therefore brings it back as live.
            return db.insertWithOnConflict(TemplateDbHelper.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } finally {
            db.close();
        }
    }

    /**
     * Marks the row deleted but keeps it. A second delete of the same id matches no live row and
     * returns false.
     */
    public static boolean delete(Context context, String tmpltId) {
        ContentValues values = new ContentValues();
        values.put("DEL_YN", "Y");
        return update(context, tmpltId, values);
    }

    public static boolean updateKeyId(Context context, String tmpltId, String keyId) {
        ContentValues values = new ContentValues();
        values.put("KEY_ID", keyId);
        return update(context, tmpltId, values);
    }

    /**
     * Leaves the locked column unchanged; only the timestamp and the two retry counts are written.
     */
    public static boolean updateLockOutInfo(Context context, String tmpltId, long lockOutTimeStamp,
                                            int maxRetryCount, int currentRetryCount) {
        ContentValues values = new ContentValues();
        values.put("lockTs", lockOutTimeStamp);
        values.put("maxRetry", maxRetryCount);
        values.put("curRetry", currentRetryCount);
        return update(context, tmpltId, values);
    }

    private static boolean update(Context context, String tmpltId, ContentValues values) {
        SQLiteDatabase db = new TemplateDbHelper(context).getWritableDatabase();
        try {
            // Returns true when at least one live row changed. An unknown or already-deleted id
            // returns false.
            return db.update(TemplateDbHelper.TABLE, values, "TMPLT_ID = ? AND DEL_YN = ?", new String[]{tmpltId, "N"}) > 0;
        } finally {
            db.close();
        }
    }
}
