package unnamed;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.templatemanager.operation.TemplateInfoManager;
import com.zennelor.nexsign.client.templatemanager.operation.TemplateInfoMigrationHelper;
import com.zennelor.nexsign.client.templatemanager.util.TemplateUtil;
import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorActivity;
import com.zennelor.nexsign.client.uaf.authenticator.ResponseCallbackAdapter;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagStatusCode;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.DeregisterCommandResponse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class DeregisterCommandHandler extends BaseAuthenticator {
  public static final String LOG_TAG = BaseAuthenticator.class.getSimpleName()
      + " / " + DeregisterCommandHandler.class.getSimpleName();

  public DeregisterCommandHandler(ResponseCallbackAdapter responseCallback, Context context,
                                  byte[] request) {
    super(responseCallback, context, request);
  }

  @Override
  public final String getAuthenticatorId() {
    return LOG_TAG;
  }

  @Override
  public final void run() {
    if (request == null || 13316 != ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).getShort()) {
      return;
    }
    ByteBuffer rawByte = Preconditions.checkNotNull(getTlv((short) 10253), "TAG_AUTHENTICATOR_INDEX buffer is NULL");
    byte authenticatorIndex = rawByte.get();
    // set current Authenticator
    AuthenticatorRegistry manager = AuthenticatorRegistry.SingletonHolder.sInstance;
    manager.currentId = authenticatorIndex;

    // app id
    ByteBuffer appIdRaw = getTlv((short) 10244);
    byte[] appId = null;
    if (appIdRaw != null) {
      boolean appIdCheck = TagLengthChecker.checkLength((short) 10244, appIdRaw);
      if (!appIdCheck) {
        sendResponse((short) 8, null);
      }
      if (!appIdCheck) {
        return;
      }

      // appId
      appId = new byte[appIdRaw.capacity()];
      appIdRaw.get(appId);
    }

    // key handle
    ByteBuffer keyIdRaw = Preconditions.checkNotNull(getTlv((short) 11785), "TAG_KEYID buffer is NULL");
    byte[] keyId = new byte[keyIdRaw.capacity()];
    keyIdRaw.get(keyId);
    ByteBuffer keyHandleAccessTokenRaw = Preconditions.checkNotNull(getTlv((short) 10245), "TAG_KEYHANDLE_ACCESS_TOKEN buffer is NULL");
    byte[] keyHandleAccessToken = new byte[keyHandleAccessTokenRaw.capacity()];
    keyHandleAccessTokenRaw.get(keyHandleAccessToken);

    byte[] keyHandle = computeKeyHash(keyHandleAccessToken, appId);

    // deregister
    manager.getActiveAuthenticators().load();
    SecureStorageApi authHandler = AuthHandlerFactory.create(this.context, '\u0002',
            manager.getActiveAuthenticators().getAaid().getBytes(), appId);

    short scc;
    if (keyId.length == 0) {
      scc = authHandler.deregisterAll(keyHandle);
    } else {
      scc = authHandler.deregister(keyHandle, keyId);
    }

    if (scc != 0) {
      sendResponse(scc, null);
    } else {
      String mAppId;
      String mUserName;
      String newMappId;
      mAppId = appId == null ? "" : BaseEncoding.base64Url().encode(appId);
      byte[] rawKey = keyId;

      if (TemplateInfoMigrationHelper.shouldMigrateForSensory(
          SecureStorageManager.newSecureStorage(AuthenticatorActivity.sApplicationContext))) {
        Context appContext = AuthenticatorActivity.sApplicationContext;
        TemplateInfoMigrationHelper.migrateToDBForSensory(appContext,
            SecureStorageManager.newSecureStorage(appContext));
      }
      String keyIdEn = BaseEncoding.base64Url().encode(rawKey);
      mUserName = TemplateInfoManager.getTemplateIdWithKeyId(AuthenticatorActivity.sApplicationContext, mAppId, keyIdEn);

      int type = TemplateUtil.converAAIdToUserVerficationType(manager.getActiveAuthenticators().getAaid().getBytes());
      if (TemplateInfoMigrationHelper.shouldMigrateForFingerprintOrPIN(mUserName, type)) {
        TemplateInfoMigrationHelper.migrateToDBForFingerprintOrPIN(AuthenticatorActivity.sApplicationContext, mAppId, "", type, BaseEncoding.base64Url().encode(keyId));
        newMappId = BaseEncoding.base64Url().encode(rawKey);
      } else {
        newMappId = mUserName;
      }

      byte[] aaid = manager.getActiveAuthenticators().getAaid().getBytes();
      String verificationKey = null;
      if (aaid[7] == 0x32) {
        verificationKey = "face";
      } else if (aaid[7] == 0x33) {
        verificationKey = "voice";
      } else if (aaid[7] == 0x34) {
        verificationKey = "faceandvoice";
      }

      deleteTemplate(verificationKey, mAppId, newMappId);

      byte[] deregResp;
      deregResp = DeregisterCommandResponse.newBuilder(new TagStatusCode(scc)).encode();
      sendResponse((short) 0, deregResp);
    }

  }
}
