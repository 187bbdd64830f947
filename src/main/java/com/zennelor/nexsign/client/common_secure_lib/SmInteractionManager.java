/*
 * Wraps a native security manager client (SecurityMgrClient) for key registration, signing,
 * encrypted storage, OTP and certificate requests. Most public methods follow the same order: when
 * taType is 1, make sure the TA binary has been handed over (checkTaLoaded), check that the
 * security manager is loaded, validate arguments, call one nSMFunction method, then decode the raw
 * bytes through ResponseCodec. Every method shares the namespace and authData fixed at
 * construction, and the TA fields set by setTaBinary. A SecurityMgrErrorException is rethrown with
 * a message for the method but the same result code, while UnsatisfiedLinkError is swallowed and
 * turned into null, false or -1.
 */
package com.zennelor.nexsign.client.common_secure_lib;

import android.content.Context;
import android.util.Base64;

import authenticator.ResponseCodec;

import com.zennelor.nexsign.client.common_secure_lib.exception.SecurityMgrErrorException;
import com.zennelor.nexsign.client.common_secure_lib.vo.RegistrationInfoData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SmInteractionManager {
  public final SecurityMgrClient client;
  public final Context context;
  public final String namespace;
  public final byte[] authData;
  /**
   * TA identifier and name passed to the native loader by checkTaLoaded. setTaBinary replaces
   * both, and taName also picks the asset file to read.
   */
  public int taCode = 0x1D09F;
  public String taName = "48502580cabf4ba6935ec5d7af83d66d";
  /**
   * Only read in checkTaLoaded, which hands its application context to the loader. Nothing in this
   * class assigns it, so callers must set this public field before any type-1 operation can
   * succeed.
   */
  public Context pendingContext = null;
  /**
   * Asset bytes read by setTaBinary. While it is null, every type-1 operation fails its
   * checkTaLoaded precondition.
   */
  public byte[] taBinary = null;

  /**
   * authData is passed unchanged to most native calls. namespace prefixes every alias path, and
   * destroyUserInfo and generateRegInfo reject an empty one. One client is created per manager and
   * reused for all calls.
   */
  public SmInteractionManager(Context context, String namespace, byte[] authData) {
    this.context = context;
    this.namespace = namespace;
    this.authData = authData;
    this.client = new SecurityMgrClient();
  }

  /**
   * Only TA type 1 needs its binary handed to the security manager; other types count as loaded.
   */
  public final boolean checkTaLoaded(int taType) {
    if (taType != 1) {
      return true;
    }
    // Both the binary and a context are needed for the native call, so a manager without either
    // fails all type-1 work.
    if (taBinary == null || pendingContext == null) {
      return false;
    }
    try {
      // Runs the native load on every type-1 call, not once. Only a zero status counts as loaded,
      // and a missing native library yields false.
      return client.nSMFunctionGA(pendingContext.getApplicationContext(), taType, taCode,
              taName.getBytes(), taBinary) == 0;
    } catch (UnsatisfiedLinkError e) {
      return false;
    }
  }

  /**
   * Accepts taType 0 or 2 only, with non-empty salt and data. Bad input or an unloaded security
   * manager gives null rather than an exception.
   */
  public byte[] decryptData(int taType, byte[] salt, byte[] data)
          throws SecurityMgrErrorException {
    try {
      if (!client.checkSecurityMgrLoaded()) {
        return null;
      }

      if (taType < 0 || taType >= 3 || taType == 1
              || ResponseCodec.isEmpty(salt)
              || ResponseCodec.isEmpty(data)) {
        return null;
      }

      byte[] rawResponse = client.nSMFunctionEH(
              context.getApplicationContext(),
              taType,
              salt,
              data);

      // The decoded payload is the plaintext. Any error status in the response surfaces as
      // SecurityMgrErrorException from the codec, which the catch below rewraps.
      return ResponseCodec.decodeSecureBlob(rawResponse);
    } catch (SecurityMgrErrorException e) {
      // Only the message changes. The result code from the codec or native layer is kept for the
      // caller.
      throw new SecurityMgrErrorException(
              "Fail!!!, The decryptData is errorCode",
              e.getResult());
    } catch (UnsatisfiedLinkError e) {
      // ignored
    }
    return null;
  }

  /**
   * Returns -1 (as short) when a precondition fails or the native library is missing. A nonzero
   * native status is thrown instead, so a normal return is always 0.
   */
  public short destroyUserInfo(int dtsMode, int taType, int keyId, byte[] khaToken, byte[] keyHandle,
                               byte[] aaid, byte[] appId) throws SecurityMgrErrorException {

    if (taType == 1 && !checkTaLoaded(taType)) {
      return -1;
    }
    if (!client.checkSecurityMgrLoaded()) {
      return (short)-1;
    }

    // With dtsMode 2 none of these checks run, so empty arrays, an empty namespace or out-of-range
    // ids reach the native call as they are.
    if (dtsMode != 2) {

      if (namespace.length() == 0
              || taType < 0 || taType >= 3
              || (keyId < 0 || keyId >= 7)
              || ResponseCodec.isEmpty(khaToken)
              || ResponseCodec.isEmpty(authData)
              || ResponseCodec.isEmpty(appId)) {
        return (short)-1;
      }
    }

    try {
      short nResult = (short) client.nSMFunctionCA(context.getApplicationContext(), namespace,
              dtsMode, taType, keyId, keyHandle, khaToken, authData, appId, aaid);
      // The int status is narrowed to short before this test and the exception.
      if (nResult != 0) {
         throw new SecurityMgrErrorException("Fail!!!, The destroyUserInfo is errorCode", nResult);
      }
      return nResult;
    } catch (UnsatisfiedLinkError e) {
      // ignored
    }
    return -1;
  }

  /**
   * Same checks as decryptData, with taType 0 or 2 and non-empty salt and data. The decoded blob
   * is the ciphertext.
   */
  public byte[] encryptData(int taType, byte[] salt, byte[] data)
          throws SecurityMgrErrorException {
    try {
      if (!client.checkSecurityMgrLoaded()) {
        return null;
      }

      if (taType < 0 || taType >= 3 || taType == 1
              || ResponseCodec.isEmpty(salt) || ResponseCodec.isEmpty(data)) {
        return null;
      }

      byte[] rawResponse = client.nSMFunctionEG(context.getApplicationContext(),
              taType, salt, data);

      return ResponseCodec.decodeSecureBlob(rawResponse);
    } catch (SecurityMgrErrorException e) {
      throw new SecurityMgrErrorException("Fail!!!, The encryptData is errorCode",
              e.getResult());
    } catch (UnsatisfiedLinkError e) {
      // ignored
    }
    return null;
  }

  /**
   * No argument validation happens here. dtsMode, taType and keyId go straight to the native call,
   * with null for every registration field except authData.
   */
  public RegistrationInfoData generatePkiKeypair(int dtsMode, int taType,
                                                 int keyId) throws SecurityMgrErrorException {
    if (taType == 1 && !checkTaLoaded(taType)) {
      return null;
    }
    try {
      if (!client.checkSecurityMgrLoaded()) {
        return null;
      }

      byte[] nResult = client.nSMFunctionAA(context.getApplicationContext(),
                      namespace, dtsMode, taType, keyId,
                      null, null, null, null, null, null, null,
                      authData, null);

      // dtsMode 2 gets a key-info layout, and every other mode a PKI key-pair layout, so the
      // decoder must match the mode that was sent.
      if (dtsMode == 2) {
        return ResponseCodec.decodeKeyInfo(nResult);
      }
      return ResponseCodec.decodePkiKeyPairInfo(nResult);
    } catch (SecurityMgrErrorException e) {
      throw new SecurityMgrErrorException("Fail!!!, The generateRegInfo is errorCode",
              e.getResult());
    } catch (UnsatisfiedLinkError e) {
      // ignored
    }
    return null;

  }

  /**
   * Requires a non-empty namespace, taType 0 to 2, keyId 0 to 6, and non-empty khaToken, userName,
   * aaid, authData and appId. displayName, displayIcon, prevData and certInfo may be null or
   * empty.
   */
  public RegistrationInfoData generateRegInfo(int taType, int keyId, byte[] khaToken,
                                              byte[] userName, byte[] displayName, byte[]
                                                      displayIcon, byte[] prevData,
                                              byte[] certInfo, byte[] aaid, byte[] appId)
          throws SecurityMgrErrorException {
    if (taType == 1 && !checkTaLoaded(taType)) {
      return null;
    }
    try {
      if (!client.checkSecurityMgrLoaded()) {
        return null;
      }

      if (namespace.length() == 0
              || taType < 0 || taType >= 3
              || (keyId < 0 || keyId >= 7) || ResponseCodec.isEmpty(khaToken)
              || ResponseCodec.isEmpty(userName)
              || ResponseCodec.isEmpty(aaid)
              || ResponseCodec.isEmpty(authData)
              || ResponseCodec.isEmpty(appId)) {
        return null;
      }

      // The mode is fixed at 0 here, unlike generatePkiKeypair, which forwards the caller's
      // dtsMode.
      byte[] nResult = client.nSMFunctionAA(context.getApplicationContext(),
              namespace, 0, taType, keyId,
              userName, khaToken, appId, displayName, displayIcon, prevData, certInfo,
              authData, aaid);

      return ResponseCodec.decodeRegistrationInfo(nResult);
    } catch (SecurityMgrErrorException e) {
      throw new SecurityMgrErrorException("Fail!!!, The generateRegInfo is errorCode",
              e.getResult());
    } catch (UnsatisfiedLinkError e) {
      // ignored
    }
    return null;

  }

  /**
   * inTaType may be 0 to 3 here, a wider range than most methods allow. outTaType is not checked
   * before the native call.
   */
  public byte[] getCertification(int inTaType, int outTaType, byte[] aaid) throws
          SecurityMgrErrorException {
    if (!(inTaType >= 0 && inTaType <= 3)) {
      return null;
    }

    if (inTaType == 1 && !checkTaLoaded(inTaType)) {
      return null;
    }

    try {
      if (!client.checkSecurityMgrLoaded()) {
        return null;
      }

      if (ResponseCodec.isEmpty(aaid)) {
        return null;
      }

      // This native call takes no context. The result is null whenever decodeSecureData returns
      // null.
      byte[] rawResponse = client.nSMFunctionAB(inTaType, outTaType, aaid);

      byte[] certification = ResponseCodec.decodeSecureData(rawResponse);
      if (certification != null) {
        return certification;
      }

    } catch (SecurityMgrErrorException e) {
      throw new SecurityMgrErrorException("Fail!!!, The getCertification is errorCode",
              e.getResult());
    } catch (UnsatisfiedLinkError e) {
      // ignored
    }
    return null;
  }

  /**
   * Reads the value stored under alias and keyInfoId, with taType 0 to 2 and keyInfoId 0 to 6. It
   * is the read side of store, using the same path scheme.
   */
  public byte[] getData(int taType, int keyInfoId, byte[] alias)
          throws SecurityMgrErrorException {
    if (taType == 1 && !checkTaLoaded(taType)) {
      return null;
    }

    try {
      if (!client.checkSecurityMgrLoaded()) {
        return null;
      }

      if (!(taType >= 0 && taType < 3)) {
        return null;
      }

      if (!(keyInfoId >= 0 && keyInfoId <= 6)) {
        return null;
      }

      if (ResponseCodec.isEmpty(alias)) {
        return null;
      }

      // Flags 9 are URL_SAFE (8) plus NO_PADDING (1), so the encoded alias uses '-' and '_' in
      // place of '+' and '/' and has no '=' padding. A 1-byte alias becomes 2 characters instead
      // of 4, and the only '/' in the path is the separator after the namespace.
      String keyString = Base64.encodeToString(
              alias,
              9);
      String path = namespace + "/" + keyString;
      byte[] rawResponse = client.nSMFunctionEB(context.getApplicationContext(),
              path, taType,
              keyInfoId, authData);

      return ResponseCodec.decodeSecureBlob(rawResponse);
    } catch (SecurityMgrErrorException e) {
      throw new SecurityMgrErrorException("Fail!!!, The getData is errorCode",
              e.getResult());
    } catch (UnsatisfiedLinkError e) {
      // ignored
    }
    return null;

  }

  /**
   * message and alias must be non-empty and taType 0 or 2. salt is optional.
   */
  public byte[] getOtp(int taType, byte[] salt, byte[] message, byte[] alias)
          throws SecurityMgrErrorException {
    try {
      if (!client.checkSecurityMgrLoaded()) {
        return null;
      }

      if (taType < 0 || taType >= 3 || taType == 1
              || ResponseCodec.isEmpty(message)
              || ResponseCodec.isEmpty(alias)) {
        return null;
      }

      String newSalt;
      // The salt bytes are turned into a String with the platform default charset. A null salt is
      // passed on as null.
      if (salt != null) {
        newSalt = new String(salt);
      } else {
        newSalt = null;
      }

      byte[] rawResponse = client.nSMFunctionEE(
              context.getApplicationContext(),
              newSalt, taType, message,
              alias);

      return ResponseCodec.decodeSecureBlob(rawResponse);
    } catch (SecurityMgrErrorException e) {
      throw new SecurityMgrErrorException("Fail!!!, The getData is errorCode",
              e.getResult());
    } catch (UnsatisfiedLinkError e) {
      // ignored
    }
    return null;
  }

  /**
   * Returns -1 on any failed precondition, a missing native library, or a response too short or
   * malformed to decode. A native error status is thrown instead.
   */
  public int getSignCounter(int taType, int keyId, byte[] keyHandle, byte[] aaid, byte[] appId)
          throws SecurityMgrErrorException {
    if (taType == 1 && !checkTaLoaded(taType)) {
      return -1;
    }

    try {
      if (!client.checkSecurityMgrLoaded()) {
        return -1;
      }

      if (!ResponseCodec.isValidVerification(namespace, taType, keyId, keyHandle,
              authData, appId, aaid)) {
        return -1;
      }

      return ResponseCodec.decodeSignCounter(
              client.nSMFunctionBA(context.getApplicationContext(),
                                    namespace,
                                      taType, keyId, keyHandle,
                                        authData, appId, aaid));

    } catch (SecurityMgrErrorException e) {
      throw new SecurityMgrErrorException("Fail!!!, The getSignCounter is errorCode",
              e.getResult());

    } catch (IndexOutOfBoundsException | ArrayStoreException | IllegalArgumentException e) {
      // A malformed response counts as failure.
    } catch (UnsatisfiedLinkError e) {
      // ignored
    }
    return -1;
  }

  /**
   * taType may be 0 to 3. No argument other than the TA type reaches the native call.
   */
  public byte[] getSignature(int taType) throws SecurityMgrErrorException {
    if (!(taType >= 0 && taType <= 3)) {
      return null;
    }
    if (taType == 1 && !checkTaLoaded(taType)) {
      return null;
    }

    try {
      if (!client.checkSecurityMgrLoaded()) {
        return null;
      }

      byte[] sig = null;
      byte[] rawResponse = client.nSMFunctionAD(taType);

      if (!ResponseCodec.isEmpty(rawResponse)) {
        try {
          final int SIZE_OF_INT = Integer.BYTES;
          // The first 4 bytes of the response are skipped. The offset arithmetic treats each later
          // field as a 4-byte length followed by that many bytes.
          int offset = SIZE_OF_INT;

          byte[] resultField = ResponseCodec.readLengthPrefixed(rawResponse, offset);
          int errorCode = ResponseCodec.readInt(resultField);

          // This throw escapes the inner catch and is rewrapped by the outer one, so the caller
          // sees the signData message with this same code.
          if (errorCode != 0) {
             throw new SecurityMgrErrorException("Fail!!!, The decodeSignature is errorCode", errorCode);
          }
          // Steps past the result field's length and bytes. A 4-byte result field moves the offset
          // from 4 to 12, where the signature's length prefix starts.
          offset += SIZE_OF_INT + resultField.length;

          sig = ResponseCodec.readLengthPrefixed(rawResponse, offset);
        } catch (IndexOutOfBoundsException | ArrayStoreException e) {
          // ignored
        }
      }

      return sig;
    } catch (SecurityMgrErrorException e) {
      throw new SecurityMgrErrorException("Fail!!!, The signData is errorCode",
              e.getResult());
    } catch (UnsatisfiedLinkError e) {
      // ignored
    }
    return null;
  }

  /**
   * Looks up the user name for one key handle, framed the same way getUsernameList frames a list
   * of one.
   */
  public byte[] getUsername(int taType, int keyId, byte[] keyHandle, byte[] aaid, byte[] appId)
          throws SecurityMgrErrorException {
    if (taType == 1 && !checkTaLoaded(taType)) {
      return null;
    }

    try {
      if (!client.checkSecurityMgrLoaded()) {
        return null;
      }

      // Only null is rejected for these arrays. An empty key handle still gets sent.
      if (!(taType >= 0 && taType < 3)) {
        return null;
      }

      if (!(keyId >= 0 && keyId <= 6)) {
        return null;
      }

      if (keyHandle == null) {
        return null;
      }

      if (aaid == null) {
        return null;
      }

      if (appId == null) {
        return null;
      }

      final int SIZE_OF_INT = Integer.BYTES;

      int keyHandleLength = keyHandle.length;
      // The request is laid out as total size, entry count (always 1 here), the key handle length,
      // then the key handle bytes. A 5-byte key handle gives a 17-byte buffer whose first int is 17.
      final byte[] buffer = new byte[SIZE_OF_INT + SIZE_OF_INT + SIZE_OF_INT + keyHandleLength];

      byte[] size = ResponseCodec.intToBytes(buffer.length);
      byte[] sizeCount = ResponseCodec.intToBytes(1);
      byte[] sizeSection1 = ResponseCodec.intToBytes(keyHandleLength);

      // Total size, entry count, then the single length-prefixed key handle
      System.arraycopy(size, 0, buffer, 0, SIZE_OF_INT);
      System.arraycopy(sizeCount, 0, buffer, SIZE_OF_INT, SIZE_OF_INT);
      System.arraycopy(sizeSection1, 0, buffer, SIZE_OF_INT + SIZE_OF_INT, SIZE_OF_INT);
      System.arraycopy(keyHandle, 0,
              buffer, SIZE_OF_INT + SIZE_OF_INT + SIZE_OF_INT,
              keyHandle.length);

      byte[] rawResponse = client.nSMFunctionCB(context.getApplicationContext(),
              namespace, taType, keyId, buffer, authData, appId, aaid);

      // A null from the decoder is returned as null.
      ArrayList<byte[]> usernameList = ResponseCodec.decodeBlockList(rawResponse);

      if (usernameList == null) {
        return null;
      }

      // Only the first entry is returned, matching the single key handle sent. An empty list raises
      // IndexOutOfBoundsException, which is caught and yields null.
      return usernameList.get(0);
    } catch (SecurityMgrErrorException e) {
      throw new SecurityMgrErrorException("Fail!!!, The getData is errorCode",
              e.getResult());
    } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
      // ignored
    } catch (ArrayStoreException arrayStoreException) {
      // ignored
    } catch (UnsatisfiedLinkError e) {
      // ignored
    }
    return null;
  }

  /**
   * taType must be 0 to 2 and keyId 0 to 6, and keyHandles, aaid and appId must be non-null.
   */
  public List<byte[]> getUsernameList(int taType, int keyId, List<byte[]> keyHandles, byte[] aaid,
                                      byte[] appId)
          throws SecurityMgrErrorException {
    if (taType == 1 && !checkTaLoaded(taType)) {
      return null;
    }

    try {
      if (!client.checkSecurityMgrLoaded()) {
        return null;
      }

      if (!(taType >= 0 && taType < 3)) {
        return null;
      }

      if (!(keyId >= 0 && keyId <= 6)) {
        return null;
      }

      if (keyHandles == null) {
        return null;
      }

      // An empty list is rejected, so the request always holds at least one key handle.
      if (keyHandles.isEmpty()) {
        return null;
      }

      if (appId == null) {
        return null;
      }

      if (aaid == null) {
        return null;
      }

      final int SIZE_OF_INT = Integer.BYTES;
      int totalSize = 0;
      int offset = 0;
      // The header takes two ints (total size and count), plus one length int per key handle. For 3
      // key handles that is 20 bytes before any key handle data.
      int headerSize = SIZE_OF_INT * keyHandles.size() + SIZE_OF_INT + SIZE_OF_INT;

      // Sums only the key handle bytes. The length prefixes are already counted in headerSize.
      for (int i = 0; i < keyHandles.size(); i++) {
        totalSize += keyHandles.get(i).length;
      }

      final byte[] buffer = new byte[headerSize + totalSize]; // total size, count, then length-prefixed key handles
      // The total covers the header and the key handle bytes. Key handles of 2 and 3 bytes give
      // 20 + 5 = 25.
      byte[] totalSizeValue = ResponseCodec.intToBytes(totalSize + headerSize);
      byte[] keyHandleCount = ResponseCodec.intToBytes(keyHandles.size());

      System.arraycopy(totalSizeValue, 0, buffer, offset, SIZE_OF_INT);
      System.arraycopy(keyHandleCount, 0, buffer, offset + SIZE_OF_INT, SIZE_OF_INT);

      offset += SIZE_OF_INT + SIZE_OF_INT;

      // Each key handle is written as a 4-byte length followed by its bytes, in list order, so the
      // order of the results can be matched to the input order.
      for (int i = 0; i < keyHandles.size(); i++) {
        byte[] len = ResponseCodec.intToBytes(keyHandles.get(i).length);
        System.arraycopy(len, 0, buffer, offset, SIZE_OF_INT);
        offset += SIZE_OF_INT;
        System.arraycopy(keyHandles.get(i), 0, buffer, offset, keyHandles.get(i).length);
        offset += keyHandles.get(i).length;
      }

      byte[] rawResponse = client.nSMFunctionCB(context.getApplicationContext(),
              namespace, taType, keyId, buffer, authData, appId, aaid);

      // The list is returned as decoded, or null if the decoder gives null.
      return ResponseCodec.decodeBlockList(rawResponse);
    } catch (SecurityMgrErrorException e) {
      throw new SecurityMgrErrorException("Fail!!!, The getData is errorCode",
              e.getResult());
    } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
      // ignored
    } catch (ArrayStoreException arrayStoreException) {
      // ignored
    } catch (UnsatisfiedLinkError e) {
      // ignored
    }
    return null;
  }

  /**
   * Returns true only when the native status is 0. Any nonzero status is thrown, so false comes
   * only from failed preconditions or a missing native library.
   */
  public boolean isExist(int taType, byte[] alias) throws SecurityMgrErrorException {
    if (!(taType >= 0 && taType <= 3)) {
      return false;
    }

    if (taType == 1 && !checkTaLoaded(taType)) {
      return false;
    }

    if (!client.checkSecurityMgrLoaded()) {
      return false;
    }

    // Together with the first check, this narrows taType to 0 to 2. A type of 3 passes the first
    // check but fails here.
    if (!(taType >= 0 && taType < 3)) {
      return false;
    }

    if (ResponseCodec.isEmpty(alias)) {
      return false;
    }

    try {
      String keyString = Base64.encodeToString(
              alias,
              9);
      String path = namespace + "/" + keyString;
      int OpRet = client.nSMFunctionED(path, taType);

      // This throw is outside any catch for SecurityMgrErrorException, so it reaches the caller
      // unwrapped with the isExist message.
      if (OpRet != 0) {
        throw new SecurityMgrErrorException("Fail!!!, The isExist is errorCode", OpRet);
      }
      return true;
    } catch (UnsatisfiedLinkError e) {
      // ignored
    }
    return false;
  }

  /**
   * Deletes the entry at the namespace/alias path built as in isExist. Any nonzero native status
   * is thrown rather than returned as false.
   */
  public boolean remove(int taType, byte[] alias)
          throws SecurityMgrErrorException {
    if (!(taType >= 0 && taType <= 3)) {
      return false;
    }
    if (taType == 1 && !checkTaLoaded(taType)) {
      return false;
    }

    if (!client.checkSecurityMgrLoaded()) {
      return false;
    }

    if (!(taType >= 0 && taType < 3)) {
      return false;
    }

    if (ResponseCodec.isEmpty(alias)) {
      return false;
    }

    try {
      String keyString = Base64.encodeToString(
              alias,
              9);
      String path = namespace + "/" + keyString;
      int OpRet = client.nSMFunctionEC(path, taType);

      if (OpRet != 0) {
        throw new SecurityMgrErrorException("Fail!!!, The remove is errorCode", OpRet);
      }
      return true;
    } catch (UnsatisfiedLinkError e) {
      // ignored
    }
    return false;
  }

  /**
   * Loads asset "<taName>.tlbin" into taBinary, then records the code and name and tries a type-1
   * load. The load result is discarded.
   */
  public void setTaBinary(int taCode, String taName, Context context) {
    try {
      Context appContext = context.getApplicationContext();
      String fileName = taName + ".tlbin";

      InputStream inputStream = appContext.getResources().getAssets().open(fileName);

      int size = inputStream.available();
      byte[] buffer = new byte[size];
      inputStream.read(buffer);
      inputStream.close();

      // When opening or reading the asset fails, taBinary keeps its earlier value, which is null
      // on a new manager, but the code and name below are still updated.
      taBinary = buffer;
    } catch (IOException e) {
      // ignored
    }
    this.taCode = taCode;
    this.taName = taName;
    // This call only succeeds if pendingContext has already been set.
    checkTaLoaded(1);
  }

  /**
   * Signs data with the registered key and returns the signature bytes, or null on bad input or an
   * empty response.
   */
  public byte[] signData(int dtsMode, int taType, int keyId, byte[] data, byte[] keyHandle,
                         byte[] khaToken, byte[] aaid, byte[] appId) throws SecurityMgrErrorException {
    if (taType == 1 && !checkTaLoaded(taType)) {
      return null;
    }

    try {
      if (!client.checkSecurityMgrLoaded()) {
        return null;
      }

      // The caller's keyHandle and this.authData are both checked and both passed on as separate
      // values.
      if (!ResponseCodec.isValidRegistration(namespace, dtsMode, taType, keyId,
              khaToken, keyHandle, data, aaid, this.authData, appId)) {
        return null;
      }

      byte[] sig = null;
      byte[] rawResponse = client.nSMFunctionAC(
              context.getApplicationContext(),
              namespace, dtsMode, taType, keyId,
              aaid, keyHandle,
              khaToken,
              data, this.authData,
              appId);

      // Same layout as in getSignature: the first int is skipped, then comes a length-prefixed
      // status field, then the length-prefixed signature.
      if (!ResponseCodec.isEmpty(rawResponse)) {
        try {
          final int SIZE_OF_INT = Integer.BYTES;
          int offset = SIZE_OF_INT;

          byte[] resultField = ResponseCodec.readLengthPrefixed(rawResponse, offset);
          int errorCode = ResponseCodec.readInt(resultField);

          // A truncated response throws IndexOutOfBoundsException, which is caught just below and
          // gives null, while a nonzero status is rethrown as signData.
          if (errorCode != 0) {
            throw new SecurityMgrErrorException("Fail!!!, The decodeSignature is errorCode", errorCode);
          }
          offset += SIZE_OF_INT + resultField.length;

          sig = ResponseCodec.readLengthPrefixed(rawResponse, offset);
        } catch (IndexOutOfBoundsException | ArrayStoreException e) {
          // ignored
        }
      }

      return sig;
    } catch (SecurityMgrErrorException e) {
      throw new SecurityMgrErrorException("Fail!!!, The signData is errorCode",
              e.getResult());
    } catch (UnsatisfiedLinkError e) {
      // ignored
    }
    return null;
  }

  /**
   * Writes data under the namespace/alias path with taType 0 to 2 and keyId 0 to 6. Alias and data
   * must be non-empty.
   */
  public boolean store(int taType, int keyId, byte[] alias, byte[] data)
          throws SecurityMgrErrorException {
    if (taType == 1 && !checkTaLoaded(taType)) {
      return false;
    }
    if (!client.checkSecurityMgrLoaded()) {
      return false;
    }

    if (!(taType >= 0 && taType < 3)) {
      return false;
    }

    if (!(keyId >= 0 && keyId <= 6)) {
      return false;
    }

    if (ResponseCodec.isEmpty(alias)) {
      return false;
    }

    if (ResponseCodec.isEmpty(data)) {
      return false;
    }

    try {
      String keyString = Base64.encodeToString(alias, 9);
      String path = namespace + "/" + keyString;

      int OpRet = client.nSMFunctionEA(context.getApplicationContext(),
              path,
              taType, keyId, data, authData);

      // Only a zero status returns true. Any other status reaches the caller as an exception with
      // the store message.
      if (OpRet != 0) {
        throw new SecurityMgrErrorException("Fail!!!, The store is errorCode", OpRet);
      }
      return true;
    } catch (UnsatisfiedLinkError e) {
      // ignored
    }
    return false;
  }

  /**
   * Declares no checked exception and reports every failure as false, including a nonzero native
   * status. Unlike most methods it never runs checkTaLoaded, since taType 1 is rejected.
   */
  public boolean verifyOtp(int taType, byte[] salt, byte[] message, byte[] signature, byte[] otp) {
    try {
      if (!client.checkSecurityMgrLoaded()) {
        return false;
      }

      if (taType < 0 || taType >= 3 || taType == 1
              || ResponseCodec.isEmpty(message)
              || ResponseCodec.isEmpty(signature)
              || ResponseCodec.isEmpty(otp)) {
        return false;
      }

      String newSalt;
      if (salt != null) {
        newSalt = new String(salt);
      } else {
        newSalt = null;
      }

      int errorCode = client.nSMFunctionEF(context.getApplicationContext(), newSalt,
              taType, otp, message, signature);

      // The native status is the verdict: 0 means the OTP matched, and anything else is false.
      return errorCode == 0;
    } catch (UnsatisfiedLinkError e) {
      // ignored
    }
    return false;
  }
}
