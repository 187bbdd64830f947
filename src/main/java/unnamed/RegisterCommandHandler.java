package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.common_secure_lib.exception.SecurityMgrErrorException;
import com.zennelor.nexsign.client.common_secure_lib.vo.RegistrationInfoData;
import com.zennelor.nexsign.client.templatemanager.operation.TemplateInfoManager;
import com.zennelor.nexsign.client.templatemanager.util.TemplateUtil;
import com.zennelor.nexsign.client.uaf.authenticator.AuthenticatorActivity;
import com.zennelor.nexsign.client.uaf.authenticator.ResponseCallbackAdapter;
import com.zennelor.nexsign.client.uaf.authenticator.tag.AuthenticatorTagType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorAssertion;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandle;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagStatusCode;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.RegisterCommandResponse;
import com.zennelor.nexsign.spec.uaf.v1tlv.Aaid;
import com.zennelor.nexsign.spec.uaf.v1tlv.AssertionInfo;
import com.zennelor.nexsign.spec.uaf.v1tlv.AttestationBasicFull;
import com.zennelor.nexsign.spec.uaf.v1tlv.AttestationBasicSurrogate;
import com.zennelor.nexsign.spec.uaf.v1tlv.AttestationCert;
import com.zennelor.nexsign.spec.uaf.v1tlv.Counters;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension2;
import com.zennelor.nexsign.spec.uaf.v1tlv.ExtensionData;
import com.zennelor.nexsign.spec.uaf.v1tlv.ExtensionId;
import com.zennelor.nexsign.spec.uaf.v1tlv.FinalChallenge;
import com.zennelor.nexsign.spec.uaf.v1tlv.KeyId;
import com.zennelor.nexsign.spec.uaf.v1tlv.Krd;
import com.zennelor.nexsign.spec.uaf.v1tlv.PubKey;
import com.zennelor.nexsign.spec.uaf.v1tlv.RegAssertion;
import com.zennelor.nexsign.spec.uaf.v1tlv.Signature;
import com.zennelor.nexsign.spec.uaf.v1tlv.ext.SdsAssertionExt;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class RegisterCommandHandler extends BaseAuthenticator {

    public static final String LOG_TAG = BaseAuthenticator.class.getSimpleName()
            + " / " + RegisterCommandHandler.class.getSimpleName();

    public RegistrationInfoData registrationInfo;

    public byte[] appId;
    public byte[] finalChallenge;
    public byte[] username;
    public byte[] keyHandle;
    public byte[] keyId;

    public byte[] aaid;

    public String templateId;

    public SecureStorageApi registrationManager;

    public RegisterCommandHandler(ResponseCallbackAdapter responseCallbackAdapter,
                                  Context context, byte[] request) {
        super(responseCallbackAdapter, context, request);
    }

    @Override
    public final String getAuthenticatorId() {
        return LOG_TAG;
    }

    @Override
    public final void run() {


        if (state.equals(Phase.REQUEST)) {

            // parse request

            if (request != null
                    && AuthenticatorTagType.TAG_UAFV1_REGISTER_CMD == ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).getShort()) {

                // collect the extension TLVs of the request
                List<byte[]> extensions = new ArrayList<>();
                ByteBuffer requestBuffer = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
                requestBuffer.getShort();
                requestBuffer.getShort();
                while (requestBuffer.remaining() >= 4) {
                    short tag = requestBuffer.getShort();
                    int length = requestBuffer.getShort() & 0xFFFF;
                    if (length > requestBuffer.remaining()) {
                        break;
                    }
                    if (tag == AuthenticatorTagType.TAG_EXTENSION_NORMAL) {
                        byte[] extension = new byte[length];
                        requestBuffer.get(extension);
                        extensions.add(extension);
                        continue;
                    }
                    ((Buffer) requestBuffer).position(requestBuffer.position() + length);
                }

                // check extensions
                if (extensions != null && !extensions.isEmpty())
                    for (byte[] e : extensions) {

                        ByteBuffer extensionIdRaw = Preconditions.checkNotNull(findTlv(AuthenticatorTagType.TAG_EXTENSION_ID, e), "TAG_EXTENSION_ID buffer is NULL");
                        byte[] extensionId = new byte[extensionIdRaw.capacity()];
                        extensionIdRaw.get(extensionId);

                        ByteBuffer extensionDataRaw = Preconditions.checkNotNull(findTlv(AuthenticatorTagType.TAG_EXTENSION_DATA, e), "TAG_EXTENSION_DATA buffer is NULL");
                        byte[] extensionData = new byte[extensionDataRaw.capacity()];
                        extensionDataRaw.get(extensionData);
                    }

                // authenticatorIndex
                ByteBuffer authenticatorIndexRaw = Preconditions.checkNotNull(getTlv(AuthenticatorTagType.TAG_AUTHENTICATOR_INDEX), "TAG_AUTHENTICATOR_INDEX buffer is NULL");
                byte authenticatorIndex = authenticatorIndexRaw.get();
                AuthenticatorRegistry authenticatorRegistry = AuthenticatorRegistry.SingletonHolder.sInstance;
                authenticatorRegistry.currentId = authenticatorIndex;

                // appId
                ByteBuffer appIdRaw = getTlv(AuthenticatorTagType.TAG_APPID);
                if (appIdRaw != null) {

                    boolean checkAppID = TagLengthChecker.checkLength(AuthenticatorTagType.TAG_APPID, appIdRaw);
                    if (!checkAppID) {
                        sendResponse((short) 8, null);
                    }

                    if (!checkAppID) {
                        return;
                    }
                    appId = new byte[appIdRaw.capacity()];
                    appIdRaw.get(appId);

                }
                if (appId == null) {
                    sendResponse((short) 1, null);
                    return;
                }
                // finalChallenge
                ByteBuffer challengeRaw = Preconditions.checkNotNull(getTlv(AuthenticatorTagType.TAG_FINAL_CHALLENGE), "TAG_FINAL_CHALLENGE buffer is NULL");
                finalChallenge = new byte[challengeRaw.capacity()];
                challengeRaw.get(finalChallenge);

                // userName
                ByteBuffer usernameRaw = Preconditions.checkNotNull(getTlv(AuthenticatorTagType.TAG_USERNAME), "TAG_USERNAME buffer is NULL");
                boolean checkUserName = TagLengthChecker.checkLength(AuthenticatorTagType.TAG_USERNAME, usernameRaw); // length check
                if (!checkUserName) {
                    sendResponse((short) 8, null);
                }
                if (!checkUserName) {
                    return;
                }

                username = new byte[usernameRaw.capacity()];
                usernameRaw.get(username);

                // attestationType
                ByteBuffer attestationRaw = Preconditions.checkNotNull(getTlv(AuthenticatorTagType.TAG_ATTESTATION_TYPE), "TAG_ATTESTATION_TYPE buffer is NULL");
                short attestationType = attestationRaw.getShort();

                // keyHandleAccessToken + appId => keyHandle
                ByteBuffer keyHandleAccessTokenRaw = Preconditions.checkNotNull(getTlv(AuthenticatorTagType.TAG_KEYHANDLE_ACCESS_TOKEN), "TAG_KEYHANDLE_ACCESS_TOKEN buffer is NULL");
                byte[] keyHandleAccessToken = new byte[keyHandleAccessTokenRaw.capacity()];
                keyHandleAccessTokenRaw.get(keyHandleAccessToken);

                keyHandle = computeKeyHash(keyHandleAccessToken, appId);

                // user verification token
                ByteBuffer userVerifyTokenRaw = getTlv(AuthenticatorTagType.TAG_USERVERIFY_TOKEN);
                byte[] userVerifyToken = null;
                if (userVerifyTokenRaw != null) {
                    userVerifyToken = new byte[userVerifyTokenRaw.capacity()];
                    userVerifyTokenRaw.get(userVerifyToken);
                }

                // register user
                Context context = this.context;

                aaid = authenticatorRegistry.getActiveAuthenticators().getAaid().getBytes();

                authenticatorRegistry.getActiveAuthenticators().load();

                registrationManager = AuthHandlerFactory.create(context, '\u0002', aaid, appId);

                String hashedUserName = BaseEncoding.base64Url().encode(IteratedSha256.iterativeHash(username));
                String encodedAppId = BaseEncoding.base64Url().encode(appId);
                templateId = TemplateInfoManager.insertTemplateInfo(AuthenticatorActivity.sApplicationContext, encodedAppId, hashedUserName,
                        TemplateUtil.converAAIdToUserVerficationType(aaid));
                authenticatorRegistry.currentId = authenticatorIndex;
                authenticatorRegistry.authenticate(context, 101, encodedAppId, templateId, hashedUserName);

                state = Phase.RESPONSE;

            }
        } else { // state == RESPONSE
            TagStatusCode sc;
            sc = new TagStatusCode((short) 0);

            registrationInfo = registrationManager.generateRegInfo(keyHandle, username, aaid);

            if (registrationInfo != null) {

                keyId = registrationInfo.getKeyId();

                TemplateInfoManager.updateKeyId(AuthenticatorActivity.sApplicationContext, templateId,
                        BaseEncoding.base64Url().encode(keyId));

                AuthenticatorRegistry authenticatorRegistry = AuthenticatorRegistry.SingletonHolder.sInstance;

                // get aaid buffer from authenticatorRegistry
                byte[] aaidRawBytes = authenticatorRegistry.getActiveAuthenticators().getAaid().getBytes();
                authenticatorRegistry.getActiveAuthenticators().update();
                authenticatorRegistry.getActiveAuthenticators().load();
                authenticatorRegistry.getActiveAuthenticators().release();

                AssertionInfo assertionInfo = new AssertionInfo().setValue((short) 1, (byte) 1, (short) 2, (short) 257);

                RegAssertion regAssertion = null;
                if (tags != null) {
                    Krd krd;
                    if (tags.size() == 0) {
                        krd = new Krd().setValue(
                                new Aaid().setValue(aaidRawBytes),
                                assertionInfo,
                                new FinalChallenge().setValue(finalChallenge),
                                new KeyId().setValue(keyId),
                                new Counters().setValue(registrationInfo.getSignCounter(), registrationInfo.getRegCounter()),
                                new PubKey().setValue(registrationInfo.getuAuthPubKey())
                        );
                    } else {
                        // tags present: the KRD carries them in an SDS extension
                        SdsAssertionExt sdsAssertionExt = new SdsAssertionExt(tags);

                        ExtensionData extensionData = new ExtensionData().setValue(sdsAssertionExt.encode());
                        ExtensionId extensionId = new ExtensionId().setValue("EXT_53D5_FID".getBytes());
                        Extension2 extension = new Extension2().setValue(extensionId, extensionData);
                        krd = new Krd().setValue(
                                new Aaid().setValue(aaidRawBytes),
                                assertionInfo,
                                new FinalChallenge().setValue(finalChallenge),
                                new KeyId().setValue(keyId),
                                new Counters().setValue(registrationInfo.getSignCounter(), registrationInfo.getRegCounter()),
                                new PubKey().setValue(registrationInfo.getuAuthPubKey()),
                                extension
                        );
                    }

                    byte[] krdByteArray = krd.encode();
                    short attestationType = (short) authenticatorRegistry.getActiveAuthenticators().getAttestationType();

                    // the manifest meta-data "nexsign.ATTESTATION_TYPE" may force surrogate attestation
                    try {
                        android.os.Bundle metaData = context.getPackageManager()
                                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                                .metaData;
                        String attestationTypeSetting = metaData != null ? metaData.getString("nexsign.ATTESTATION_TYPE") : null;
                        if (attestationTypeSetting != null) {
                            if (attestationTypeSetting.equals("basic_surrogate")) {
                                attestationType = AuthenticatorTagType.TAG_ATTESTATION_BASIC_SURROGATE;
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {

                    }

                    if (attestationType == AuthenticatorTagType.TAG_ATTESTATION_BASIC_SURROGATE) { // basic surrogate attestation

                        // signature
                        byte[] signedData = registrationManager.signData(krdByteArray, keyId, keyHandle);

                        Signature signature = new Signature().setValue(signedData);

                        AttestationBasicSurrogate attestation = new AttestationBasicSurrogate().setValue(signature);

                        regAssertion = new RegAssertion().setValue(krd, attestation);

                    } else if (attestationType == AuthenticatorTagType.TAG_ATTESTATION_BASIC_FULL) { // basic full attestation

                        authenticatorRegistry.getActiveAuthenticators().load();
                        SmStorageBackend signer = new SmStorageBackend(context, '4', '\u0002', aaidRawBytes, appId);

                        AttestationCert attestationCert;
                        try {
                            byte[] certification = signer.smManager.getCertification(signer.storageType, signer.authType, aaidRawBytes);
                            if (certification != null) {
                                attestationCert = new AttestationCert();
                                attestationCert.setValue(certification);
                            } else {
                                attestationCert = null;
                            }
                        } catch (SecurityMgrErrorException e) {
                            attestationCert = null;
                        }
                        if (attestationCert != null) {
                            byte[] signedData;
                            try {
                                signedData = signer.smManager.signData(0, signer.storageType, signer.authType,
                                        krdByteArray, null, keyHandle, aaidRawBytes, signer.appId);
                            } catch (SecurityMgrErrorException e) {
                                signedData = null;
                            }
                            if (signedData != null) {
                                AttestationCert attestationCert1;
                                try {
                                    byte[] certification = signer.smManager.getCertification(signer.storageType, signer.authType, aaidRawBytes);
                                    if (certification != null) {
                                        attestationCert1 = new AttestationCert();
                                        attestationCert1.setValue(certification);
                                    } else {
                                        attestationCert1 = null;
                                    }
                                } catch (SecurityMgrErrorException e) {
                                    attestationCert1 = null;
                                }

                                Signature signature = new Signature().setValue(signedData);

                                AttestationBasicFull attestation = new AttestationBasicFull().setValue(signature, attestationCert1);

                                regAssertion = new RegAssertion().setValue(krd, attestation);
                            }
                        }
                    }
                }

                if (regAssertion != null) {

                    final byte[] regResp = RegisterCommandResponse.newBuilder(
                            sc,
                            new TagAuthenticatorAssertion(regAssertion, "RegAssertion"),
                            new TagKeyHandle(keyId),
                            null).encode();

                    sendResponse((short) 0, regResp);
                    return;
                }
            }
            sendResponse((short) 1, null);
        }
    }

}
