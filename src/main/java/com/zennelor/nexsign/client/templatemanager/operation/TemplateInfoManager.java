/*
 * Reads and writes template records in the TMPLT_INFO SQLite table. Reads go through
 * TemplateDbHelper or direct queries, and writes go through TemplateRepository. Queries match only
 * rows with DEL_YN = "N". Cursor columns 0 to 8 feed the TemplateInfo constructor in order, and
 * column 8 equal to "Y" marks the template locked. Lookups that find nothing return null.
 */
package com.zennelor.nexsign.client.templatemanager.operation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import authenticator.TemplateDbHelper;
import authenticator.TemplateRepository;

import com.google.common.io.BaseEncoding;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is managing template information.
 */
public class TemplateInfoManager {

    /**
     * Forwards to TemplateRepository and returns its success flag.
     */
    public static boolean deleteTemplateInfo(Context context, String tmpltId) {
        return TemplateRepository.delete(context, tmpltId);
    }

    /**
     * Returns the key ID of the record findTemplate matches for this app, user and template type,
     * or null when there is none.
     */
    public static String getKeyIdforNoKeyId(Context context, String appId, String userName, int templateType) {
        TemplateDbHelper dbHelper = new TemplateDbHelper(context);
        TemplateInfo templateInfo = dbHelper.findTemplate(appId, userName, templateType);
        if (templateInfo == null) {
            return null;
        }

        return templateInfo.keyId;
    }

    /**
     * Same lookup as getKeyIdforNoKeyId but returns the template ID.
     */
    public static String getTemplateId(Context context, String appId, String userName, int templateType) {
        TemplateDbHelper dbHelper = new TemplateDbHelper(context);
        TemplateInfo templateInfo = dbHelper.findTemplate(appId, userName, templateType);
        if (templateInfo == null) {
            return null;
        }

        return templateInfo.tmpltId;
    }

    /**
     * Matches on app and user name only, without a template type, and takes the last matching row
     * when several exist.
     */
    public static String getTemplateIdOnlyForSBA(Context context, String appId, String userName) {
        SQLiteDatabase db = new TemplateDbHelper(context).getReadableDatabase();
        TemplateInfo templateInfo = null;

        if (db != null) {
            // Passing null as the column list selects every column, so the fixed indexes 0 to 8
            // depend on the table's column order.
            Cursor sqLiteCursor = db.query("TMPLT_INFO", null, "APP_ID = ? AND USR_NAME = ? AND DEL_YN = ?", new String[]{appId, userName, "N"}, null, null, null, null);
            if(sqLiteCursor.getCount() != 0) {
                sqLiteCursor.moveToLast();
                boolean bLocked = sqLiteCursor.getString(8).equals("Y");
                // Column 5 is read as a string and parsed, so a non-numeric value throws
                // NumberFormatException here; the other lookups use getLong.
                templateInfo = new TemplateInfo(sqLiteCursor.getString(0), sqLiteCursor.getString(1),
                        sqLiteCursor.getString(2), sqLiteCursor.getString(3),
                        sqLiteCursor.getInt(4), Long.parseLong(sqLiteCursor.getString(5)),
                        sqLiteCursor.getInt(6), sqLiteCursor.getInt(7), bLocked);
                sqLiteCursor.close(); db.close();
            }
        }
        return templateInfo == null ? null : templateInfo.tmpltId;
    }

    /**
     * Finds the last non-deleted row for the app with this key ID and returns its template ID, or
     * null.
     */
    public static String getTemplateIdWithKeyId(Context context, String appId, String keyId) {
        SQLiteDatabase db = new TemplateDbHelper(context).getReadableDatabase();
        TemplateInfo templateInfo = null;

        if (db != null) {
            Cursor sqLiteCursor = db.query("TMPLT_INFO", null, "APP_ID = ? AND KEY_ID = ? AND DEL_YN = ?", new String[]{appId, keyId, "N"}, null, null, null, null);
            if(sqLiteCursor.getCount() != 0) {
                sqLiteCursor.moveToLast();
                boolean bLocked = sqLiteCursor.getString(8).equals("Y");
                templateInfo = new TemplateInfo(sqLiteCursor.getString(0), sqLiteCursor.getString(1),
                        sqLiteCursor.getString(2), sqLiteCursor.getString(3),
                        sqLiteCursor.getInt(4), sqLiteCursor.getLong(5),
                        sqLiteCursor.getInt(6), sqLiteCursor.getInt(7), bLocked);
                sqLiteCursor.close(); db.close();
            }
        }
        return templateInfo == null ? null : templateInfo.tmpltId;
    }

    /**
     * Returns the full record of a non-deleted template ID, taking the last row if the ID appears
     * more than once, or null.
     */
    public static TemplateInfo getTemplateInfo(Context context, String tmpltId) {
        SQLiteDatabase db;
        TemplateDbHelper dbhelper = new TemplateDbHelper(context);
        db = dbhelper.getReadableDatabase();
        if(db != null) {
            Cursor sqLiteCursor = db.query("TMPLT_INFO", null, "TMPLT_ID = ? AND DEL_YN = ?", new String[]{tmpltId, "N"}, null, null, null, null);
            if (sqLiteCursor.getCount() != 0) {
                sqLiteCursor.moveToLast();
                boolean bLocked = sqLiteCursor.getString(8).equals("Y");
                TemplateInfo templateInfo = new TemplateInfo(sqLiteCursor.getString(0), sqLiteCursor.getString(1),
                        sqLiteCursor.getString(2), sqLiteCursor.getString(3),
                        sqLiteCursor.getInt(4), sqLiteCursor.getLong(5),
                        sqLiteCursor.getInt(6), sqLiteCursor.getInt(7), bLocked);
                sqLiteCursor.close(); db.close();
                return templateInfo;
            }
        }
        return null;
    }


    /**
     * Returns null, not an empty list, when no non-deleted row has this verification type, so
     * callers must check for null.
     */
    public static List<TemplateInfo> getTemplateInfoListWithUserVerificationType(Context context, int userVerificationType) {
        TemplateDbHelper dbhelper = new TemplateDbHelper(context);
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        if (db != null) {
            Cursor sqLiteCursor = db.query("TMPLT_INFO", null, "USR_VRFCTN = ? AND DEL_YN = ?",
                    new String[]{String.valueOf(userVerificationType), "N"}, null, null, null, null);
            if (sqLiteCursor.getCount() != 0) {
                sqLiteCursor.moveToFirst();
                List<TemplateInfo> templateInfoList = new ArrayList<TemplateInfo>();
                // Walks the cursor forward from the first row, one TemplateInfo per row, keeping
                // the query's row order.
                for (int i = 0; i < sqLiteCursor.getCount(); ++i) {
                    boolean isLocked = sqLiteCursor.getString(8).equals("Y");
                    TemplateInfo templateInfo = new TemplateInfo(sqLiteCursor.getString(0), sqLiteCursor.getString(1),
                            sqLiteCursor.getString(2), sqLiteCursor.getString(3),
                            sqLiteCursor.getInt(4), sqLiteCursor.getLong(5),
                            sqLiteCursor.getInt(6), sqLiteCursor.getInt(7), isLocked);
                    templateInfoList.add(templateInfo);
                    sqLiteCursor.moveToNext();
                }
                sqLiteCursor.close(); db.close();
                return templateInfoList;
            }
        }
        return null;
    }

    /**
     * Makes a new template ID and inserts a record with lockout timestamp 0, max retry 5, current
     * retry 0 and unlocked. Returns the ID, or null if the insert fails.
     */
    public static String insertTemplateInfo(Context context, String appId, String keyId, int templateType) {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);

        // 32 random bytes encode as 43 URL-safe Base64 characters without padding, since 32 × 4 /
        // 3 rounds up to 43.
        String tmplId = BaseEncoding.base64Url().omitPadding().encode(bytes);
        boolean result = TemplateRepository.insert(context, tmplId, appId, null, keyId, templateType, 0L, 5, 0, false);
        if (result) {
            return tmplId;
        } else {
            return null;
        }
    }

    /**
     * Copies every field of the given TemplateInfo, including lockout and retry state, into a new
     * row.
     */
    public static boolean insertTemplateInfo(Context context, TemplateInfo templateInfo) {
        return TemplateRepository.insert(context, templateInfo.tmpltId, templateInfo.appId, templateInfo.keyId, templateInfo.userName, templateInfo.userVerification, templateInfo.getLockOutTimeStamp(), templateInfo.getMaxRetryCount(), templateInfo.getCurrentRetryCount(), templateInfo.locked);
    }

    /**
     * Replaces the key ID stored for the template through TemplateRepository.
     */
    public static boolean updateKeyId(Context context, String tmpltId, String extraId) {
        return TemplateRepository.updateKeyId(context, tmpltId, extraId);
    }

    /**
     * Stores a new lockout timestamp and retry counts for the template.
     */
    public static boolean updateLockOutInfo(Context context, String tmpltId, long timeStamp, int maxRetryCount, int currentRetryCount) {
        return TemplateRepository.updateLockOutInfo(context, tmpltId, timeStamp, maxRetryCount, currentRetryCount);
    }
}
