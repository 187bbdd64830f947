package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.exception.SecureStorageIOException;
import com.zennelor.nexsign.client.common_secure_lib.us.LocalDataManagerForNoKeyId;
import com.zennelor.nexsign.client.templatemanager.operation.TemplateInfoManager;
import com.zennelor.nexsign.client.templatemanager.operation.TemplateInfoMigrationHelper;
import com.zennelor.nexsign.client.templatemanager.util.TemplateUtil;
import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorActivity;
import com.zennelor.nexsign.client.uaf.authenticator.ResponseCallbackAdapter;
import com.zennelor.nexsign.client.uaf.authenticator.tag.AuthenticatorTagType;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.TransactionConfirmationActivity;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorAssertion;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandle;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagStatusCode;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagUserName;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagUserNameAndKeyHandle;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.SignCommandResponse;
import com.zennelor.nexsign.spec.uaf.v1tlv.Aaid;
import com.zennelor.nexsign.spec.uaf.v1tlv.AssertionInfo;
import com.zennelor.nexsign.spec.uaf.v1tlv.AuthAssertion;
import com.zennelor.nexsign.spec.uaf.v1tlv.AuthenticatorNonce;
import com.zennelor.nexsign.spec.uaf.v1tlv.Counters;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension2;
import com.zennelor.nexsign.spec.uaf.v1tlv.ExtensionData;
import com.zennelor.nexsign.spec.uaf.v1tlv.ExtensionId;
import com.zennelor.nexsign.spec.uaf.v1tlv.FinalChallenge;
import com.zennelor.nexsign.spec.uaf.v1tlv.KeyId;
import com.zennelor.nexsign.spec.uaf.v1tlv.Signature;
import com.zennelor.nexsign.spec.uaf.v1tlv.SignedData;
import com.zennelor.nexsign.spec.uaf.v1tlv.TransactionContentHash;
import com.zennelor.nexsign.spec.uaf.v1tlv.ext.SdsAssertionExt;

import serialization.SerializationUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class UafAssertionTask extends BaseAuthenticator {

    public static final String TAG = BaseAuthenticator.class.getSimpleName() + " / " +
            UafAssertionTask.class.getSimpleName();

    public SecureStorageApi secureStorage;

    public byte[] appId;

    public byte[] finalChallenge;

    public byte[] transactionContent;

    public byte[] accessToken;

    public String transactionText;

    public boolean transactionConfirmed = false;

    public UafAssertionTask(ResponseCallbackAdapter listener, Context ctx, byte[] req) {
        super(listener, ctx, req);
    }

    @Override
    public final String getAuthenticatorId() {
        return TAG;
    }

    public final void processAssertionRequest() {
        AuthenticatorRegistry registry = AuthenticatorRegistry.SingletonHolder.sInstance;
        registry.getActiveAuthenticators().initialize();
        secureStorage = AuthHandlerFactory.create(context, '\u0002',
                registry.getActiveAuthenticators().getAaid().getBytes(),
                appId);

        // Collect every key handle TLV that follows the command header
        ArrayList<byte[]> tlvs = null;
        if (request != null) {
            tlvs = new ArrayList<>();
            ByteBuffer parser = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
            parser.getShort();
            parser.getShort();
            while (parser.hasRemaining()) {
                if (parser.remaining() < 4) {
                    tlvs = null;
                    break;
                }
                short tag = parser.getShort();
                int length = parser.getShort() & 0xFFFF;
                if (length > parser.remaining()) {
                    tlvs = null;
                    break;
                }
                if (tag == AuthenticatorTagType.TAG_KEYHANDLE) {
                    byte[] value = new byte[length];
                    parser.get(value);
                    tlvs.add(value);
                } else {
                    ((Buffer) parser).position(parser.position() + length);
                }
            }
        }

        if (tlvs == null) {
            return;
        }

        if (tlvs.size() > 1) {
            ArrayList<TagUserNameAndKeyHandle> tagUserNameAndKeyHandles = new ArrayList<>();
            List<byte[]> userNames = secureStorage.getUserNames(tlvs);
            if (userNames != null) {
                for (int i = 0; i < tlvs.size(); i++) {
                    TagKeyHandle tagKeyHandle = new TagKeyHandle(tlvs.get(i));
                    TagUserName tagUserName = new TagUserName(userNames.get(i));
                    TagUserNameAndKeyHandle tagUserNameAndKeyHandle =
                            new TagUserNameAndKeyHandle(tagKeyHandle, tagUserName);
                    if (LocalDataManagerForNoKeyId.isOperateForNoKeyId(AuthenticatorActivity.sApplicationContext)) {
                        // Without key ids only the stored user's enrolled key handle is offered
                        byte[] userNameForNoKeyId = LocalDataManagerForNoKeyId.getDataForNoKeyId(AuthenticatorActivity.sApplicationContext, "userNameForNoKeyId");
                        if (Arrays.equals(userNameForNoKeyId, userNames.get(i))) {
                            String username = BaseEncoding.base64Url().encode(IteratedSha256.iterativeHash(userNameForNoKeyId));
                            int userverificationtype = TemplateUtil.converAAIdToUserVerficationType(AuthenticatorRegistry.SingletonHolder.sInstance.getActiveAuthenticators().getAaid().getBytes());
                            String resultEnrolledKeyID = TemplateInfoManager.getKeyIdforNoKeyId(AuthenticatorActivity.sApplicationContext, BaseEncoding.base64Url().encode(appId), username, userverificationtype);
                            if (resultEnrolledKeyID.equals(BaseEncoding.base64Url().encode(tlvs.get(i)))) {
                                tagUserNameAndKeyHandles.add(tagUserNameAndKeyHandle);
                                break;
                            }
                        }
                    } else {
                        tagUserNameAndKeyHandles.add(tagUserNameAndKeyHandle);
                    }
                }
                TagStatusCode statusCode = new TagStatusCode((short) 0);
                boolean hasUidList = false;
                try {
                    hasUidList = secureStorage.isExist("uIdList".getBytes());
                } catch (SecureStorageIOException e) {
                    // ignore
                }
                if (hasUidList) {
                    try {
                        secureStorage.remove("uIdList".getBytes());
                    } catch (SecureStorageIOException e) {
                        // ignore
                    }
                }
                try {
                    if (!secureStorage.store("uIdList".getBytes(), SerializationUtil.serialize((ArrayList<String>) tags))) {
                        sendResponse((short) 1, null);
                        return;
                    }
                } catch (SecureStorageIOException e) {
                    sendResponse((short) 1, null);
                    return;
                }
                byte[] signCommandResponse = SignCommandResponse.newBuilder(null, statusCode, tagUserNameAndKeyHandles, null).encode();
                sendResponse((short) 0, signCommandResponse);
                return;
            } else {
                sendResponse((short) 1, null);
                return;
            }
        } else {
            ByteBuffer keyHandleBuffer = getTlv(AuthenticatorTagType.TAG_KEYHANDLE);
            if (keyHandleBuffer != null) {
                response = new byte[keyHandleBuffer.capacity()];
                keyHandleBuffer.get(response);
            } else {
                response = null;
            }
        }

        boolean hasUidList = false;

        try {
            hasUidList = secureStorage.isExist("uIdList".getBytes());
        } catch (SecureStorageIOException e) {
            // ignore
        }

        if (hasUidList) {
            try {
                byte[] storedUidList = secureStorage.getData("uIdList".getBytes());
                if (storedUidList == null) {
                    sendResponse((short) 2, null);
                    return;
                }
                tags = (ArrayList<String>) SerializationUtil.deserialize(storedUidList);
            } catch (SecureStorageIOException e) {
                // ignore
            } finally {
                try {
                    secureStorage.remove("uIdList".getBytes());
                } catch (SecureStorageIOException e) {
                    // ignore
                }
            }
        }

        AuthenticatorRegistry authenticatorRegistry = AuthenticatorRegistry.SingletonHolder.sInstance;
        byte[] aaId = authenticatorRegistry.getActiveAuthenticators().getAaid().getBytes();
        authenticatorRegistry.getActiveAuthenticators().clear();
        authenticatorRegistry.getActiveAuthenticators().initialize();

        int signCounter = 0;
        byte[] authenticatorNonce = null;
        byte[] finalChallengeParam = finalChallenge;
        byte[] transactionContentHash = null;

        signCounter = secureStorage.nextSignCounter(response);
        if (signCounter == -1) {
            sendResponse((short) 2, null);
            return;
        }

        SignedData signedData = null;

        if (transactionContent == null) {
            transactionContentHash = new byte[0];
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(transactionContent);
                transactionContentHash = md.digest();
            } catch (NoSuchAlgorithmException e) {
                // ignore
            }
        }

        // The second value is 2 when a transaction content hash is present, 1 otherwise
        AssertionInfo info = new AssertionInfo().setValue((short) 1,
                (byte) (transactionContentHash != null && transactionContentHash.length > 0 ? 2 : 1), (short) 2);

        authenticatorNonce = new byte[16];
        SecureRandom rand = new SecureRandom();
        rand.nextBytes(authenticatorNonce);

        if (tags != null) {
            if (tags.size() == 0) {
                signedData = new SignedData().setValue(new Aaid().setValue(aaId), info,
                        new AuthenticatorNonce().setValue(authenticatorNonce),
                        new FinalChallenge().setValue(finalChallengeParam), new TransactionContentHash().setValue(transactionContentHash),
                        new KeyId().setValue(response), new Counters().setValue(signCounter));
            } else {
                SdsAssertionExt sdsAssertionExt = new SdsAssertionExt(tags);
                ExtensionData extensionData = new ExtensionData().setValue(sdsAssertionExt.encode());
                ExtensionId extensionId = new ExtensionId().setValue("EXT_53D5_FID".getBytes());
                Extension2 extension = new Extension2().setValue(extensionId, extensionData);
                signedData = new SignedData().setValue(new Aaid().setValue(aaId), info,
                        new AuthenticatorNonce().setValue(authenticatorNonce),
                        new FinalChallenge().setValue(finalChallengeParam), new TransactionContentHash().setValue(transactionContentHash),
                        new KeyId().setValue(response), new Counters().setValue(signCounter), extension);
            }
        }

        AuthAssertion authAssertion = null;

        if (signedData != null) {
            byte[] signedDataBytes = signedData.encode();

            byte[] signature = secureStorage.signData(signedDataBytes, response, accessToken);
            if (signature != null) {
                Signature assertionSignature = new Signature().setValue(signature);
                if (assertionSignature != null) {
                    authAssertion = new AuthAssertion().setValue(signedData, assertionSignature);
                } else {
                    authAssertion = null;
                }
            } else {
                authAssertion = null;
            }
        }

        if (authAssertion == null) {
            sendResponse((short) 2, null);
            return;
        }

        TagAuthenticatorAssertion tagAuthenticatorAssertion = new TagAuthenticatorAssertion(authAssertion, "AuthAssertion");

        TagStatusCode statusCode = new TagStatusCode((short) 0);

        ArrayList<Extension> extensionList = null;

        if (transactionText != null) {
            // Sign Transaction Message
            byte[] signedTransactionContent = secureStorage.signData(transactionText.getBytes(), response, accessToken);
            signedTransactionContent = Base64.encode(signedTransactionContent, Base64.URL_SAFE | Base64.NO_WRAP);
            ExtensionData extensionData = new ExtensionData().setValue(signedTransactionContent);
            ExtensionId extensionId = new ExtensionId().setValue("EXT_53D5_01200001".getBytes());
            Extension2 extension = new Extension2().setValue(extensionId, extensionData);
            if (extension == null) {
                sendResponse((short) 2, null);
                return;
            }
            extensionList = new ArrayList<>();
            extensionList.add(extension);
        }

        byte[] signCommandResponse = SignCommandResponse.newBuilder(tagAuthenticatorAssertion, statusCode, null, extensionList).encode();
        sendResponse((short) 0, signCommandResponse);
    }

    @Override
    public final void run() {
        if (state.equals(Phase.REQUEST)) {
            Phase nextState = Phase.RESPONSE;
            ByteBuffer buffer = request == null ? null :
                    ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);

            // check TAG value
            if ((AuthenticatorTagType.TAG_UAFV1_SIGN_CMD == buffer.getShort()) != true) {
                return;
            }

            // get TAG_AUTHENTICATOR_INDEX value
            byte authenticatorIndex =
                    Preconditions.checkNotNull(getTlv(AuthenticatorTagType.TAG_AUTHENTICATOR_INDEX),
                            "TAG_AUTHENTICATOR_INDEX buffer is NULL").get();
            AuthenticatorRegistry registry = AuthenticatorRegistry.SingletonHolder.sInstance;
            registry.currentId = authenticatorIndex;

            // Collect every key handle TLV that follows the command header
            ArrayList<byte[]> tlvs = null;
            if (request != null) {
                tlvs = new ArrayList<>();
                ByteBuffer parser = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
                parser.getShort();
                parser.getShort();
                while (parser.hasRemaining()) {
                    if (parser.remaining() < 4) {
                        tlvs = null;
                        break;
                    }
                    short tag = parser.getShort();
                    int length = parser.getShort() & 0xFFFF;
                    if (length > parser.remaining()) {
                        tlvs = null;
                        break;
                    }
                    if (tag == AuthenticatorTagType.TAG_KEYHANDLE) {
                        byte[] value = new byte[length];
                        parser.get(value);
                        tlvs.add(value);
                    } else {
                        ((Buffer) parser).position(parser.position() + length);
                    }
                }
            }

            boolean failure = false;

            if (tlvs != null) {
                if (tlvs.size() > 1) {
                    String foundAAID = registry.getActiveAuthenticators().getAaid();
                    // Only these authenticators may sign with one of several key handles
                    if (foundAAID != null && (foundAAID.equals("53D5#1410") ||
                            foundAAID.equals("53D5#1210") ||
                            foundAAID.equals("53D5#1510") ||
                            foundAAID.equals("53D5#1400") ||
                            foundAAID.equals("53D5#1200") ||
                            foundAAID.equals("53D5#1500") ||
                            foundAAID.equals("53D5#8400") ||
                            foundAAID.equals("53D5#8200") ||
                            foundAAID.equals("53D5#8500")))
                    {
                        failure = false;
                    } else {
                        if (LocalDataManagerForNoKeyId.isOperateForNoKeyId(AuthenticatorActivity.sApplicationContext)) {
                            failure = false;
                        } else {
                            sendResponse((short) 2, null);
                            failure = true;
                        }
                    }
                }
            } else {
                sendResponse((short) 2, null);
                failure = true;
            }

            if (failure) {
                return;
            }

            // Collect every extension TLV that follows the command header
            ArrayList<byte[]> extensions = null;
            if (request != null) {
                extensions = new ArrayList<>();
                ByteBuffer parser = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
                parser.getShort();
                parser.getShort();
                while (parser.hasRemaining()) {
                    if (parser.remaining() < 4) {
                        extensions = null;
                        break;
                    }
                    short tag = parser.getShort();
                    int length = parser.getShort() & 0xFFFF;
                    if (length > parser.remaining()) {
                        extensions = null;
                        break;
                    }
                    if (tag == AuthenticatorTagType.TAG_EXTENSION_NORMAL) {
                        byte[] value = new byte[length];
                        parser.get(value);
                        extensions.add(value);
                    } else {
                        ((Buffer) parser).position(parser.position() + length);
                    }
                }
            }
            byte[] transactionMsg = null;
            if (extensions != null && !extensions.isEmpty()) {
                for (byte[] extension : extensions) {
                    ByteBuffer extIdBuffer = Preconditions.checkNotNull(findTlv(AuthenticatorTagType.TAG_EXTENSION_ID, extension), "TAG_EXTENSION_ID buffer is NULL");
                    byte[] extId = new byte[extIdBuffer.capacity()];
                    extIdBuffer.get(extId);
                    ByteBuffer extDataBuffer = Preconditions.checkNotNull(findTlv(AuthenticatorTagType.TAG_EXTENSION_DATA, extension), "TAG_EXTENSION_DATA buffer is NULL");
                    byte[] extData = new byte[extDataBuffer.capacity()];
                    extDataBuffer.get(extData);

                    if (Arrays.equals(extId, "EXT_53D5_20010001".getBytes())) {
                        transactionMsg = extData;
                    }
                }
            }
            if (transactionMsg != null) {
                transactionText = new String(transactionMsg);
                transactionConfirmed = true;
            }

            ByteBuffer buf = getTlv(AuthenticatorTagType.TAG_APPID);
            if (buf != null) {
                if (TagLengthChecker.checkLength(AuthenticatorTagType.TAG_APPID, buf) != true) {
                    sendResponse((short) 8, null);
                    return;
                } else {
                    appId = new byte[buf.capacity()];
                    buf.get(appId);
                }
            }

            buf = Preconditions.checkNotNull(getTlv(AuthenticatorTagType.TAG_FINAL_CHALLENGE),
                    "TAG_FINAL_CHALLENGE buffer is NULL");
            finalChallenge = new byte[buf.capacity()];
            buf.get(finalChallenge);

            buf = getTlv(AuthenticatorTagType.TAG_TRANSACTION_CONTENT);
            if (buf != null) {
                transactionContent = new byte[buf.capacity()];
                buf.get(transactionContent);
            } else {
                transactionContent = null;
            }

            buf = Preconditions.checkNotNull(getTlv(AuthenticatorTagType.TAG_KEYHANDLE_ACCESS_TOKEN),
                    "TAG_KEYHANDLE_ACCESS_TOKEN buffer is NULL");
            byte[] keyHandleAccessToken = new byte[buf.capacity()];
            buf.get(keyHandleAccessToken);
            accessToken = computeKeyHash(keyHandleAccessToken, appId);

            buf = getTlv(AuthenticatorTagType.TAG_USERVERIFY_TOKEN);
            byte[] userVerifyToken = null;
            if (buf != null) {
                byte[] value = new byte[buf.capacity()];
                buf.get(value);
                userVerifyToken = value;
            }

            buf = getTlv(AuthenticatorTagType.TAG_KEYHANDLE);
            byte[] keyHandleBytes = null;
            if (buf != null) {
                byte[] value = new byte[buf.capacity()];
                buf.get(value);
                keyHandleBytes = value;
            }

            // Migrate stored template info to the DB when needed
            if (TemplateInfoMigrationHelper.shouldMigrateForSensory(SecureStorageManager.newSecureStorage(AuthenticatorActivity.sApplicationContext))) {
                TemplateInfoMigrationHelper.migrateToDBForSensory(AuthenticatorActivity.sApplicationContext, SecureStorageManager.newSecureStorage(AuthenticatorActivity.sApplicationContext));
            }

            AuthenticatorRegistry activeRegistry = AuthenticatorRegistry.SingletonHolder.sInstance;
            int userverificationtype = TemplateUtil.converAAIdToUserVerficationType(activeRegistry.getActiveAuthenticators().getAaid().getBytes());
            String resultTemplateId = "";
            boolean userNameMissing = false;

            if (LocalDataManagerForNoKeyId.isOperateForNoKeyId(AuthenticatorActivity.sApplicationContext)) {
                byte[] dataForNoKeyId = LocalDataManagerForNoKeyId.getDataForNoKeyId(AuthenticatorActivity.sApplicationContext, "userNameForNoKeyId");
                if (dataForNoKeyId == null) {
                    userNameMissing = true;
                } else {
                    String username = BaseEncoding.base64Url().encode(IteratedSha256.iterativeHash(dataForNoKeyId));
                    resultTemplateId = TemplateInfoManager.getTemplateId(AuthenticatorActivity.sApplicationContext, BaseEncoding.base64Url().encode(appId), username, userverificationtype);
                }
            } else {
                resultTemplateId = TemplateInfoManager.getTemplateIdWithKeyId(AuthenticatorActivity.sApplicationContext, BaseEncoding.base64Url().encode(appId), BaseEncoding.base64Url().encode(keyHandleBytes));
            }

            if (!userNameMissing) {
                if (TemplateInfoMigrationHelper.shouldMigrateForFingerprintOrPIN(resultTemplateId, userverificationtype)) {
                    TemplateInfoMigrationHelper.migrateToDBForFingerprintOrPIN(AuthenticatorActivity.sApplicationContext, BaseEncoding.base64Url().encode(appId), "", userverificationtype, BaseEncoding.base64Url().encode(keyHandleBytes));
                    resultTemplateId = BaseEncoding.base64Url().encode(keyHandleBytes);
                }

                if (userVerifyToken == null) {
                    // Without a user verification token the user has to authenticate first
                    String encodedAppId = BaseEncoding.base64Url().encode(appId);

                    activeRegistry.currentId = authenticatorIndex;
                    activeRegistry.authenticate(context, 102, encodedAppId, resultTemplateId, "");
                } else {

                    byte[] aaId = activeRegistry.getActiveAuthenticators().getAaid().getBytes();

                    buf = getTlv(AuthenticatorTagType.TAG_KEYHANDLE);
                    byte[] rawKeyHandle = null;
                    if (buf != null) {
                        byte[] value = new byte[buf.capacity()];
                        buf.get(value);
                        rawKeyHandle = value;
                    }

                    activeRegistry.getActiveAuthenticators().initialize();
                    SecureStorageApi authHandler = AuthHandlerFactory.create(context, '\u0002', aaId, appId);
                    byte[] userName = authHandler.getUserName(rawKeyHandle);
                    if (userName != null) {
                        // SHA-256 over the encoded key handle followed by its stored user name
                        String keyHandle = BaseEncoding.base64Url().encode(rawKeyHandle);
                        byte[] tokenInput = new byte[keyHandle.getBytes().length + userName.length];
                        System.arraycopy(keyHandle.getBytes(), 0, tokenInput, 0, keyHandle.getBytes().length);

                        System.arraycopy(userName, 0, tokenInput, keyHandle.getBytes().length, userName.length);

                        MessageDigest messageDigest = null;
                        byte[] expectedToken = null;
                        try {
                            messageDigest = MessageDigest.getInstance("SHA-256");
                        } catch (NoSuchAlgorithmException e) {
                            messageDigest = null;
                        }

                        if (messageDigest != null) {
                            messageDigest.update(tokenInput);
                            expectedToken = messageDigest.digest();
                        }

                        if (expectedToken != null && Arrays.equals(expectedToken, userVerifyToken)) {
                            failure = false;
                        } else {
                            failure = true;
                        }
                    } else {
                        failure = true;
                    }
                    if (failure) {
                        sendResponse((short) 2, null);
                    } else {
                        processAssertionRequest();
                    }
                }
            }
            if (failure) {
                return;
            }
            if (transactionContent == null || AuthenticatorRegistry.SingletonHolder.sInstance.getActiveAuthenticators().getTcDisplay() == 0) {
                nextState = Phase.RESPONSE;
            } else {
                nextState = Phase.TRANSACTION_CONFIRMATION;
            }

            state = nextState;
        } else if (state.equals(Phase.TRANSACTION_CONFIRMATION)) {

            if (transactionContent == null) {
                sendResponse((short) 4, null);
            } else {
                if (transactionConfirmed) {
                    transactionConfirmed = false;
                    processAssertionRequest();
                } else {
                    Activity activity = (Activity) context;
                    Intent intent = new Intent(context, TransactionConfirmationActivity.class);
                    String authenticatorType = AuthenticatorRegistry.SingletonHolder.sInstance.getActiveAuthenticators().getTcDisplayContentType();
                    intent.putExtra("type", authenticatorType);
                    intent.putExtra("content", transactionContent);
                    activity.startActivityForResult(intent, 1002);
                    activity.overridePendingTransition(0, 0);
                    state = Phase.RESPONSE;
                }
            }
        } else {
            processAssertionRequest();
        }
    }
}
