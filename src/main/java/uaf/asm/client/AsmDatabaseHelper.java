/*
 * Creates the local SQLite store at schema version 1 with two tables. ASMDB holds one row per key
 * record, with authenticator index, caller, app id, key id and a timestamp. TokenDB holds token
 * strings.
 */
package uaf.asm.client;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennelor.nexsign.client.uaf.asm.AsmLibActivity;

public final class AsmDatabaseHelper extends SQLiteOpenHelper {
    public final String dbPath;

    public AsmDatabaseHelper(AsmLibActivity context) {
        super(context, "asmdb.db", (SQLiteDatabase.CursorFactory) null, 1);

        // Resolves the file path of the same database name that was passed to the superclass.
        this.dbPath = context.getDatabasePath("asmdb.db").getPath();
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS ASMDB (id INTEGER PRIMARY KEY AUTOINCREMENT, AUTHENTICATOR_INDEX INTEGER, CALLER_ID TEXT, APP_ID TEXT, KEY_ID TEXT, TIMESTAMP REAL)");
        database.execSQL("CREATE TABLE IF NOT EXISTS TokenDB (TOKEN TEXT)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
