/*
 * Opens the SQLite file that holds TMPLT_INFO and reads one live template from it. Each call to
 * findTemplate opens its own connection and closes it again before returning.
 */
package authenticator;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennelor.nexsign.client.templatemanager.operation.TemplateInfo;

/**
 * The template database: table TMPLT_INFO, one row a template; deleted rows stay with DEL_YN "Y".
 */
public class TemplateDbHelper extends SQLiteOpenHelper {
    public static final String TABLE = "TMPLT_INFO";

    public TemplateDbHelper(Context context) {
        // The database is template.db at schema version 1. onUpgrade does nothing, so raising the
        // version number would leave the table as it is.
        super(context, "template.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE TMPLT_INFO (TMPLT_ID TEXT PRIMARY KEY, APP_ID TEXT, KEY_ID TEXT, USR_NAME TEXT,"
                + " USR_VRFCTN INTEGER, lockTs INTEGER, maxRetry INTEGER, curRetry INTEGER, locked TEXT, DEL_YN TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The last row of the app, user and verification type that is not deleted, or null.
     */
    public TemplateInfo findTemplate(String appId, String userName, int userVerification) {
        SQLiteDatabase db = getReadableDatabase();
        // Rows with DEL_YN "N" are the only ones matched, so soft-deleted templates are never
        // found. userVerification is bound as text, and the INTEGER affinity of USR_VRFCTN makes
        // SQLite compare it as a number.
        try (Cursor cursor = db.query(TABLE, null, "APP_ID = ? AND USR_NAME = ? AND USR_VRFCTN = ? AND DEL_YN = ?",
                new String[]{appId, userName, String.valueOf(userVerification), "N"}, null, null, null)) {
            if (!cursor.moveToLast()) {
                return null;
            }
            // Columns are read by position in CREATE TABLE order, 0 through 8 from TMPLT_ID to
            // locked; DEL_YN at 9 is not read. locked is true only for the text "Y".
            return new TemplateInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getInt(4), cursor.getLong(5), cursor.getInt(6), cursor.getInt(7), "Y".equals(cursor.getString(8)));
        } finally {
            // The cursor is closed before this finally block runs. The returned TemplateInfo holds
            // copied values, so closing the database does not affect it.
            db.close();
        }
    }
}
