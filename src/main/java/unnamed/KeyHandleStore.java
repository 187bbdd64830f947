/*
 * Keeps the key handles and per-registration records for one pair of inputs in a keystore-backed
 * SecureStorage directory. generateRegInfo creates a random 32-byte handle and key pair, raises a
 * per-aaid registration count, and writes a JSON recovery record under getRecoveryKey(handle).
 * That record holds a sign counter and a raw key handle, which is the token followed by the
 * length-prefixed user name. The readers first look for a serialized SerializableHolder stored
 * under the handle itself and fall back to that JSON record. The deregister methods compare the
 * stored token with the caller's token before removing entries.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.common.primitives.Bytes;
import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.common_secure_lib.util.CommonUtil;
import com.zennelor.nexsign.client.common_secure_lib.vo.RegistrationInfoData;

import serialization.SerializationUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class KeyHandleStore implements SecureStorageApi {
   /**
    * The key type passed to generateKeyPair and signData.
    */
   public final int type;
   public final SecureStorage keystore;

   /**
    * deregisterAll and deleteKeyFiles also list this directory directly and decode each file name
    * with the same Base64 flags.
    */
   public final String keystoreDirectory;

   public KeyHandleStore(Context context, char protection, byte[] aaid, byte[] appId) {
      this.keystore = SecureStorageManager.newSecureStorage(context, SecureStorageManager.StorageType.KEYSTORE);
      // The directory, in the app's keystore folder, is named by the Base64 of SHA-256 over the XOR
      // of the two inputs; flag 9 is NO_PADDING | URL_SAFE, so the name contains no '/'.
      this.keystoreDirectory = context.getFilesDir() + "/keystore/"
            + Base64.encodeToString(CommonUtil.getSha256HashedValue(CommonUtil.xor(aaid, appId)), 9) + "/";
      this.keystore.setFilePath(this.keystoreDirectory);
      short value = (short)protection;
      // Maps protection to the storage key type: 2 gives 3, 4 gives 1, 6 gives 5, and anything
      // else gives 7.
      this.type = value == 2 ? 3 : (value == 4 ? 1 : (value == 6 ? 5 : 7));
   }

   // the raw key handle is the token followed by the length-prefixed user name
   public static byte[] buildUserHandle(byte[] khaToken, byte[] userName) {
      khaToken = Preconditions.checkNotNull(khaToken, "khaToken is NULL");
      Preconditions.checkNotNull(userName, "userName is NULL");
      byte[] prefixedUserName = new byte[userName.length + 1];
      // The length is kept in a single byte, so only its low 8 bits survive. With a 32-byte token
      // and the name "bob", the result is 36 bytes: the token, 0x03, then b, o, b.
      prefixedUserName[0] = (byte) userName.length;
      System.arraycopy(userName, 0, prefixedUserName, 1, userName.length);
      return Bytes.concat(new byte[][] {khaToken, prefixedUserName});
   }

   /**
    * Returns the first 32 bytes of the recovered raw handle, which is the token when it was 32
    * bytes long; a shorter decoded handle is padded with zeros by copyOfRange.
    */
   public final byte[] getKhaToken(byte[] keyHandle) {
      byte[] stored = keystore.getData(keyHandle);
      if (stored == null) {
         // Falls back to the JSON recovery record; if that record is also missing, null is
         // returned.
         stored = keystore.getData(getRecoveryKey(keyHandle));
         if (stored == null) {
            return null;
         }
         String text = new String(stored);

         String rawKeyHandle;
         try {
            JSONObject obj = new JSONObject(text);
            // A missing rawkeyHandle throws JSONException, which yields null.
            rawKeyHandle = (String)obj.get("rawkeyHandle");
            stored = BaseEncoding.base64Url().decode(rawKeyHandle);
            return Arrays.copyOfRange(stored, 0, 32);
         } catch (ArrayIndexOutOfBoundsException e) {
            // ignored
         } catch (JSONException e) {
            // ignored
         }
         return null;
      }

      ByteArrayInputStream in = new ByteArrayInputStream(stored);

      SerializableHolder serializableHolder;
      try {
         serializableHolder = (SerializableHolder) new ObjectInputStream(in).readObject();
      } catch (IOException | ClassNotFoundException e) {
        return null;
      }

      JSONObject json = new JSONObject();

      try {
         json.put("signCounter", serializableHolder.value);
         json.put("rawkeyHandle", BaseEncoding.base64Url().encode((byte[]) null));
         keystore.store(getRecoveryKey(keyHandle), json.toString().getBytes());
         keystore.remove(keyHandle); // invalidate old keystore entry
      } catch (JSONException e) {
         // ignored
      }

      return Arrays.copyOfRange((byte[]) null, 0, 32);
   }

   /**
    * Example: the handle {0xFB} encodes to "-w==" in padded URL-safe Base64, so the key is the
    * bytes of "-w==RECOVERY". deregisterAll reverses this by stripping the suffix.
    */
   public static byte[] getRecoveryKey(byte[] keyHandle) {
      String encodedKeyHandle = BaseEncoding.base64Url().encode(keyHandle);

      StringBuffer sb = new StringBuffer();
      sb.append(encodedKeyHandle);
      sb.append("RECOVERY");
      return sb.toString().getBytes();
   }

   @Override
   public final byte[] signData(byte[] data, byte[] keyHandle, byte[] khaToken) {
      // khaToken is not checked here; signing uses only the handle and this store's key type.
      return this.keystore.signData(keyHandle, data, this.type);
   }

   @Override
   public final short deregister(byte[] khaToken, byte[] keyHandle) {
      // A mismatch returns 2. A missing record also counts as a mismatch, unless khaToken is null
      // as well, because Arrays.equals treats two nulls as equal.
      if (!Arrays.equals(khaToken, this.getKhaToken(keyHandle))) {
         return 2;
      } else {
         // Returns 1 if an existing entry fails to delete, otherwise 0. Because the ||
         // short-circuits, a failed delete of the handle entry leaves the recovery record
         // untouched.
         return (short) (this.keystore.isExist(keyHandle) && !this.keystore.remove(keyHandle)
               || this.keystore.isExist(getRecoveryKey(keyHandle)) && !this.keystore.remove(getRecoveryKey(keyHandle)) ? 1 : 0);
      }
   }

   @Override
   public final List getUserNames(ArrayList keyHandles) {
      // Handles without a readable name are skipped, so the result can be shorter than the input
      // and positions do not line up.
      ArrayList records = new ArrayList();
      Iterator iterator = keyHandles.iterator();

      while(iterator.hasNext()) {
         byte[] record = this.getUserName((byte[])iterator.next());
         if (record != null) {
            records.add(record);
         }
      }

      return records;
   }

   @Override
   public final byte[] getUserName(byte[] keyHandle) {
      byte[] stored = this.keystore.getData(keyHandle);
      byte[] result;
      if (stored == null) {
         stored = this.keystore.getData(getRecoveryKey(keyHandle));
         if (stored == null) {
            return null;
         }
         String text = new String(stored);

         try {
            text = (String)(new JSONObject(text)).get("rawkeyHandle");
            stored = BaseEncoding.base64Url().decode(text);
            // Byte 32 holds the name length, and the name follows it. For the 36-byte "bob"
            // handle, bytes 33 to 35 are returned. A handle with no byte 32 throws and yields
            // null, while a length running past the end is padded with zero bytes.
            result = Arrays.copyOfRange(stored, 33, (short) stored[32] + 33);
            return result;
         } catch (JSONException e) {
            // ignored
         } catch (ArrayIndexOutOfBoundsException e) {
            // ignored
         }

         result = null;
      } else {
         ByteArrayInputStream in = new ByteArrayInputStream(stored);

         SerializableHolder holder;
         try {
            holder = (SerializableHolder)(new ObjectInputStream(in)).readObject();
         } catch (ClassNotFoundException | IOException e) {
            return null;
         }

         JSONObject json = new JSONObject();

         try {
            json.put("signCounter", holder.value);
            json.put("rawkeyHandle", BaseEncoding.base64Url().encode((byte[]) null));
            this.keystore.store(getRecoveryKey(keyHandle), json.toString().getBytes());
            this.keystore.remove(keyHandle);
         } catch (JSONException e) {
            // ignored
         }

         throw new NullPointerException();
      }

      return result;
   }

   @Override
   public final int nextSignCounter(byte[] keyHandle) {
      byte[] stored = this.keystore.getData(keyHandle);
      int counter;
      if (stored == null) {
         stored = this.keystore.getData(getRecoveryKey(keyHandle));
         if (stored == null) {
            return -1;
         }
         String text = new String(stored);

         try {
            JSONObject json = new JSONObject(text);
            Integer previous = (Integer)json.get("signCounter");
            json.remove("signCounter");
            // For example, a stored counter of 4 is written back as 5, and 5 is returned.
            counter = previous + 1;
            json.put("signCounter", counter);
            this.keystore.modify(getRecoveryKey(keyHandle), json.toString().getBytes());
         } catch (JSONException e) {
            counter = -1;
         }
      } else {
         ByteArrayInputStream in = new ByteArrayInputStream(stored);

         boolean modified;
         try {
            SerializableHolder holder = (SerializableHolder)(new ObjectInputStream(in)).readObject();
            counter = ++holder.value;
            modified = this.keystore.modify(keyHandle, SerializationUtil.serialize(holder));
         } catch (ClassNotFoundException | IOException e) {
            // an unreadable record is replaced by a JSON record with a fresh counter
            this.keystore.remove(keyHandle);
            JSONObject json = new JSONObject();
            try {
               String rawKeyHandle = BaseEncoding.base64Url().encode(keyHandle);
               // The replacement record starts at 0, and its rawkeyHandle is the handle itself,
               // not token plus name; 0 is returned.
               json.put("signCounter", 0);
               json.put("rawkeyHandle", rawKeyHandle);
               this.keystore.modify(getRecoveryKey(keyHandle), json.toString().getBytes());
               this.keystore.remove(keyHandle);
            } catch (JSONException e1) {
               // ignored
            }
            return 0;
         }

         // The counter was already raised in memory, but a failed write still reports -1.
         if (!modified) {
            counter = -1;
         }
      }

      return counter;
   }

    @Override
    public final RegistrationInfoData generateRegInfo(byte[] khaToken, byte[] userName, byte[] aaid) {
        SecureRandom random = new SecureRandom();
        byte[] handle = new byte[32];
        // The 32 random bytes become both the storage key and the handle returned to the caller.
        random.nextBytes(handle);
        byte[] key = this.keystore.generateKeyPair(handle, type);
        if (key == null) {
            return null;
        }

        // counts the registrations stored under this scope
        String regInfoKey = "RegInformation".concat(new String(aaid, 0, aaid.length));
        int registrationCount = 1;
        if (this.keystore.isExist(regInfoKey.getBytes())) {
            byte[] info = this.keystore.getData(regInfoKey.getBytes());
            if (info == null) {
                return null;
            }

            int previous = Integer.parseInt(new String(info, 0, info.length));
            // A stored count of zero or less aborts the registration, even though the key pair has
            // already been generated.
            if (previous <= 0) {
                return null;
            }

            // For example, a stored "3" becomes "4", and 4 is the registration count returned.
            registrationCount = 1 + previous;
            if (!this.keystore.modify(regInfoKey.getBytes(), String.valueOf(registrationCount).getBytes())) {
                return null;
            }
        } else if (!this.keystore.store(regInfoKey.getBytes(), String.valueOf(1).getBytes())) {
            return null;
        }

        JSONObject json = new JSONObject();

        try {
            json.put("signCounter", 0);
            json.put("rawkeyHandle", BaseEncoding.base64Url().encode(buildUserHandle(khaToken, userName)));
            this.keystore.store(getRecoveryKey(handle), json.toString().getBytes());
        } catch (JSONException e) {
            // Only a JSON error returns null here; the new key pair and the raised count stay
            // stored.
            return null;
        }

        // The result carries the handle, the generated key, a sign counter of 0 and the updated
        // count.
        return new RegistrationInfoData(handle, key, 0, registrationCount);
    }

    // 2: a stored key belongs to another token, 1: deleting failed, 0: all keys deleted
    @Override
    public final short deregisterAll(byte[] khaToken) {
        File directory = new File(this.keystoreDirectory);
        if (directory.isDirectory()) {
            for (File file : directory.listFiles()) {
                // Flag 9 decodes the name as URL-safe unpadded Base64 to get the storage key. For
                // a recovery key, the part before RECOVERY is decoded again to recover the
                // original handle.
                String name = new String(Base64.decode(file.getName().getBytes(), 9));
                byte[] fileKey = name.endsWith("RECOVERY")
                        ? BaseEncoding.base64Url().decode(name.substring(0, name.length() - "RECOVERY".length()))
                        : Base64.decode(file.getName().getBytes(), 9);
                // Registration-count files are left out of the token check, and a single mismatch
                // returns before anything is deleted.
                if (!name.contains("RegInformation")
                        && !Arrays.equals(khaToken, this.getKhaToken(fileKey))) {
                    return 2;
                }
            }
        }

        short val;
        // deleteKeyFiles returns false only when the directory does not exist, so a store that was
        // never written reports 1.
        if (!deleteKeyFiles()) {
            val = 1;
        } else {
            val = 0;
        }

        return val;
    }

   @Override
   public final byte[] getData(byte[] keyHandle) {
      // This and the other pass-through methods use the given key as is, with no recovery
      // fallback.
      return this.keystore.getData(keyHandle);
   }

   // deletes every stored key but keeps the registration counters
   public final boolean deleteKeyFiles() {
      File directory = new File(this.keystoreDirectory);
      boolean deleted;
      if (directory.isDirectory()) {
         for (File file : directory.listFiles()) {
            if (!(new String(Base64.decode(file.getName().getBytes(), 9))).contains("RegInformation")) {
               // The result of delete is not checked, so true is returned whenever the directory
               // exists.
               file.delete();
            }
         }

         deleted = true;
      } else {
         deleted = false;
      }

      return deleted;
   }

   @Override
   public final boolean isExist(byte[] keyHandle) {
      return this.keystore.isExist(keyHandle);
   }

   @Override
   public final boolean remove(byte[] keyHandle) {
      return this.keystore.remove(keyHandle);
   }

   @Override
   public final boolean store(byte[] keyHandle, byte[] data) {
      return this.keystore.store(keyHandle, data);
   }
}
