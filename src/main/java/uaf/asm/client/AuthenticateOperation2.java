/*
 * Carries out a UAF authenticate request in two passes of run(), with the stage field choosing the
 * pass. The request pass builds a sign command from the request's extensions, its app id, a
 * SHA-256 of the final challenge, the transaction content, an access-token hash and key handles
 * taken from the request or the ASMDB table. It saves those tags in fields and starts the
 * authenticator activity. The response pass either returns the assertion and extensions, or keeps
 * one key handle per listed user and calls onMessage, directly or through a selector screen, to
 * send a second sign command that reuses the saved tags.
 */
package uaf.asm.client;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.uaf.asm.AsmLibActivity;
import com.zennelor.nexsign.client.uaf.asm.ui.SelectorUI;
import com.zennelor.nexsign.client.uaf.authenticator.tag.AuthenticatorTagType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAppId;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorIndex;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagFinalChallenge;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandle;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandleAccessToken;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagTransactionContent;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagUserVerifyToken;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.SignCommand;
import com.zennelor.nexsign.spec.uaf.asm.AsmRequest;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticateIn;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticateOut;
import com.zennelor.nexsign.spec.uaf.common.Transaction;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension2;
import com.zennelor.nexsign.spec.uaf.v1tlv.ExtensionData;
import com.zennelor.nexsign.spec.uaf.v1tlv.ExtensionId;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class AuthenticateOperation2 extends AsmOperation
{
  /**
   * These tags are saved by the request pass of run() and are reused by onMessage, so that pass
   * must run before onMessage.
   */
  public TagAuthenticatorIndex auth_index;
  public TagAppId appId;
  public TagFinalChallenge fc;
  public TagKeyHandleAccessToken token;
  public TagTransactionContent tx;
  /**
   * The response pass fills these lists in step: entry i of userNames, keyHandles and counters all
   * describe the same TAG_USERNAME_AND_KEYHANDLE record, and key handles are kept as base64url
   * text.
   */
  public ArrayList userNames;
  public ArrayList keyHandles;
  public long[] counters;
  /**
   * Maps each user name to its chosen base64url key handle; onMessage reads this map to turn the
   * selected name back into a handle.
   */
  public HashMap keyHandlesByUser;

  public AuthenticateOperation2(AsmRequest request, AsmLibActivity activity)
  {
    super(request, activity);
  }

  @Override
  public final void onMessage(String userName)
  {
    byte[] verifyHash = null;
    String keyHandle = null;
    // This linear scan gives the same result as a direct lookup, because map keys are unique.
    for (String name : (Set<String>) this.keyHandlesByUser.keySet())
    {
      if (userName.equals(name))
        keyHandle = (String) this.keyHandlesByUser.get(name);
    }
    if (keyHandle != null)
    {
      // key handle bytes followed by user name bytes
      byte[] combined = new byte[keyHandle.getBytes().length + userName.getBytes().length];
      System.arraycopy(keyHandle.getBytes(), 0, combined, 0, keyHandle.getBytes().length);
      System.arraycopy(userName.getBytes(), 0, combined, keyHandle.getBytes().length, userName.getBytes().length);
      ArrayList<TagKeyHandle> keyHandleList = new ArrayList<>();
      // The command itself carries the decoded handle bytes, while the token above hashes the text
      // form.
      keyHandleList.add(new TagKeyHandle(BaseEncoding.base64Url().decode(keyHandle)));
      MessageDigest digest = null;
      try
      {
        digest = MessageDigest.getInstance("SHA-256");
      }
      catch (NoSuchAlgorithmException e)
      {
      }
      // When SHA-256 is unavailable the exception is swallowed, verifyHash stays null and the
      // token is built from null.
      if (digest != null)
      {
        digest.update(combined);
        verifyHash = digest.digest();
      }
      TagUserVerifyToken verifyToken = new TagUserVerifyToken(verifyHash);
      // The extensions argument is null here, whereas the first command passes the request's
      // extensions.
      startAuthenticatorActivity("Authenticate", SignCommand.newBuilder(this.appId, this.auth_index, this.fc, this.token, keyHandleList, this.tx, verifyToken, null).encode());
    }
  }

  @Override
  public final String getTag()
  {
    return "m";
  }

  @Override
  public final void run()
  {
    if (this.stage.equals(AsmOperation.Phase.REQUEST))
    {
      AsmRequest asmRequest = this.request;
      List<Extension> extensionList = asmRequest.getExtensionList();
      // This stays null when the request has no extension list, so the sign command receives null
      // rather than an empty list.
      ArrayList<com.zennelor.nexsign.spec.uaf.v1tlv.Extension> tlvExtensions;
      if (extensionList != null)
      {
        tlvExtensions = new ArrayList<>();
        for (Extension extension : extensionList)
        {
          // Each extension is converted to a TLV extension: the id becomes its raw string bytes
          // and the data is base64url-decoded.
          ExtensionId extensionId = new ExtensionId().setValue(extension.getId().getBytes());
          byte[] extensionBytes = BaseEncoding.base64Url().decode(extension.getData());
          ExtensionData extensionData = new ExtensionData().setValue(extensionBytes);
          tlvExtensions.add(new Extension2().setValue(extensionId, extensionData));
        }
      }
      else
      {
        tlvExtensions = null;
      }
      AuthenticateIn args = (AuthenticateIn) asmRequest.getArgs();
      TagAuthenticatorIndex authIndex = new TagAuthenticatorIndex(asmRequest.getAuthenticatorIndex().byteValue());
      TagAppId tagAppId = new TagAppId(args.getAppId().getBytes());

      byte[] challengeHash;
      // A null final challenge throws here, before anything is sent; the challenge tag holds the
      // 32-byte SHA-256 digest of the string, not the string itself.
      String finalChallenge = Preconditions.checkNotNull(args.getFinalChallenge(), "finalChallenge is NULL");
      try
      {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(finalChallenge.getBytes());
        challengeHash = digest.digest();
      }
      catch (NoSuchAlgorithmException e)
      {
        challengeHash = null;
      }
      TagFinalChallenge challenge = new TagFinalChallenge(challengeHash);
      TagTransactionContent content;
      // Only the first transaction is used, and its content is base64url-decoded.
      if ((args.getTransaction() != null) && (!args.getTransaction().isEmpty()))
      {
        Transaction transaction = (Transaction) args.getTransaction().get(0);
        content = new TagTransactionContent(BaseEncoding.base64Url().decode(transaction.getContent()));
      }
      else
      {
        content = null;
      }
      // Without an ASM token the request is answered with an error and no command is sent.
      byte[] asmToken = AsmOperation.getOrCreateAsmToken();
      if (asmToken != null)
      {
        // The access token is derived from four values: the app id, the ASM token, the user serial
        // hash and the caller key hash.
        byte[] tokenHash = AsmOperation.computeTokenHash(args.getAppId(), asmToken, AsmOperation.getUserSerialHash(), AsmOperation.getCallerKeyHash());
        TagKeyHandleAccessToken accessToken = new TagKeyHandleAccessToken(tokenHash);
        List keyIdList = args.getKeyIdList();
        if ((keyIdList == null) || (keyIdList.isEmpty()))
        {
          // no key ids in the request: use the ones registered for this app
          short authenticatorIndex = asmRequest.getAuthenticatorIndex();
          String appIdString = args.getAppId();
          SQLiteDatabase db = new AsmDatabaseHelper(AsmLibActivity.instance).getReadableDatabase();
          ArrayList<String> storedKeyIds = null;
          if (db != null)
          {
            storedKeyIds = new ArrayList<>();
            // This reads every row that matches both the authenticator index and the app id, and
            // takes each key id from column index 4.
            Cursor cursor = db.query("ASMDB", null, "AUTHENTICATOR_INDEX = ? AND APP_ID = ?", new String[] { String.valueOf(authenticatorIndex), appIdString }, null, null, null, null);
            // The getCount-bounded loop visits each row once; with zero rows the body never runs
            // and the list stays empty.
            cursor.moveToFirst();
            for (int row = 0; row < cursor.getCount(); row++)
            {
              storedKeyIds.add(cursor.getString(4));
              cursor.moveToNext();
            }
            cursor.close();
            db.close();
          }
          keyIdList = storedKeyIds;
        }
        // Only a null list, which comes from an unavailable database, leads to this error; an
        // empty list from the database still sends a sign command with no key handles.
        if (keyIdList == null)
        {
          sendError((short) 1, 131330);
        }
        else
        {
          ArrayList<TagKeyHandle> keyHandleList = new ArrayList<>();
          for (String keyId : (List<String>) keyIdList)
          {
            // Here the key ids are decoded with android.util.Base64, whereas the response path and
            // onMessage use Guava's base64Url.
            keyHandleList.add(new TagKeyHandle(Base64.decode(keyId, 9)));
          }
          SignCommand signCommand = SignCommand.newBuilder(tagAppId, authIndex, challenge, accessToken, keyHandleList, content, null, tlvExtensions);
          // These tags are stored only after the command is built, so onMessage can send a second
          // command with the same app id, index, challenge, token and transaction.
          this.appId = tagAppId;
          this.auth_index = authIndex;
          this.fc = challenge;
          this.token = accessToken;
          this.tx = content;
          startAuthenticatorActivity("Authenticate", signCommand.encode());
        }
      }
      else
      {
        sendError((short) 1, 131328);
      }
      // The stage moves to RESPONSE even when an error was sent, so the next run() call takes the
      // reply branch.
      this.stage = AsmOperation.Phase.RESPONSE;
    }
    else
    {
      // A non-zero code from getResponseCode is forwarded together with statusCode, and nothing
      // else is parsed.
      short responseCode = getResponseCode();
      if (responseCode != 0)
      {
        sendError(responseCode, this.statusCode);
        return;
      }
      int errorCode;
      if (this.data != null)
      {
        AsmRequest asmRequest = this.request;
        // The first two bytes, read little-endian, must be the sign-response tag; any other tag,
        // or no data at all, ends in error 131136.
        if (AuthenticatorTagType.TAG_UAFV1_SIGN_CMD_RESPONSE == ByteBuffer.wrap(this.data).order(ByteOrder.LITTLE_ENDIAN).getShort())
        {
          // A missing status TLV throws; a non-zero status is reported as an error.
          ByteBuffer statusBuffer = Preconditions.checkNotNull(findStoredTlv(AuthenticatorTagType.TAG_STATUS_CODE), "TAG_STATUS_CODE buffer is NULL");
          short authenticatorStatus = statusBuffer.getShort();
          if (authenticatorStatus != 0)
          {
            sendError((short) 1, this.statusCode);
            return;
          }

          // collect the values of all TAG_USERNAME_AND_KEYHANDLE tags in the response
          byte[] response = this.data;
          ArrayList<byte[]> userRecords;
          if (response == null)
          {
            userRecords = null;
          }
          else
          {
            userRecords = new ArrayList<>();
            // The parser skips the outer tag and length (four bytes), then walks entries of a
            // 2-byte tag, a 2-byte length and the value, all little-endian; for example, an entry
            // with length 6 moves the position forward by 10 bytes.
            ByteBuffer tlvBuffer = ByteBuffer.wrap(response).order(ByteOrder.LITTLE_ENDIAN);
            tlvBuffer.getShort();
            tlvBuffer.getShort();
            while (tlvBuffer.hasRemaining())
            {
              short tag = tlvBuffer.getShort();
              short length = tlvBuffer.getShort();
              if (AuthenticatorTagType.TAG_USERNAME_AND_KEYHANDLE == tag)
              {
                byte[] value = new byte[length];
                tlvBuffer.get(value);
                userRecords.add(value);
                continue;
              }
              tlvBuffer.position(tlvBuffer.position() + length);
            }
          }
          // When there are no user records, the reply carries the assertion and any extensions,
          // and no user has to be chosen.
          if ((userRecords == null) || (userRecords.isEmpty()))
          {
            ByteBuffer assertionBuffer = findStoredTlv(AuthenticatorTagType.TAG_AUTHENTICATOR_ASSERTION);
            String assertion;
            if (assertionBuffer != null)
            {
              // The whole buffer capacity is copied as the assertion value before it is
              // base64url-encoded.
              byte[] assertionBytes = new byte[assertionBuffer.capacity()];
              assertionBuffer.get(assertionBytes);
              assertion = BaseEncoding.base64Url().encode(assertionBytes);
            }
            else
            {
              assertion = null;
            }
            // collect the values of all TAG_EXTENSION_NORMAL tags in the response
            byte[] extensionResponse = this.data;
            ArrayList<byte[]> extensionRecords;
            if (extensionResponse == null)
            {
              extensionRecords = null;
            }
            else
            {
              extensionRecords = new ArrayList<>();
              ByteBuffer tlvBuffer = ByteBuffer.wrap(extensionResponse).order(ByteOrder.LITTLE_ENDIAN);
              tlvBuffer.getShort();
              tlvBuffer.getShort();
              while (tlvBuffer.hasRemaining())
              {
                short tag = tlvBuffer.getShort();
                short length = tlvBuffer.getShort();
                if (AuthenticatorTagType.TAG_EXTENSION_NORMAL == tag)
                {
                  byte[] value = new byte[length];
                  tlvBuffer.get(value);
                  extensionRecords.add(value);
                  continue;
                }
                tlvBuffer.position(tlvBuffer.position() + length);
              }
            }
            ArrayList<Extension> extensions = new ArrayList<>();
            for (byte[] record : extensionRecords)
            {
              // Each extension record must contain both an id TLV and a data TLV, or a
              // NullPointerException is thrown; both values are turned into strings with the
              // platform charset.
              ByteBuffer idBuffer = Preconditions.checkNotNull(AsmOperation.findTlvInBytes(record, AuthenticatorTagType.TAG_EXTENSION_ID), "TAG_EXTENSION_ID buffer is NULL");
              byte[] idBytes = new byte[idBuffer.capacity()];
              idBuffer.get(idBytes);
              ByteBuffer dataBuffer = Preconditions.checkNotNull(AsmOperation.findTlvInBytes(record, AuthenticatorTagType.TAG_EXTENSION_DATA), "TAG_EXTENSION_DATA buffer is NULL");
              byte[] dataBytes = new byte[dataBuffer.capacity()];
              dataBuffer.get(dataBytes);
              extensions.add(Extension.newBuilder(new String(idBytes), new String(dataBytes), false).build());
            }
            // The extension list is passed only when it is non-empty; otherwise null is sent in
            // its place.
            AuthenticateOut out = AuthenticateOut.newBuilder(assertion, "UAFV1TLV").build();
            if (extensions.isEmpty())
            {
              sendResponse((short) 0, out, null, null);
              return;
            }
            sendResponse((short) 0, out, extensions, null);
            return;
          }
          // Each user record must hold both a user name TLV and a key handle TLV, or a
          // NullPointerException is thrown.
          this.userNames = new ArrayList<>();
          this.keyHandles = new ArrayList<>();
          for (byte[] record : userRecords)
          {
            ByteBuffer userNameBuffer = Preconditions.checkNotNull(AsmOperation.findTlvInBytes(record, AuthenticatorTagType.TAG_USERNAME), "TAG_USERNAME buffer is NULL");
            byte[] userNameBytes = new byte[userNameBuffer.capacity()];
            userNameBuffer.get(userNameBytes);
            this.userNames.add(new String(userNameBytes));
            ByteBuffer keyHandleBuffer = Preconditions.checkNotNull(AsmOperation.findTlvInBytes(record, AuthenticatorTagType.TAG_KEYHANDLE), "TAG_KEYHANDLE buffer is NULL");
            byte[] keyHandleBytes = new byte[keyHandleBuffer.capacity()];
            keyHandleBuffer.get(keyHandleBytes);
            this.keyHandles.add(BaseEncoding.base64Url().encode(keyHandleBytes));
          }
          short authenticatorIndex = asmRequest.getAuthenticatorIndex();
          ArrayList handles = this.keyHandles;
          SQLiteDatabase db = new AsmDatabaseHelper(AsmLibActivity.instance).getReadableDatabase();
          long[] storedCounters = null;
          if (db != null)
          {
            storedCounters = new long[handles.size()];
            for (int position = 0; position < handles.size(); position++)
            {
              // The key handle text is compared with KEY_ID after its '=' padding is removed;
              // column index 5 gives the counter, and a handle with no matching row keeps a
              // counter of 0.
              Cursor cursor = db.query("ASMDB", null, "AUTHENTICATOR_INDEX = ? AND KEY_ID = ?", new String[] { String.valueOf(authenticatorIndex), ((String) handles.get(position)).replaceAll("=", "") }, null, null, null, null);
              if (cursor.getCount() != 0)
              {
                cursor.moveToFirst();
                storedCounters[position] = cursor.getLong(5);
              }
              cursor.close();
            }
            db.close();
          }
          this.counters = storedCounters;
          if (storedCounters != null)
          {
            // When the counter count differs from the record count, run() returns here without
            // sending any response.
            if (userRecords.size() != this.counters.length)
              return;
            // per user name keep the key handle with the highest stored counter
            HashMap indexByUser = new HashMap<>();
            HashMap handleByUser = new HashMap<>();
            int position = 0;
            for (String name : (ArrayList<String>) this.userNames)
            {
              if (handleByUser.containsKey(name))
              {
                int previous = (Integer) indexByUser.get(name);
                // For example, names [alice, bob, alice] with counters [3, 7, 5] keep alice at
                // index 2 (because 5 > 3) and bob at index 1; when counters are equal, the earlier
                // handle is kept.
                if (this.counters[position] > this.counters[previous])
                {
                  indexByUser.put(name, position);
                  handleByUser.put(name, this.keyHandles.get(position));
                }
              }
              else
              {
                indexByUser.put(name, position);
                handleByUser.put(name, this.keyHandles.get(position));
              }
              position++;
            }
            this.keyHandlesByUser = handleByUser;
            // A single record means a single user, so onMessage is called directly and no selector
            // is shown.
            if (userRecords.size() == 1)
            {
              onMessage((String) new ArrayList<>(this.keyHandlesByUser.keySet()).get(0));
              return;
            }
            // With several records the selector lists the distinct names, so two records for one
            // name still open it with one entry; the activity is given this operation as
            // userSelection before SelectorUI starts.
            ArrayList names = new ArrayList<>(this.keyHandlesByUser.keySet());
            AsmLibActivity selectorActivity = (AsmLibActivity) this.activity;
            selectorActivity.userSelection = this;
            Intent intent = new Intent();
            intent.setClass(selectorActivity.getApplicationContext(), SelectorUI.class);
            ArrayList<String> selectableNames = new ArrayList<>();
            for (String name : (ArrayList<String>) names)
            {
              selectableNames.add(name);
            }
            intent.putStringArrayListExtra("USER_NAME", selectableNames);
            selectorActivity.startActivityForResult(intent, 9);
            return;
          }
          // This point is reached only when the database was unavailable, which leaves the
          // counters null.
          errorCode = 131345;
        }
        else
        {
          errorCode = 131136;
        }
      }
      else
      {
        errorCode = 131136;
      }
      // All error paths that reach here share one exit: no data, a wrong response tag or missing
      // counters.
      sendError((short) 1, errorCode);
    }
  }

}
