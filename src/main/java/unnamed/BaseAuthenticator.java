/*
 * Base for authenticator tasks that hold a request byte array, a context and a listener, and that
 * start in the REQUEST phase. findTlv scans any little-endian tag/length/value buffer, and getTlv
 * scans the request after its outer header. computeKeyHash hashes two inputs with SHA-256.
 * deleteTemplate removes a template either through TemplateInfoManager or by starting an external
 * activity with a fido URI. sendResponse forwards data through the listener's responseSender when
 * both are present. Subclasses supply getAuthenticatorId.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.templatemanager.operation.TemplateInfoManager;
import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorActivity;
import com.zennelor.nexsign.client.uaf.authenticator.ResponseCallbackAdapter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.BitSet;
import java.util.List;

public abstract class BaseAuthenticator implements AuthTask {
   public final Context context;
   public byte[] response = null;
   public final AuthenticatorListener listener;
   public List<String> tags = null;
   /**
    * No method here changes the phase after the constructor sets it.
    */
   public BaseAuthenticator.Phase state;
   public final byte[] request;

   /**
    * The listener is taken as a ResponseCallbackAdapter, which is what lets sendResponse cast it
    * back to reach responseSender.
    */
   public BaseAuthenticator(ResponseCallbackAdapter listener, Context context, byte[] request) {
      this.state = Phase.REQUEST;
      this.listener = listener;
      this.context = context;
      this.request = request;
   }

   // looks up a tag in a little-endian tag/length/value sequence
   public static ByteBuffer findTlv(short tag, byte[] data) {
      ByteBuffer result;
      if (data == null) {
         result = null;
      } else {
         ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

         while(true) {
            // With fewer than 4 bytes left there is no room for another tag and length header, so
            // the search ends without a match.
            if (buffer.remaining() < 4) {
               result = null;
               break;
            }

            short currentTag = buffer.getShort();
            // The mask reads the length as unsigned, from 0 to 65535; without it, lengths above
            // 32767 would become negative.
            int length = buffer.getShort() & 0xFFFF;
            // A length that runs past the end of the data stops the search instead of returning a
            // truncated value.
            if (length > buffer.remaining()) {
               result = null;
               break;
            }

            // The first matching tag wins. Example: for data 01 00 02 00 AA BB 02 00 01 00 CC and
            // tag 2, the first entry (tag 1, length 2) is skipped to offset 6, and a buffer
            // holding CC is returned.
            if (tag == currentTag) {
               // The value is copied into a new array, so the returned buffer starts at position 0
               // and is independent of data.
               data = new byte[length];
               buffer.get(data);
               result = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
               break;
            }

            Buffer skipped = buffer;
            // Jumps over the value to reach the next header.
            skipped.position(buffer.position() + length);
         }
      }

      return result;
   }

   public final void deleteTemplate(String type, String appId, String id) {
      if (type != null && !type.isEmpty()) {
         // A null or empty type, or any type other than these four, deletes only the local
         // template record by id, and appId is unused. These four types hand deletion to the
         // OperationManager activity through a URI.
         if (!type.equals("face") && !type.equals("voice") && !type.equals("faceandvoice") && !type.equals("tisr")) {
            TemplateInfoManager.deleteTemplateInfo(AuthenticatorActivity.sApplicationContext, id);
         } else {
            // makes sure the authenticator registry is loaded
            AuthenticatorRegistry registry = AuthenticatorRegistry.SingletonHolder.sInstance;
            Context context = this.context;
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context,
                    "com.zennelor.nexsign.client.biometricsmanager.OperationManager"));
            intent.setData(Uri.parse("fido://fidomanagerlib?method=delete_template&type=" + type + "&appId=" + appId
                    + "&id=" + id));
            try {
               // If the activity is missing or not permitted, the exception is swallowed and the
               // caller gets no signal.
               context.startActivity(intent);
            } catch (SecurityException | ActivityNotFoundException e) {
               // ignored
            }
         }
      } else {
         TemplateInfoManager.deleteTemplateInfo(AuthenticatorActivity.sApplicationContext, id);
      }

   }

   public static byte[] computeKeyHash(byte[] khAccessToken, byte[] appId) {
      Preconditions.checkNotNull(khAccessToken, "khaccessToken is NULL");
      Preconditions.checkNotNull(appId, "appID is NULL");
      // The two inputs are ORed bit by bit, not concatenated. BitSet reads bytes little-endian and
      // toByteArray drops trailing zero bytes, so {0x01, 0x00} OR {0x02} hashes the single byte
      // 0x03. The result is null only if SHA-256 is unavailable.
      BitSet bits = BitSet.valueOf(khAccessToken);
      bits.or(BitSet.valueOf(appId));

      byte[] hash;
      try {
         MessageDigest digest = MessageDigest.getInstance("SHA-256");
         digest.update(bits.toByteArray());
         hash = digest.digest();
      } catch (NoSuchAlgorithmException e) {
         hash = null;
      }

      return hash;
   }

   // same as findTlv, but skips the tag and length of the enclosing request
   public final ByteBuffer getTlv(short tag) {
      ByteBuffer result;
      // A request shorter than the 4-byte outer header yields null.
      if (this.request == null || this.request.length < 4) {
         result = null;
      } else {
         ByteBuffer buffer = ByteBuffer.wrap(this.request).order(ByteOrder.LITTLE_ENDIAN);
         // The outer tag and length are read only to move past them; the outer length is never
         // compared with the array size.
         buffer.getShort();
         buffer.getShort();

         while(true) {
            if (buffer.remaining() < 4) {
               result = null;
               break;
            }

            short currentTag = buffer.getShort();
            int length = buffer.getShort() & 0xFFFF;
            if (length > buffer.remaining()) {
               result = null;
               break;
            }

            if (tag == currentTag) {
               byte[] value = new byte[length];
               buffer.get(value);
               result = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
               break;
            }

            Buffer skipped = buffer;
            skipped.position(buffer.position() + length);
         }
      }

      return result;
   }

   public abstract String getAuthenticatorId();

   public void logState() {
   }

   /**
    * The response is dropped without notice when there is no listener or its adapter has no
    * sender.
    */
   public final void sendResponse(short type, byte[] data) {
      AuthenticatorListener listener = this.listener;
      if (listener != null) {
         AuthenticatorResponseSender sender = ((ResponseCallbackAdapter)listener).responseSender;
         if (sender != null) {
            sender.sendAuthenticatorResponse(type, data);
         }
      }

   }

   public enum Phase {
      REQUEST,
      RESPONSE,
      AUTHENTICATE,
      TRANSACTION_CONFIRMATION;
   }
}
