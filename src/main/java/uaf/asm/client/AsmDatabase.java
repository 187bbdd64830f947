package uaf.asm.client;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennelor.nexsign.client.uaf.asm.AsmLibActivity;

import java.io.File;

public final class AsmDatabase {

	/**
	 * Reports true whenever the database exists and opens, even if no row was deleted.
	 */
	public static boolean deleteByAppIdAndIndex(int authenticatorIndex, String appId) {
		boolean deleted = false;
		SQLiteDatabase db = null;
		AsmDatabaseHelper helper = new AsmDatabaseHelper(AsmLibActivity.instance);

		String[] whereArgs = { appId, Integer.toString(authenticatorIndex) };
		// The existence check on the file keeps the helper from creating an empty database just to
		// delete from it.
		if (new File(helper.dbPath).exists()) {
			db = helper.getWritableDatabase();
			if (db != null) {
				db.delete("ASMDB", "APP_ID = ? AND AUTHENTICATOR_INDEX = ?", whereArgs);
				db.close();
				deleted = true;
			}

		}

		return deleted;
	}

	/**
	 * Unlike deleteByAppIdAndIndex, this returns true only when at least one row was removed.
	 */
	public static boolean deleteByAppIdAndKeyId(String appId, String keyId) {
		boolean deleted = false;
		SQLiteDatabase db = null;
		AsmDatabaseHelper helper = new AsmDatabaseHelper(AsmLibActivity.instance);
		String[] whereArgs = { appId, keyId };
		if (new File(helper.dbPath).exists()) {
			db = helper.getWritableDatabase();
			if (db != null) {
				int deletedRows = db.delete("ASMDB", "APP_ID = ? AND KEY_ID = ?", whereArgs);
				db.close();
				if (deletedRows != 0) {
					deleted = true;// one or more row deleted
				}
			}

		}

		return deleted;
	}

	/**
	 * Opens the database, creating it if absent, and returns false when the insert yields row id
	 * -1.
	 */
	public static boolean insertRecord(int authenticatorIndex, String uid, String appId, String keyId, long timestamp) {
		boolean inserted = false;
		SQLiteDatabase db = null;
		AsmDatabaseHelper helper = new AsmDatabaseHelper(AsmLibActivity.instance);
		// Gets the data repository in write mode
		db = helper.getWritableDatabase();
		if (db != null) {
			// Create a new map of values, where column names are the keys
			ContentValues values = new ContentValues();
			values.put("AUTHENTICATOR_INDEX", authenticatorIndex);
			values.put("CALLER_ID", uid);
			values.put("APP_ID", appId);
			values.put("KEY_ID", keyId);
			values.put("TIMESTAMP", timestamp);

			// Insert the new row in ASMDB
			long newRowId;
			newRowId = db.insert("ASMDB", null, values);
			db.close();
			if (newRowId != -1) {
				inserted = true;
			}
		}

		return inserted;
	}

	public static boolean insertToken(String token) {
		boolean inserted = false;
		SQLiteDatabase db = null;
		SQLiteOpenHelper helper = new AsmDatabaseHelper(AsmLibActivity.instance);
		// Gets the data repository in write mode
		if (token.length() != 0) {
			db = helper.getWritableDatabase();
			if (db != null) {
				// Create a new map of values, where column names are the keys
				ContentValues values = new ContentValues();
				values.put("TOKEN", token);

				// Insert the new row in TokenDB
				long newRowId;
				newRowId = db.insert("TokenDB", null, values);
				db.close();
				if (newRowId != -1) {
					inserted = true;
				}
			}
		}

		return inserted;
	}

}
