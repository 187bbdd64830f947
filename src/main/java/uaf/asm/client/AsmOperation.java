/*
 * Base for ASM operations that run inside the library activity. It keeps the request, the
 * activity, the phase and the raw authenticator reply, launches the authenticator activity with a
 * command, and finishes the activity with a JSON response. Subclasses supply getTag, and the reply
 * bytes left in data are read back with the TLV helpers, which parse two-byte type and length
 * headers. Static helpers load or create a stored random ASM token, hash it together with caller
 * and user identifiers, and hash the calling package's signing key.
 */
package uaf.asm.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.UserManager;
import android.util.Base64;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.uaf.asm.AsmLibActivity;
import com.zennelor.nexsign.spec.uaf.asm.AsmRequest;
import com.zennelor.nexsign.spec.uaf.asm.AsmResponse;
import com.zennelor.nexsign.spec.uaf.common.Message;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public abstract class AsmOperation implements MessageListener {
	public Phase stage = Phase.REQUEST;
	public final ActivityCallback activity;
	public final AsmRequest request;
	/**
	 * Raw little-endian TLV reply from the authenticator. It is cleared each time the
	 * authenticator activity is started, so a reply from an earlier run is not searched.
	 */
	public byte data[];
	/**
	 * Authenticator status value that getResponseCode maps to an ASM response code.
	 */
	public short status;
	public Integer statusCode;

	public enum Phase {
		REQUEST, RESPONSE;

		private Phase() {
		}
	}
	
	public AsmOperation(AsmRequest request, AsmLibActivity activity) {
		this.request = request;
		this.activity = activity;
	}
	
	@Override
	public void onMessage(String type) {
	}
	
	/**
	 * Skips the outer 4-byte operation header and scans only its direct children, so nested TLVs
	 * are not searched. After each non-matching entry it jumps over that entry's value to land on
	 * the next header. Returns null when no reply is stored or the tag is absent. Example: with
	 * bytes 01 36 06 00 05 2E 02 00 AA BB, the first 4 bytes are skipped, type 0x2E05 with length
	 * 2 matches, and a buffer holding AA BB is returned.
	 */
	public final ByteBuffer findStoredTlv(short tag) {
		if (data == null) {
			return null;
		}
		
		ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		bb.getShort(); // operation tag
		bb.getShort(); // length
		while (bb.hasRemaining()) {
			short type = bb.getShort();
			short length = bb.getShort();

			if (tag == type) {
				byte value[] = new byte[length];
				bb.get(value);
				return ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
			}

			((Buffer) bb).position(bb.position() + length);
		}
		return null;
	}
	
	/**
	 * Scans from the buffer's current position and advances it, leaving the caller's buffer just
	 * past the match, or at its end when nothing matched. Headers are read in the caller's byte
	 * order, while the returned value buffer is little-endian.
	 */
	public static ByteBuffer findTlvInBuffer(short tlvType, ByteBuffer bb) {
		if (!bb.hasRemaining()) {
			return null;
		}
		
		while (bb.hasRemaining()) {
			short type = bb.getShort();
			short length = bb.getShort();
			if (tlvType == type) {
				byte value[] = new byte[length];
				bb.get(value);
				return ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
			}
			((Buffer) bb).position(bb.position() + length);
		}
		return null;
	}
	
	/**
	 * Same scan as findStoredTlv, but it starts at the very first header with no outer header
	 * skipped; null input yields null.
	 */
	public static ByteBuffer findTlvInBytes(byte[] bytes, short tlvType) {
		if (bytes == null) {
			return null;
		}
		
		ByteBuffer bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		while (bb.hasRemaining()) {
			short type = bb.getShort();
			short length = bb.getShort();
			if (tlvType == type) {
				byte value[] = new byte[length];
				bb.get(value);
				return ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
			}
			((Buffer) bb).position(bb.position() + length);
		}
		return null;
	}

	/**
	 * Looks for an activity in this app's own package that handles the authenticator-operation
	 * intent with the UAF TLV MIME type. If found, it starts that activity for result with request
	 * code 19, passing the request type and command as extras. With no package manager or no
	 * matching activity, it sends error 1 instead, which also finishes the activity.
	 */
	public final void startAuthenticatorActivity(String requestType, byte request_command[]) {
        Intent intent = null;
        data = null;
        PackageManager pm = AsmLibActivity.instance.getPackageManager();
        if (pm == null) {
            sendError((short) 1, Integer.valueOf(131110));
            return;
        }

        Context context = Preconditions.checkNotNull(AsmLibActivity.instance, "context is null");
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
        	String componentName = null;
        	boolean isInstalled = false;
        	Intent intentToResolve = new Intent();
            intentToResolve.setAction("org.fidoalliance.intent.AUTHENTICATOR_OPERATION");
            intentToResolve.setType("application/fido.uaf_authenticator+tlv");
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intentToResolve, PackageManager.MATCH_DEFAULT_ONLY);
            Intent startIntent = new Intent();
            if (resolveInfos != null && !resolveInfos.isEmpty()) {
                for (ResolveInfo resolveInfo : resolveInfos) {
                    // Only a handler from the host application's own package is accepted, and the
                    // first such match wins.
                    if (context.getApplicationInfo().packageName.equalsIgnoreCase(resolveInfo.activityInfo.applicationInfo.packageName)) {
                        componentName = resolveInfo.activityInfo.name;
                        isInstalled = true;
                        break;
                    }
                }
            }
            if (isInstalled) {
                startIntent.setComponent(new ComponentName(AsmLibActivity.instance, componentName));
                intent = startIntent;
            }
        }

        if (intent == null) {
            sendError((short) 1, Integer.valueOf(131110));
        } else {
            intent.putExtra("requestType", requestType);
            intent.putExtra("request_command", request_command);
            AsmLibActivity.instance.startActivityForResult(intent, 19);
            // Passing 0 for both animations suppresses the transition animation.
            AsmLibActivity.instance.overridePendingTransition(0, 0);
        }
    }
	
	/**
	 * Builds the ASM response JSON and returns it as the "message" extra with RESULT_OK, even for
	 * errors, because the error code travels inside the JSON. The activity is then finished, and
	 * the activity field must be an AsmLibActivity or the cast fails.
	 */
	public final void sendResponse(short errorCode, Message responseData, ArrayList extensionList, Integer statusCode) {
        AsmResponse response = AsmResponse.newBuilder(errorCode)
                .setResponseData(responseData)
                .setExtensionList(extensionList)
                .setNexsignStatusCode(statusCode)
                .build();
        String message = response.toJson();
        Activity asmActivity = (AsmLibActivity) activity;
        Intent intent = new Intent();
        intent.putExtra("message", message);
        asmActivity.setResult(Activity.RESULT_OK, intent);
        asmActivity.finish();
    }
    
    public final void sendError(short errorCode, Integer statusCode) {
        sendResponse(errorCode, null, null, statusCode);
    }
    
    /**
     * Maps status 1 to 1; 3, 4, 6 and 7 to 2; 5 to 3; and every other value, including 0, to 0.
     */
    public final short getResponseCode() {
        short responseCode = 0;
        switch(status) {
        case 1:
            responseCode = 1;
            break;
        case 3:
        case 4:
            responseCode = 2;
            break;
        case 5:
            responseCode = 3;
            break;
        case 6:
        case 7:
            responseCode = 2;
            break;
        }
        
        return responseCode;
    }
    
    public abstract String getTag();

    /**
     * Called before and after each run of the operation.
     */
    public void updateStatus() {
    }
	
	/**
	 * Reads the first column of the first TokenDB row. When the table is empty or that value is
	 * null, it creates 32 random bytes, stores them Base64-encoded, and returns them only if the
	 * insert succeeded, or null otherwise. Once a token is stored, later calls return the stored
	 * bytes.
	 */
	public static byte[] getOrCreateAsmToken() {
		AsmDatabaseHelper dbHelper = new AsmDatabaseHelper(AsmLibActivity.instance);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String token = null;
		if(db != null) {
			Cursor cursor = db.rawQuery("SELECT * FROM TokenDB", null);
			if(cursor.getCount() == 0) {
				cursor.close();
				db.close();
			} else {
				cursor.moveToFirst();
				if(cursor.getString(0) == null) {
					cursor.close();
					db.close();
				} else {
					token = cursor.getString(0);
					cursor.close();
					db.close();
				}
			}
		}
		
		if(token == null) {
			byte[] tokenByte = new byte[32];
			SecureRandom random = new SecureRandom();
			random.nextBytes(tokenByte);
			token = Base64.encodeToString(tokenByte, Base64.NO_WRAP);
			boolean isSuccess = AsmDatabase.insertToken(token);
			if(isSuccess) {
				return Base64.decode(token, Base64.NO_WRAP);
			} else {
				return null;
			}
		} else {
			return Base64.decode(token, Base64.NO_WRAP);
		}
	}
	
	/**
	 * All four inputs must be non-null or a NullPointerException is thrown. The inputs are merged
	 * bitwise by OR rather than joined, and trailing zero bytes are dropped by toByteArray.
	 * Example: bytes 01 and 02 04 combine to 03 04. Returns the 32-byte SHA-256 digest, or null if
	 * SHA-256 is unavailable.
	 */
	public static byte[] computeTokenHash(String appID, byte asmToken[], String personaID, String callerID) {
		Preconditions.checkNotNull(appID, "appID is NULL");
		Preconditions.checkNotNull(asmToken, "asmToken is NULL");
	    Preconditions.checkNotNull(personaID, "personaID is NULL");
	    Preconditions.checkNotNull(callerID, "callerID is NULL");
	    
	    BitSet bitSet = new BitSet();
	    bitSet = BitSet.valueOf(appID.getBytes());
	    bitSet.or(BitSet.valueOf(asmToken));
	    bitSet.or(BitSet.valueOf(personaID.getBytes()));
	    bitSet.or(BitSet.valueOf(callerID.getBytes()));
		
	    try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(bitSet.toByteArray());
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
	
	/**
	 * Hashes each signing certificate of the calling package with SHA-256 and formats it as
	 * "android:apk-key-hash:" followed by unpadded Base64. Only the first hash is returned, and
	 * null is returned when the calling package is not found.
	 */
	public static String getCallerKeyHash() {
		MessageDigest md = null;
		String hashTxt = "";
		ArrayList < String > hashTxtList = new ArrayList < String > ();
		PackageInfo packageInfo = null;
		try {
			packageInfo = AsmLibActivity.instance.getPackageManager().getPackageInfo(AsmLibActivity.instance.getCallingPackage(), PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e1) {
			return null;
		}
		
		for (Signature signature: packageInfo.signatures) {
			try {
				md = MessageDigest.getInstance("SHA-256");
			} catch (NoSuchAlgorithmException e) {
				continue;
			}
			md.update(signature.toByteArray());
			hashTxt = "android:apk-key-hash:" + BaseEncoding.base64().omitPadding().encode(md.digest());
			hashTxtList.add(hashTxt);
		}
		return hashTxtList.get(0);
	}
	
	/**
	 * Hashes the lowercase hex form of the current user's serial number with SHA-256 and returns
	 * it as unpadded Base64. For example, serial 10 is hashed as the text "a". A fixed label is
	 * returned if SHA-256 is unavailable.
	 */
	public static String getUserSerialHash() {
		UserManager userManager = (UserManager) AsmLibActivity.instance.getSystemService(Context.USER_SERVICE);
		String userToken = Long.toHexString(userManager.getSerialNumberForUser(android.os.Process.myUserHandle()));
		byte[] userSerial = userToken.getBytes();
		
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			return "SDS FIDO default User";
		}
		md.update(userSerial);
		return BaseEncoding.base64().omitPadding().encode(md.digest());
	}
}
