/*
 * Answers a GetRegistrations ASM request from the local ASMDB table. It selects the rows for the
 * request's authenticator index and the current caller key hash, groups them by app ID, and
 * replies with one AppRegistration per app ID. A database that cannot be opened gives status 1
 * with error 131345, while no matching rows give a success reply with an empty list.
 */
package uaf.asm.client;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennelor.nexsign.client.uaf.asm.AsmLibActivity;
import com.zennelor.nexsign.spec.uaf.asm.AppRegistration;
import com.zennelor.nexsign.spec.uaf.asm.AsmRequest;
import com.zennelor.nexsign.spec.uaf.asm.GetRegistrationsOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class GetRegistrationsOperation2 extends AsmOperation {
    public GetRegistrationsOperation2(AsmRequest asmRequest, AsmLibActivity asmLibActivity) {
        super(asmRequest, asmLibActivity);
    }

    @Override
    public final String getTag() {
        return "g0";
    }

    @Override
    public final void run() {
        short authenticatorIndex = this.request.getAuthenticatorIndex();
        String callerKeyHash = AsmOperation.getCallerKeyHash();
        SQLiteOpenHelper helper = new AsmDatabaseHelper(AsmLibActivity.instance);
        HashMap<String, List<String>> registrations = new HashMap<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db == null) {
            registrations = null;
        } else {
            // Both filter values are bound as strings, so the index is passed as decimal text; for
            // example, index 2 becomes "2".
            Cursor cursor = db.query("ASMDB", null, "AUTHENTICATOR_INDEX = ? AND CALLER_ID = ?",
                    new String[]{String.valueOf(authenticatorIndex), callerKeyHash}, null, null, null, null);
            cursor.moveToFirst();
            // group the key ids (column 4) by app id (column 3)
            for (int i = 0; i < cursor.getCount(); i++) {
                List<String> keyIds;
                if (registrations.containsKey(cursor.getString(3))) {
                    keyIds = registrations.get(cursor.getString(3));
                } else {
                    keyIds = new ArrayList<>();
                }
                keyIds.add(cursor.getString(4));
                registrations.put(cursor.getString(3), keyIds);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        }
        if (registrations == null) {
            sendError((short) 1, Integer.valueOf(131345));
            return;
        }
        ArrayList<AppRegistration> arrayList = new ArrayList<>();
        // App IDs come out in HashMap iteration order, which is not tied to row order, while the
        // key IDs within each app keep their row order.
        for (String appId : registrations.keySet()) {
            arrayList.add(AppRegistration.newBuilder(appId, registrations.get(appId)).build());
        }
        sendResponse((short) 0, GetRegistrationsOut.newBuilder(arrayList).build(), null, null);
    }
}
