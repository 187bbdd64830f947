/*
 * Registers a user with a UMA server in stages. fetchRegistrationRequest posts a request message,
 * and handleRequestReturn reads back the context id, the server's requests and the offline flags.
 * Each request goes to UafClient one at a time through iteratorResolver and requestListener, and
 * processOperationResponse collects each UAF result and moves on or aborts. When the iterator is
 * exhausted, onCompleted builds the response post with offline-auth, OTP and SBA extensions and
 * sends it; on server success the offline seed, templates and OTP data are stored. State set while
 * handling the request return is read by every later stage, so it must run first.
 */
package com.zennelor.nexsign.client.uma.devkit.operation;

import android.app.Activity;
import android.content.Intent;

import com.google.common.io.BaseEncoding;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.uaf.client.sdk.UafClient;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.api.RegistrationAPI;
import com.zennelor.nexsign.client.uma.devkit.api.handler.UmaCallback;
import com.zennelor.nexsign.client.uma.devkit.messages.offline.dto.OfflineTemplateInfo;
import com.zennelor.nexsign.client.uma.devkit.offline.security.OfflineKeyManager;
import com.zennelor.nexsign.client.uma.devkit.offline.security.OfflineLocalDataManager;
import com.zennelor.nexsign.client.uma.devkit.util.AsyncIterator;
import com.zennelor.nexsign.client.uma.devkit.util.IteratorResolver;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.devkit.util.UAFAuthenticatorChecker;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationResponsePost;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationResponseResult;
import com.zennelor.nexsign.spec.uma.message.component.Assertion;
import com.zennelor.nexsign.spec.uma.message.component.Request;
import com.zennelor.nexsign.spec.uma.message.extension.UmaExtOffAuth;
import com.zennelor.nexsign.spec.uma.message.extension.UmaExtOtp;
import com.zennelor.nexsign.spec.uma.message.extension.UmaExtSba;
import com.zennelor.nexsign.spec.uma.message.extension.UmaExtensionMessage;
import com.zennelor.nexsign.spec.uma.registry.AssertionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTimeUtils;

/**
 * Operation subclass whose fields carry state between the asynchronous stages; activity,
 * parameters, listener, passActivated, passManager and the URLs come from UmaOperation.
 */
public class UmaRegisterOperation extends UmaOperation {
    private static final String TAG = UmaRegisterOperation.class.getSimpleName();

    /**
     * Filled by applyIntentExtras in pass mode, and sent in the response post only when
     * passActivated is set.
     */
    private String accountKey;
    private String deviceRootKey;
    private String bindAssertion;

    private RegistrationAPI registrationApi;

    /**
     * Server-issued context id, null until a successful request return; it is signed for
     * regAssertion, encoded for the OTP assertion and returned in the success intent.
     */
    private String contextId;
    /**
     * Filled by processOperationResponse in request order and posted as the registration
     * assertions.
     */
    private List<Assertion> assertions;
    private IteratorResolver iteratorResolver;

    /**
     * Set only when the request extension says offline authentication is "true"; it makes
     * onCompleted generate an offline key pair.
     */
    private boolean offlineAuthEnabled;
    /**
     * True only when the server reports an offline key already registered; when false, a local
     * offline key is removed before posting.
     */
    private boolean offlineKeyRegistered;
    /**
     * Set once key generation has been attempted, so a server rejection or call failure removes
     * that key again.
     */
    private boolean offlineKeyGenerated;
    /**
     * Taken from the request's otp extension; OTP registration and storage happen only when this
     * and parameters.isOfflineOtpEnabled() are both true.
     */
    private boolean offlineOtpEnabled;

    /**
     * run starts UAF processing for one request, onCompleted posts the response after the last
     * request, and onFailed reports an aborted iteration.
     */
    private final AsyncIterator.IterationListener<Request> requestListener = new AsyncIterator.IterationListener<Request>() {
        @Override
        public void run(IteratorResolver iteratorResolver, Request request) {
            String fidoMessage = request.getValue();
            // The operation code is stored as a string in parameters, so a non-numeric value
            // throws NumberFormatException here.
            int operation = Integer.parseInt(parameters.getOperation());
            // The UAF result comes back later through processOperationResponse, which advances or
            // aborts the iteration.
            UafClient.processRegistrationRequest(activity, operation, fidoMessage);
        }

        @Override
        public void onCompleted() {
            // In pass mode no requests are iterated, so the assertions list is posted empty.
            final UmaRegistrationResponsePost responsePost = new UmaRegistrationResponsePost(parameters.getTenant(), parameters.getApp(), parameters.getUserId(), parameters.getDeviceId(), parameters.getDvcBioYn(),contextId, assertions, parameters.getServiceId(), parameters.getTargetAuthenticators());

            responsePost.setPushRegId("TestPushRegId");

            // Pass mode adds the app id, the signature hash, the auth token and the three values
            // taken from the pass intent.
            if (passActivated) {
                responsePost.setAppId(PassOperationManager.getRegisteredAppId());
                responsePost.setAppCertHash(PassOperationManager.getSignatureHash(activity));
                responsePost.setAuthToken(passMessage);

                responsePost.setCertificate(accountKey);
                responsePost.setDeviceCertificate(deviceRootKey);
                responsePost.setAssertion(bindAssertion);
            }

            // A local offline key the server does not report as registered is dropped; if offline
            // auth is enabled, a fresh key is generated below.
            if (OfflineKeyManager.isKeyExist(activity, parameters) && !offlineKeyRegistered) {
                OfflineKeyManager.removeKey(activity, parameters);
            }

            // Existing OTP info is cleared first so the OTP block below finds none and adds its
            // extension.
            if (parameters.isOfflineOtpEnabled() && offlineOtpEnabled) {
                if (OfflineLocalDataManager.getOtpInfo(activity, parameters) != null) {
                    OfflineLocalDataManager.removeOtpInfo(activity, parameters);
                }
            }

            // offlineKeyGenerated is set before the null check so the cleanup paths know an
            // attempt was made; a null key ends the operation without posting anything.
            if (offlineAuthEnabled) {
                byte[] key = OfflineKeyManager.generateKeyPair(activity, parameters);
                offlineKeyGenerated = true;
                if (key == null) {
                    listener.onFailure(UmaStatusCode.OFFLINE_AUTHENTICATION_KEY_GENERATION_ERROR.getCode(), "offline key generation error");
                    return;
                }


                // The map holds the flat fields and, under "offAuth", the same fields as JSON; it
                // becomes the response extension.
                Map<String, String> offAuthMap = new HashMap<>();
                offAuthMap.put("offlinePubKey", BaseEncoding.base64Url().encode(key));
                offAuthMap.put("keyAlg", "257");

                // Picks the key algorithm from the last initialized FIDO storage type, "256" for
                // SE and "257" otherwise, replacing the value put just above.
                offAuthMap.put("keyAlg", (SecureStorageManager.getLastInitedFIDOStorageType(activity) == SecureStorageManager.StorageType.SE)? "256" : "257");

                // regAssertion is the contextId bytes signed with the new offline key,
                // base64url-encoded.
                offAuthMap.put("regAssertion",
                        BaseEncoding.base64Url().encode(OfflineKeyManager.signMessage(activity, contextId.getBytes(), parameters)));

                UmaExtOffAuth umaExtOffAuth = new UmaExtOffAuth();
                umaExtOffAuth.setOfflinePubKey(offAuthMap.get("offlinePubKey"));
                umaExtOffAuth.setKeyAlg(offAuthMap.get("keyAlg"));
                umaExtOffAuth.setRegAssertion(offAuthMap.get("regAssertion"));

                offAuthMap.put("offAuth", umaExtOffAuth.toJson());
                responsePost.setExtension(offAuthMap);
            }

            // The OTP entry is merged into the offline-auth map when one exists, or into a new
            // map.
            if (parameters.isOfflineOtpEnabled() && offlineOtpEnabled ) {
                if (OfflineLocalDataManager.getOtpInfo(activity, parameters) == null) {
                    Map<String, String> otpMap = responsePost.getExtension();
                    if (otpMap == null) {
                        otpMap = new HashMap<>();
                    }

                    UmaExtOtp umaExtOtp = new UmaExtOtp();
                    // The OTP registration assertion is just the base64url form of the contextId
                    // bytes, with no signature.
                    umaExtOtp.setOtpRegAssertion(BaseEncoding.base64Url().encode(contextId.getBytes()));

                    otpMap.put("otp", umaExtOtp.toJson());
                    responsePost.setExtension(otpMap);
                }
            }

            // The serialized sba extension from parameters is always passed on under "sba"; its
            // fields are also flattened in, through toMap, only when an extension map already
            // exists.
            if (parameters.isSbaOp()) {
                // Get the extension of the registration response post message
                Map<String, String> responsePostExtension = responsePost.getExtension();

                // Get serialized sba extension
                String serializedSba = parameters.getExtension().get("sba");

                if (responsePostExtension == null) {
                    responsePostExtension = new HashMap<>();
                } else {
                    // Deserialize serializedSba
                    UmaExtSba umaExtSba = UmaExtensionMessage.fromJson(serializedSba, UmaExtSba.class);
                    Map<String, String> map = umaExtSba.toMap();
                    if (map != null) {
                        responsePostExtension.putAll(map);
                    }
                }
                responsePostExtension.put("sba", serializedSba);
                responsePost.setExtension(responsePostExtension);
            }
            // Sends the finished post to responseUrl; transport failures and server rejections
            // both remove a generated offline key.
            registrationApi.response(responseUrl, responsePost).enqueue(new UmaCallback<UmaRegistrationResponseResult>() {
                @Override
                public void onSuccess(UmaRegistrationResponseResult data) {
                    // A transport success can still carry a non-success UMA status, which is
                    // handled as a failure.
                    int umaStatusCode = data.getUmaStatusCode();
                    if (umaStatusCode == UmaStatusCode.SUCCESS.getCode()) {
                        // The save methods' return values are ignored, so a template parse failure
                        // does not fail the registration.
                        saveOfflineAuthInfo(data);

                        saveOtpInfo(data);

                        // Process deregister templates
                        if (null != data.getNextRequests()) {
                            // Each follow-up request is passed to UafClient as a deregistration
                            // request, without waiting for its result.
                            List<Request> reqList = data.getNextRequests();
                            for (Request request : reqList) {
                                UafClient.processDeregistrationRequest(activity, Integer.parseInt("40"),
                                        request.getValue());
                            }
                        }

                        // The success intent carries contextId and, when the server returned an
                        // SSO token map, its ID_TOKEN entry.
                        Intent successInfo = new Intent();
                        successInfo.putExtra("contextId", contextId);
                        Map<String, String> ssoToken = data.getSsoToken();
                        if(ssoToken != null){
                            successInfo.putExtra("ID_TOKEN", ssoToken.get("ID_TOKEN"));
                        }

                        listener.onSuccess(umaStatusCode, successInfo);
                    } else {
                        if (offlineKeyGenerated) {
                            OfflineKeyManager.removeKey(activity, parameters);
                        }
                        listener.onFailure(umaStatusCode, "server request failed.");
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    if (offlineKeyGenerated) {
                        OfflineKeyManager.removeKey(activity, parameters);
                    }
                    listener.onFailure(code, message);
                }
            });
        }

        @Override
        public void onFailed() {
            // An abort from processOperationResponse ends here with a fixed code of 0.
            listener.onFailure(0, "Unable to register.");
        }
    };

    /**
     * Sets up the RegistrationAPI service, an empty assertion list and the resolver that both the
     * pass and UAF paths use.
     */
    public UmaRegisterOperation(NetworkMessage networkMessage, Activity activity, UmaParameters parameters, UmaDevKit.UmaOperationListener listener, MessageConverter converter) {
        super(activity, listener, parameters, networkMessage, converter);

        if (parameters.getTargetAuthenticators().size() > 1) {
            listener.onFailure(UmaStatusCode.INVALID_PARAMETER_FIELD_SIZE.getCode(), "TargetAuthenticators size must be 1.");
        }

        registrationApi = createService(RegistrationAPI.class);
        assertions = new ArrayList<>();
        iteratorResolver = new IteratorResolver();
    }

    /**
     * Builds the request endpoint as tenant/app/uma/v2/reg/req under baseUrl, e.g. tenant "t" and
     * app "a" give "t/a/uma/v2/reg/req".
     */
    public UmaRegisterOperation(String baseUrl, Activity activity, UmaParameters parameters, UmaDevKit.UmaOperationListener listener, MessageConverter converter) {
        this(new NetworkMessage(baseUrl, parameters.getTenant() + "/" + parameters.getApp() + "/uma/v2/reg/req", null), activity, parameters, listener, converter);
    }

    /**
     * Stores the pass results, including the auth token as passMessage, then runs an empty
     * iteration so onCompleted posts the response.
     */
    private void applyIntentExtras(Intent intent) {
        passMessage = intent.getStringExtra("authToken");

        accountKey = intent.getStringExtra("accountKey");
        deviceRootKey = intent.getStringExtra("deviceRootKey");
        bindAssertion = intent.getStringExtra("bindAssertion");
        // No requests to iterate, so the response is posted right away
        HashSet<Request> requestSet = new HashSet<>();
        iteratorResolver.setIterator(requestSet.iterator());
        iteratorResolver.setListener(requestListener);
        iteratorResolver.next();
    }

    private void handleRequestReturn(UmaRegistrationRequestReturn data) {
        int resultCode = data.getUmaStatusCode();

        // A non-success status stops here, before any iteration starts and before contextId is
        // set.
        if (resultCode != UmaStatusCode.SUCCESS.getCode()) {
            listener.onFailure(resultCode, "Request receive error.");
            return;
        }
        List<Request> reqList;
        // contextId is stored before branching so both the pass and UAF paths can use it.
        this.contextId = data.getContextId();
        if (passActivated) {
            // Pass path: only the first target authenticator is used, and the server's requests
            // and extensions are ignored, so every offline flag stays false.
            passManager.requestOperation(parameters.getOperation(), parameters.getServiceId(), parameters.getUserId(), parameters.getTargetAuthenticators().get(0), new UmaDevKit.UmaOperationListener() {
                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onFailure(int umaStatusCode, String message) {
                    listener.onFailure(umaStatusCode, "authentication failed in samsungpass");
                }

                @Override
                public void onSuccess(int umaStatusCode, Intent intent) {
                    applyIntentExtras(intent);
                }
            });
        } else {
            reqList = data.getRequests();
            Map<String, String> reqExt = data.getExtension();
            if (reqExt != null) {
                String offAuthExt = reqExt.get("offAuth");
                String offlineAuthenticationEnabledString;
                String offlineAuthenticationKeyRegisteredString;
                // A nested offAuth JSON is preferred; without it, the flat extension keys are
                // read.
                if (offAuthExt != null) {
                    UmaExtOffAuth umaExtOffAuth = UmaExtensionMessage.fromJson(offAuthExt, UmaExtOffAuth.class);
                    offlineAuthenticationEnabledString = umaExtOffAuth.getOfflineAuthenticationEnabled();
                    offlineAuthenticationKeyRegisteredString = umaExtOffAuth.getOfflineAuthenticationKeyRegistered();
                } else {
                    offlineAuthenticationEnabledString = reqExt.get("offlineAuthenticationEnabled");
                    offlineAuthenticationKeyRegisteredString = reqExt.get("offlineAuthenticationKeyRegistered");
                }

                // Only the exact string "true" counts; an enabled value of "false" wipes all local
                // offline info, while a missing or other value leaves it and keeps
                // offlineAuthEnabled false.
                offlineKeyRegistered = "true".equals(offlineAuthenticationKeyRegisteredString);
                if("true".equals(offlineAuthenticationEnabledString)){
                    offlineAuthEnabled = true;
                }else if("false".equals(offlineAuthenticationEnabledString)){
                    OfflineLocalDataManager.removeOfflineAllInfo(activity, parameters);
                }

                String sOffOtpExt = reqExt.get("otp");
                if (sOffOtpExt != null) {
                    UmaExtOtp umaExtOtp = UmaExtensionMessage.fromJson(sOffOtpExt, UmaExtOtp.class);
                    offlineOtpEnabled = umaExtOtp.isOfflineOtpEnabled();
                }
            }

            // Starts the iteration; run is called for each server request and onCompleted after
            // the last one.
            iteratorResolver.setIterator(reqList.iterator());
            iteratorResolver.setListener(requestListener);
            iteratorResolver.next();
        }
    }

    /**
     * Reads the offline registration info from the nested offAuth JSON, or from flat keys when
     * "uafRegInfo" is present, then saves the seed and the templates. It returns false only on
     * malformed template JSON, after any seed has already been saved.
     */
    private boolean saveOfflineAuthInfo(UmaRegistrationResponseResult result) {
        UmaExtOffAuth regOffAuth = null;
        Map<String,String> resultExt = result.getExtension();
        if(resultExt != null) {
            if (resultExt.get("offAuth") != null) {
                regOffAuth = UmaExtensionMessage.fromJson(resultExt.get("offAuth").toString(), UmaExtOffAuth.class);
            }else if(resultExt.containsKey("uafRegInfo")) {
                regOffAuth = new UmaExtOffAuth();
                regOffAuth.setUafRegInfo(resultExt.get("uafRegInfo") != null ? resultExt.get("uafRegInfo").toString() : null);
                regOffAuth.setOfflineSeed(resultExt.get("offlineSeed") != null ? resultExt.get("offlineSeed").toString() : null);
                regOffAuth.setKeyAlg(resultExt.get("keyAlg") != null ? resultExt.get("keyAlg").toString() : null);
                regOffAuth.setOfflinePubKey(resultExt.get("offlinePubKey") != null ? resultExt.get("offlinePubKey").toString() : null);
                regOffAuth.setRegAssertion(resultExt.get("regAssertion") != null ? resultExt.get("regAssertion").toString() : null);
            }
        }

        if (regOffAuth != null && regOffAuth.getOfflineSeed() != null) {
            OfflineLocalDataManager.saveSeedData(activity, parameters, regOffAuth.getOfflineSeed());
        }

        if (regOffAuth != null && regOffAuth.getUafRegInfo() != null) {
            List<OfflineTemplateInfo> templateList = null;
            try {
                Gson gson = new Gson();
                // uafRegInfo is a JSON array of template records.
                OfflineTemplateInfo[] templateArray = gson.fromJson(regOffAuth.getUafRegInfo(), OfflineTemplateInfo[].class);
                templateList = Arrays.asList(templateArray);
            } catch (JsonSyntaxException jse) {
                return false;
            }

            for (OfflineTemplateInfo info : templateList) {
                String appId = info.getUafAppId();
                // A template without an app id falls back to the app signature hash, and the id is
                // then base64url-encoded to form the storage key.
                if (appId == null) {
                    appId = UAFAuthenticatorChecker.getHashOfSignature(activity);
                }
                appId = BaseEncoding.base64Url().encode(appId.getBytes());
                String hashInfo = null;
                String uvt = UAFAuthenticatorChecker.convertUserVerificationTypeToOfflineAuthenticatorType(info.getUafUsrVrfCd());

                // A fingerprint template needs hash info saved earlier: if found, the info moves
                // into the template record and is removed from its own store; if not, the template
                // is skipped.
                if (uvt.equals("offline-fingerprint")) {
                    hashInfo = OfflineLocalDataManager.getFingerPrintHashInfo(activity, appId, info.getUafKeyId());
                    if (hashInfo != null) {
                        OfflineLocalDataManager.removeFingerPrintHashInfo(activity, appId, info.getUafKeyId());
                    } else {
                        continue;
                    }
                }
                // Other verification types are saved with null hash info.
                OfflineLocalDataManager.saveTemplateInfo(activity, parameters, appId, info.getUafKeyId(), info.getUafUsrVrfCd(), info.getUafAaid(), hashInfo);
            }
        }
        return true;
    }

    /**
     * Stores the server's OTP extension only when the extension map exists and both OTP flags are
     * on, stamping it with the client time in milliseconds; it always returns true.
     */
    private boolean saveOtpInfo(UmaRegistrationResponseResult result) {
        Map<String, String> resultAssertion = result.getExtension();
        if (resultAssertion != null && offlineOtpEnabled) {
            if (parameters.isOfflineOtpEnabled()) {
                String otpDataStr = resultAssertion.get("otp");
                UmaExtOtp umaExtOtp = UmaExtensionMessage.fromJson(otpDataStr, UmaExtOtp.class);
                umaExtOtp.setOtpClientRegTime(DateTimeUtils.currentTimeMillis());
                OfflineLocalDataManager.saveOtpData(activity, parameters, umaExtOtp.toJson());
            }
        }
        return true;
    }

    /**
     * The parameters extension is forwarded in the request, and the same map later supplies the
     * "sba" entry.
     */
    private void fetchRegistrationRequest() {
        UmaRegistrationRequestGet requestGetMessage = new UmaRegistrationRequestGet(parameters.getTenant(), parameters.getApp(), parameters.getUserId(), parameters.getDeviceId(), parameters.getDvcBioYn(), parameters.getServiceId(), parameters.getTargetAuthenticators(), parameters.getAuthorizationCode());
        if (parameters.getExtension() != null) {
            requestGetMessage.setExtension(parameters.getExtension());
        }
        registrationApi.request(requestUrl, requestGetMessage).enqueue(new UmaCallback<UmaRegistrationRequestReturn>() {
            @Override
            public void onSuccess(UmaRegistrationRequestReturn data) {
                handleRequestReturn(data);
            }

            @Override
            public void onFailure(int code, String message) {
                listener.onFailure(code, message);
            }
        });
    }

    @Override
    public void processOperationRequest() {
        // A non-null system type other than "B2B" runs pass setup before fetching; for example
        // "B2C" goes through startPassOperation, while null or "B2B" fetches directly.
        if (parameters.getSystemTypeCode() != null && !parameters.getSystemTypeCode().equals("B2B")) {
            startPassOperation(new PassListener() {
                @Override
                public void doOperation() {
                    fetchRegistrationRequest();
                }
            });
        } else {
            fetchRegistrationRequest();
        }
    }

    @Override
    public void processOperationResponse(Intent data) {
        // A non-zero UAF error aborts the iteration and leads to onFailed; otherwise the returned
        // message becomes a UAF assertion and the next request is processed.
        if (UafClient.getErrorCode(data) != 0) {
            iteratorResolver.abort();
        } else {
            assertions.add(new Assertion(AssertionType.UAF, data.getStringExtra("message")));
            iteratorResolver.next();
        }
    }
}
