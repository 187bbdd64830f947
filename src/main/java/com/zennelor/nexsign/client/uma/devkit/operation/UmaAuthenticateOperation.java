/*
 * Runs a UMA authentication or confirmation exchange. It fetches a request from the server, runs
 * each nested authenticator request on the device, collects the UAF assertions and posts them
 * back. sendAuthenticationRequest fills contextId, authorizationCode and systemGroup, then hands
 * the nested requests to the resolver, which calls requestListener.run for each one. Device
 * results come back through processOperationResponse, which records an assertion and advances the
 * resolver, or sends server-based biometric results to handleSbaResult. When iteration ends,
 * onCompleted builds the response post from those shared fields and reports to the listener. A
 * pass path instead iterates over nothing and sends a token.
 */
package com.zennelor.nexsign.client.uma.devkit.operation;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.zennelor.nexsign.client.common_secure_lib.us.LocalDataManagerForNoKeyId;
import com.zennelor.nexsign.client.uaf.client.sdk.UafClient;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.api.AuthenticationAPI;
import com.zennelor.nexsign.client.uma.devkit.api.ConfirmationAPI;
import com.zennelor.nexsign.client.uma.devkit.api.handler.UmaCallback;
import com.zennelor.nexsign.client.uma.devkit.error.ErrorMessage;
import com.zennelor.nexsign.client.uma.devkit.offline.security.OfflineLocalDataManager;
import com.zennelor.nexsign.client.uma.devkit.serverbasedauth.SbaMessageConverter;
import com.zennelor.nexsign.client.uma.devkit.serverbasedauth.operation.SbaBioOperation;
import com.zennelor.nexsign.client.uma.devkit.serverbasedauth.operation.SbaUmaExtension;
import com.zennelor.nexsign.client.uma.devkit.serverbasedauth.security.SbaBioTemplateManager;
import com.zennelor.nexsign.client.uma.devkit.util.AsyncIterator;
import com.zennelor.nexsign.client.uma.devkit.util.CertificationUtil;
import com.zennelor.nexsign.client.uma.devkit.util.IteratorResolver;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationResponsePost;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationResponseResult;
import com.zennelor.nexsign.spec.uma.message.component.Assertion;
import com.zennelor.nexsign.spec.uma.message.component.Request;
import com.zennelor.nexsign.spec.uma.message.extension.UmaExtSba;
import com.zennelor.nexsign.spec.uma.message.extension.UmaExtensionMessage;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.AssertionType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Its public fields are written by the request-phase callback and read later by requestListener,
 * so they must be set before the iteration completes.
 */
public class UmaAuthenticateOperation extends UmaOperation {
    public static final String TAG = "UmaAuthenticateOperation";

    /**
     * Taken from the request return and echoed both in the response post and in the success intent
     * under the key contextId.
     */
    public String contextId;
    /**
     * Set to AUTHENTICATION for operation code "20" and CONFIRMATION for anything else; it picks
     * which API and which request and response pair is used.
     */
    public Actions actions;
    public AuthenticationAPI authenticationApi;
    public ConfirmationAPI confirmationApi;
    /**
     * Set by requestListener when a UAF request is dispatched; processOperationResponse records an
     * assertion only when this is UAF.
     */
    public AssertionType assertionType;
    /**
     * Replaced with a fresh list on each successful request phase, so a repeated request does not
     * carry entries from an earlier round.
     */
    public List<Assertion> assertions;
    /**
     * Copied into the response post even when the server returned none.
     */
    public String authorizationCode = null;
    /**
     * Forms the first part of the key alias that is removed when the server reports deregistration
     * after wrong biometric tries.
     */
    public String systemGroup;
    /**
     * Shared by the request callback, beginIteration, handleSbaResult and
     * processOperationResponse; its iterator and requestListener are set before next() is first
     * called.
     */
    public IteratorResolver resolver;

    /**
     * Set by the first SBA result so that the next intent reaching processOperationResponse is
     * handled as an authenticator result, not as another SBA result.
     */
    public boolean sbaResultReceived;

    public UmaAuthenticateOperation(String endpoint,
                             Activity activity,
                             UmaParameters parameters,
                             UmaDevKit.UmaOperationListener listener,
                             MessageConverter converter) {
        // The path is tenant/app plus the auth or confirm suffix; for example tenant "t", app "a"
        // and operation "20" give "t/a/uma/v2/auth/req", and any other operation gives
        // "t/a/uma/v2/confirm/req".
        this(new NetworkMessage(endpoint, parameters.getTenant() + "/" + parameters.getApp()
                        + (parameters.getOperation().equals("20") ? "/uma/v2/auth/req" : "/uma/v2/confirm/req"),
                null),
                activity,
                parameters,
                listener,
                converter);
    }

    public UmaAuthenticateOperation(NetworkMessage networkMessage,
                                     Activity activity,
                                     UmaParameters parameters,
                                     UmaDevKit.UmaOperationListener listener,
                                     MessageConverter converter) {
        super(activity, listener, parameters, networkMessage, converter);
        // At most one target authenticator is accepted, because later steps read only element 0.
        // The failure is reported through the listener and construction then continues.
        if (1 < parameters.getTargetAuthenticators().size()) {
            listener.onFailure(UmaStatusCode.INVALID_PARAMETER_FIELD_SIZE.getCode(),
                    "TargetAuthenticators size must be 1.");
        }
        this.actions = parameters.getOperation().equals("20") ? Actions.AUTHENTICATION : Actions.CONFIRMATION;
        // Both services are created whatever the action; actions decides which one is called.
        this.authenticationApi = super.createService(AuthenticationAPI.class);
        this.confirmationApi = super.createService(ConfirmationAPI.class);
        this.assertions = new ArrayList<>();
        this.resolver = new IteratorResolver();
    }

    /**
     * Maps the SBA status carried in the intent to continue, cancel or failure. A missing extra
     * reads as Integer.MIN_VALUE and falls to the generic failure.
     */
    public final void handleSbaResult(Intent intent) {
        sbaResultReceived = true;

        int resultCode = intent.getIntExtra("SBA_STATUS_CODE", Integer.MIN_VALUE);
        switch (resultCode) {
            // Status 1 means the biometric step succeeded, so iteration resumes with the next
            // nested request.
            case 1:
                resolver.next();
                break;

            // Statuses 2 to 4 are reported as a cancel, not as a failure.
            case 2:
            case 3:
            case 4:
                listener.onCancel();
                break;

            // Listed codes map to a numeric biometrics error. Unlisted codes and 44 leave
            // errorCode at 0 and send a plain message. For example, 5 yields a JSON ErrorMessage
            // carrying "66320", 44 yields "Invalid hash", and Integer.MIN_VALUE yields the
            // unknown-error text.
            default:
                String message = "SBA operation unknown error";
                int errorCode = 0;
                switch (resultCode) {
                    case 0:
                        errorCode = 65538;
                        break;
                    case 5:
                        errorCode = 66320;
                        break;
                    case 6:
                        errorCode = 66321;
                        break;
                    case 7:
                        errorCode = 65554;
                        break;
                    case 31:
                        errorCode = 65664;
                        break;
                    case 32:
                        errorCode = 66309;
                        break;
                    case 33:
                        errorCode = 66313;
                        break;
                    case 34:
                        errorCode = 65844;
                        break;
                    case 35:
                        errorCode = 66310;
                        break;
                    case 36:
                        errorCode = 66311;
                        break;
                    case 37:
                        errorCode = 66312;
                        break;
                    case 38:
                    case 39:
                        errorCode = 66325;
                        break;
                    case 40:
                        errorCode = 66322;
                        break;
                    case 41:
                        errorCode = 66323;
                        break;
                    case 42:
                        errorCode = 66326;
                        break;
                    case 43:
                        errorCode = 66327;
                        break;
                    case 44:
                        message = "Invalid hash";
                        break;
                    default:
                        break;
                }
                // A nonzero code is wrapped with Gson into the ErrorMessage JSON; zero means the
                // plain message is sent as is.
                String errorDescription = errorCode != 0
                        ? new Gson().toJson(new ErrorMessage("biometrics error", Integer.toString(errorCode))) : message;
                // Every failure from this branch carries the same SD_AUTHENTICATION_FAIL status;
                // only the description tells them apart.
                listener.onFailure(UmaStatusCode.SD_AUTHENTICATION_FAIL.getCode(), errorDescription);
        }
    }

    @Override
    public void processOperationResponse(Intent intent) {

        UmaExtSba sbaExtension = null;
        // This reads the parameters' extension, which sendAuthenticationRequest may already have
        // rebuilt for SBA operations. The "sba" key holds JSON, while the legacy form parses the
        // whole map's string form.
        Map<String, String> extension = parameters.getExtension();
        if (extension != null) {
            if (extension.get("sba") != null) {
                sbaExtension = UmaExtensionMessage.fromJson(extension.get("sba"), UmaExtSba.class);
            } else if (extension.get("SBA_USR_OP_TYPE") != null) {
                // for old spec, backward compatibility
                sbaExtension = UmaExtensionMessage.fromJson(extension.toString(), UmaExtSba.class);
            }
        }

        if (sbaExtension != null) {
            String userOpType = sbaExtension.getUsrOpType();
            // Only the first result of an SBA operation whose user op type is AUTH or DEREG goes
            // to handleSbaResult; after that the flag lets later intents fall through to UAF
            // handling.
            if ((!sbaResultReceived && parameters.isSbaOp()) &&
                    ("SBA_OP_USER_AUTH".equals(userOpType) || "SBA_OP_USER_DEREG".equals(userOpType))) {
                handleSbaResult(intent);
                return;
            }
        }

        // A nonzero UAF error aborts the iteration; otherwise the result's message extra becomes a
        // UAF assertion and the resolver moves on.
        int errorCode = UafClient.getErrorCode(intent);
        if (errorCode != 0) {
            resolver.abort();
        } else {
            if (assertionType.equals(AssertionType.UAF)) {
                assertions.add(new Assertion(AssertionType.UAF, intent.getStringExtra("message")));
            }
            resolver.next();
        }
    }

    @Override
    public void processOperationRequest() {
        // A missing or "B2B" system type sends the request at once. Other types first go through
        // startPassOperation, and sendAuthenticationRequest then runs from its doOperation
        // callback.
        if (parameters.getSystemTypeCode() == null || parameters.getSystemTypeCode().equals("B2B")) {
            sendAuthenticationRequest();
        } else {
            startPassOperation(new PassListener() {
                @Override
                public void doOperation() {
                    sendAuthenticationRequest();
                }
            });
        }
    }

    /**
     * Builds the request from the parameters, sends it asynchronously and, on success, starts the
     * pass, SBA or plain UAF iteration.
     */
    public final void sendAuthenticationRequest() {
        UmaAuthenticationRequestGet requestGet = new UmaAuthenticationRequestGet(
                parameters.getTenant(),
                parameters.getApp(),
                actions,
                parameters.getUserId(),
                parameters.getDeviceId(),
                "",
                parameters.getServiceId(),
                parameters.getTargetAuthenticators(),
                parameters.getTxData(),
                parameters.getTcType());

        // The caller's extension is attached first; the offline-log step below calls setExtension
        // again with its own map.
        if (parameters.getExtension() != null) {
            requestGet.setExtension(parameters.getExtension());
        }

        // Stored offline logs go as JSON under offlineLogs when the pass path is not active. They
        // are deleted only after the server accepts the request.
        if (!passActivated) {
            if (OfflineLocalDataManager.isExistLogDataList(activity, parameters)) {
                Map<String, String> clientExt = new HashMap<>();
                String offlineLogsJson = OfflineLocalDataManager.getLogDataListJson(activity, parameters);
                clientExt.put("offlineLogs", offlineLogsJson);
                requestGet.setExtension(clientExt);
            }
        }
        // For SBA operations the parameters' extension is rebuilt. Later reads in
        // processOperationResponse and in the success handler of onCompleted see this rebuilt
        // value.
        if (parameters.isSbaOp()) {
            parameters.setExtension(SbaUmaExtension.addRequestExtensionForSBA(activity, parameters, listener));
        }

        Call<UmaAuthenticationRequestReturn> call = null;
        // Confirmation differs from authentication only in the API used and the added otpId.
        if (actions.equals(Actions.AUTHENTICATION)) {
            call = authenticationApi.request(requestUrl, requestGet);
        } else {
            requestGet.setOtpId(parameters.getOtpId());
            call = confirmationApi.request(requestUrl, requestGet);
        }

        call.enqueue(new UmaCallback<UmaAuthenticationRequestReturn>() {
            @Override
            public void onSuccess(UmaAuthenticationRequestReturn response) {
                int umaStatusCode = response.getUmaStatusCode();
                // Any non-success status from the server ends the operation here, with a fixed
                // description.
                if (umaStatusCode != UmaStatusCode.SUCCESS.getCode()) {
                    listener.onFailure(umaStatusCode, "authentication failed");
                } else {
                    // The server's context, authorization code and system group are stored for
                    // onCompleted and for key removal.
                    assertions = new ArrayList<>();
                    contextId = response.getContextId();
                    authorizationCode = response.getAuthorizationCode();
                    systemGroup = response.getSystemGroup();

                    // Pass path: the first target authenticator is sent to the pass manager. A
                    // not-matched-biometrics failure still continues through beginIteration with
                    // no token, so onCompleted sends that status code instead of a token.
                    if (passActivated) {
                        passManager.requestOperation(parameters.getOperation(), parameters.getServiceId(), parameters.getUserId(), parameters.getTargetAuthenticators().get(0), new UmaDevKit.UmaOperationListener() {
                            @Override
                            public void onSuccess(int i, Intent intent) {
                                handlePassResult(intent);
                            }

                            @Override
                            public void onFailure(int statusCode, String description) {
                                if (statusCode == UmaStatusCode.PASS_CLIENT_NOT_MATCHED_USER_BIOMETRICS.getCode()) {
                                    beginIteration();
                                } else {
                                    listener.onFailure(statusCode, "authentication failed in samsungpass");
                                }
                            }

                            @Override
                            public void onCancel() {
                                listener.onCancel();
                            }
                        });
                    } else {

                        /**
                         * Synchronize offline log
                         */
                        if (OfflineLocalDataManager.isExistLogDataList(activity, parameters)) {
                            // Logs are removed only now, after the server accepted the request
                            // that carried them.
                            OfflineLocalDataManager.removeLogDataList(activity, parameters);
                        }

                        List<Request> iterator = response.getNestedRequests();
                        // Each nested request is later handed to requestListener.run one at a
                        // time.
                        resolver.setIterator(iterator.iterator());
                        resolver.setListener(requestListener);

                        // The server's response extension is checked in the same two forms as the
                        // caller's extension.
                        Map<String, String> extension = response.getExtension();
                        if (extension != null) {
                            UmaExtSba sbaExtension = null;
                            if (extension.get("sba") != null) {
                                sbaExtension = UmaExtensionMessage.fromJson(extension.get("sba"), UmaExtSba.class);
                            } else if (extension.get("SBA_USR_OP_TYPE") != null) {
                                sbaExtension = UmaExtensionMessage.fromJson(extension.toString(), UmaExtSba.class);
                            }

                            if (parameters.isSbaOp() && sbaExtension != null) {
                                String userOpType = sbaExtension.getUsrOpType();
                                if ("SBA_OP_USER_AUTH".equals(userOpType) || "SBA_OP_USER_DEREG".equals(userOpType)) {
                                    // The template must be saved before biometrics start; a save
                                    // failure ends the operation without starting them.
                                    if (!SbaBioTemplateManager.saveTemplate(activity, parameters, sbaExtension)) {
                                        listener.onFailure(UmaStatusCode.SD_CACHE_SAVE_FAIL.getCode(), "SBA template or cache save failed");
                                        return;
                                    }
                                    // The resolver is not advanced here. The biometric result
                                    // comes back through processOperationResponse to
                                    // handleSbaResult, which calls next on status 1.
                                    SbaBioOperation.requestBiometricsOperation(activity,
                                            SbaMessageConverter.convertToSharedUmaParametersForRequestBiometricsOperations(parameters),
                                            userOpType, sbaExtension.getBioType());
                                    return;
                                }
                            }
                        }
                        // Plain path: starts the walk over the nested requests.
                        resolver.next();
                    }
                }
            }

            @Override
            public void onFailure(int umaStatusCode, String description) {
                listener.onFailure(umaStatusCode, description);
            }
        });
    }

    /**
     * The authToken extra is kept in passMessage for onCompleted; a missing token fails with
     * TOKEN_INVALID_STATUS.
     */
    public final void handlePassResult(Intent intent) {
        passMessage = intent.getStringExtra("authToken");
        if (passMessage != null) {
            beginIteration();
        } else {
            listener.onFailure(UmaStatusCode.TOKEN_INVALID_STATUS.getCode(), "not exist SamsungPass token");
        }
    }

    public final void beginIteration() {
        // An empty iterator gives requestListener.run nothing to dispatch, so the post carries the
        // pass token or pass status with an empty assertions list.
        HashSet iterator = new HashSet();
        resolver.setIterator(iterator.iterator());
        resolver.setListener(requestListener);
        resolver.next();
    }

    /**
     * run dispatches each nested request to the device, onFailed reports an internal error, and
     * onCompleted posts the collected result.
     */
    public final AsyncIterator.IterationListener<Request> requestListener = new AsyncIterator.IterationListener<Request>() {
        @Override
        public void run(IteratorResolver iterator, Request request) {
            String to = request.getValue();
            String type = request.getType();
            // Only type "UAF" is dispatched; other types fall through without any call.
            switch (type) {
                case "UAF":
                    assertionType = AssertionType.UAF;
                    // In no-key-id mode the user id is passed as an extra argument. Operation code
                    // 20 is used for authentication and 21 for confirmation.
                    if (LocalDataManagerForNoKeyId.isOperateForNoKeyId(activity)) {
                        if (actions.equals(Actions.AUTHENTICATION)) {
                            UafClient.processAuthenticationRequest(activity, Integer.parseInt("20"), to, parameters.getUserId());
                        } else {
                            UafClient.processAuthenticationRequest(activity, Integer.parseInt("21"), to, parameters.getUserId());
                        }
                    } else {
                        if (actions.equals(Actions.AUTHENTICATION)) {
                            UafClient.processAuthenticationRequest(activity, Integer.parseInt("20"), to);
                        } else {
                            UafClient.processAuthenticationRequest(activity, Integer.parseInt("21"), to);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onFailed() {
            // Reported with UMA_CLIENT_INTERNAL_ERROR and a fixed description.
            listener.onFailure(UmaStatusCode.UMA_CLIENT_INTERNAL_ERROR.getCode(),
                    "Unable to authenticate.");
        }

        @Override
        public void onCompleted() {
            // The post reuses contextId, assertions and authorizationCode stored during the
            // request phase.
            UmaAuthenticationResponsePost authenticationResponsePost = new UmaAuthenticationResponsePost(
                    actions,
                    parameters.getTenant(),
                    parameters.getApp(),
                    parameters.getUserId(),
                    parameters.getDeviceId(),
                    "",
                    contextId,
                    assertions,
                    parameters.getServiceId());

            authenticationResponsePost.setAuthorizationCode(authorizationCode);
            // With a pass token, the post carries the token, app id and certificate hash; without
            // one it carries the not-matched status code.
            if (passActivated) {
                if (passMessage != null) {
                    authenticationResponsePost.setAuthToken(passMessage);
                    authenticationResponsePost.setAppId(PassOperationManager.getRegisteredAppId());
                    authenticationResponsePost.setAppCertHash(PassOperationManager.getSignatureHash(activity));
                } else {
                    authenticationResponsePost.setPassStatusCode(UmaStatusCode.PASS_CLIENT_NOT_MATCHED_USER_BIOMETRICS.getCode());
                }
            }

            Call<UmaAuthenticationResponseResult> call;
            if (actions.equals(Actions.AUTHENTICATION)) {
                call = authenticationApi.response(responseUrl, authenticationResponsePost);
            } else {
                // Confirmation adds otpId and, for SBA operations, a response extension.
                authenticationResponsePost.setOtpId(parameters.getOtpId());
                if (parameters.isSbaOp()) {
                    authenticationResponsePost.setExtension(SbaUmaExtension.addResponseExtensionForSBA(activity, parameters, listener));
                }
                call = confirmationApi.response(responseUrl, authenticationResponsePost);
            }

            call.enqueue(new UmaCallback<UmaAuthenticationResponseResult>() {
                @Override
                public void onSuccess(UmaAuthenticationResponseResult response) {
                    int umaStatusCode = response.getUmaStatusCode();
                    // On success the intent can carry ID_TOKEN and OTP_NUMBER, and always carries
                    // contextId.
                    if (umaStatusCode == UmaStatusCode.SUCCESS.getCode()) {
                        Intent sendIntent = new Intent();
                        Map<String, String> ssoToken = response.getSsoToken();
                        if (ssoToken != null) {
                            String idToken = ssoToken.get("ID_TOKEN");
                            sendIntent.putExtra("ID_TOKEN", idToken);
                        }

                        String otp = response.getOtp();
                        if (otp != null) {
                            sendIntent.putExtra("OTP_NUMBER", otp);
                        }

                        // After an SBA REG or DEREG succeeds, the stored template is removed, and
                        // a NullPointerException during removal is swallowed.
                        if (parameters.isSbaOp()) {
                            UmaExtSba sbaExtension = UmaExtensionMessage.fromJson(parameters.getExtension().get("sba"), UmaExtSba.class);
                            String userOpType = sbaExtension.getUsrOpType();
                            if ("SBA_OP_USER_REG".equals(userOpType) || "SBA_OP_USER_DEREG".equals(userOpType)) {
                                String bioType = sbaExtension.getBioType();
                                String serviceId = sbaExtension.getUsrId();
                                // For example tenant "t", app "a" and client id "c" give appKey
                                // "SBAtac"; user id "u" and bio type "f" give usrKey "SBAuf".
                                String appKey = "SBA" + parameters.getTenant() + parameters.getApp() + parameters.getClientId();
                                String usrKey = "SBA" + serviceId + bioType;
                                try {
                                    SbaBioTemplateManager.removeTemplate(activity, appKey, usrKey);
                                } catch (NullPointerException e) {
                                    // failure to remove the template is not reported
                                }
                            }
                        }
                        sendIntent.putExtra("contextId", contextId);
                        // send Intent is result in message return
                        listener.onSuccess(umaStatusCode, sendIntent);
                    } else {
                        // UAF dereg (event code =40)
                        if (UmaStatusCode.UMA_DEREGISTERED_SINCE_WRONG_BIO_AUTHENTICATION_TRIES.getCode() == umaStatusCode) {
                            // On deregistration after wrong biometric tries, the first next
                            // request's value goes to UAF deregistration with code 40 unless the
                            // pass path is active. The local key is removed in both cases.
                            if (!passActivated) {
                                String message = response.getNextRequests().get(0).getValue();
                                UafClient.processDeregistrationRequest(activity, Integer.parseInt("40"), message);
                            }
                            // The alias joins four parts with "|"; for example group "g", device
                            // "d", user "u" and authenticator "x" give "g|d|u|x", removed as UTF-8
                            // bytes.
                            String keyAlias = systemGroup + "|" + parameters.getDeviceId() + "|"
                                    + parameters.getUserId() + "|" + parameters.getTargetAuthenticators().get(0);
                            try {
                                CertificationUtil.removeKey(activity, keyAlias.getBytes("UTF-8"));
                            } catch (IOException e) {
                                // failure to remove the key is not reported
                            }
                        } else if (UmaStatusCode.UMA_UNACCEPTABLE_CLIENT_CAPABILITIES.getCode() != umaStatusCode) {
                            // Only the deregistration and unacceptable-client-capabilities
                            // statuses go on to the errorCount report; every other status stops
                            // here.
                            listener.onFailure(umaStatusCode, "server request failed");
                            return;
                        }

                        Map<String, String> extension = response.getExtension();
                        // The server's errorCount is sent as the description when an extension
                        // exists, otherwise the generic message.
                        listener.onFailure(umaStatusCode, extension != null ? extension.get("errorCount") : "server request failed");
                    }
                }

                @Override
                public void onFailure(int umaStatusCode, String description) {
                    // Transport or callback failures are forwarded unchanged to the operation
                    // listener.
                    listener.onFailure(umaStatusCode, description);
                }
            });
        }
    };
}
