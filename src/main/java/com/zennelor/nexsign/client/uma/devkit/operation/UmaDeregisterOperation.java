/*
 * Deregisters the user's authenticator with the server through a request and, when authentication
 * is needed, a response post, then clears the matching local data. sendDeregistrationRequest sends
 * the request, and handleRequestReturn checks its status and uses isNoAuthentication to pick one
 * of two iteration listeners, which iteratorResolver drives. Without authentication, each nested
 * UAF message is deregistered locally and success is reported at once. With authentication, each
 * UAF result returns through processOperationResponse, which stores the assertion and advances the
 * iterator; the listener's completion step then posts the assertion and, on success, deregisters
 * locally and clears offline, OTP and SBA data. The contextId and assertion fields carry state
 * from the request step to the response post, so the request must finish first.
 */
package com.zennelor.nexsign.client.uma.devkit.operation;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.client.common_secure_lib.us.LocalDataManagerForNoKeyId;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.sdk.UafClient;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.api.DeregistrationAPI;
import com.zennelor.nexsign.client.uma.devkit.api.handler.UmaCallback;
import com.zennelor.nexsign.client.uma.devkit.messages.offline.dto.OfflineTemplateInfo;
import com.zennelor.nexsign.client.uma.devkit.offline.security.OfflineKeyManager;
import com.zennelor.nexsign.client.uma.devkit.offline.security.OfflineLocalDataManager;
import com.zennelor.nexsign.client.uma.devkit.serverbasedauth.security.SbaBioTemplateManager;
import com.zennelor.nexsign.client.uma.devkit.util.AsyncIterator;
import com.zennelor.nexsign.client.uma.devkit.util.IteratorResolver;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.devkit.util.UAFAuthenticatorChecker;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;
import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationResponsePost;
import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationResponseResult;
import com.zennelor.nexsign.spec.uma.message.UmaMessage;
import com.zennelor.nexsign.spec.uma.message.component.Assertion;
import com.zennelor.nexsign.spec.uma.message.component.Request;
import com.zennelor.nexsign.spec.uma.registry.AssertionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UmaDeregisterOperation extends UmaOperation {

    public static final String TAG = UmaDeregisterOperation.class.getSimpleName();

    public DeregistrationAPI deregistrationApi;
    public IteratorResolver iteratorResolver;
    /**
     * Collects every UAF assertion returned through processOperationResponse, in order.
     */
    public List<Assertion> assertions;
    /**
     * Holds only the most recent assertion, which is the one the response post sends; it stays
     * null if no UAF result has arrived.
     */
    public Assertion assertion;
    /**
     * Set from the request return and echoed both in the response post and in the "contextId"
     * extra of the success intent.
     */
    public String contextId;


    public UmaDeregisterOperation(final NetworkMessage nwModel,
                           Activity activity,
                           UmaParameters params,
                           final UmaDevKit.UmaOperationListener listener,
                           MessageConverter messageConverter) {
        super(activity, listener, params, nwModel, messageConverter);
        // Only a single target authenticator is supported, because the pass path reads element 0
        // of this list; a longer list reports INVALID_PARAMETER_FIELD_SIZE to the listener.
        if (params.getTargetAuthenticators().size() > 1) {
            listener.onFailure(UmaStatusCode.INVALID_PARAMETER_FIELD_SIZE.getCode(), "TargetAuthenticators size must be 1.");
        }
        this.deregistrationApi = createService(DeregistrationAPI.class);
        this.assertions = new ArrayList<>();
        this.iteratorResolver = new IteratorResolver();
    }

    public UmaDeregisterOperation(String baseUrl,
                                  Activity activity,
                                  UmaParameters params,
                                  final UmaDevKit.UmaOperationListener listener,
                                  MessageConverter messageConverter) {
        // Builds the request path from tenant and app, for example tenant "t1" and app "a1" give
        // "t1/a1/uma/v2/dereg/req".
        this(new NetworkMessage(
                        baseUrl,
                        params.getTenant() + "/" +
                                params.getApp() +
                                "/uma/v2/dereg/req",
                        null
                ),
                activity, params, listener, messageConverter
        );
    }

    @Override
    public void processOperationRequest() {

        // A non-null system type code other than "B2B" goes through startPassOperation, whose
        // PassListener sends the request; a null code or "B2B" sends it directly.
        if (parameters.getSystemTypeCode() != null && !parameters.getSystemTypeCode().equals("B2B")) {
            startPassOperation(new PassListener() {
                @Override
                public void doOperation() {
                    sendDeregistrationRequest();
                }
            });
        } else {
            sendDeregistrationRequest();
        }
    }

    public final void sendDeregistrationRequest() {
        UmaDeregistrationRequestGet deregistrationGetRequest = new UmaDeregistrationRequestGet(
                parameters.getTenant(),
                parameters.getApp(),
                parameters.getUserId(),
                parameters.getDeviceId(),
                "",
                parameters.getServiceId(),
                parameters.getTargetAuthenticators());

        // Copies the caller's extension map onto the request only when one was supplied.
        Map<String, String> extension = parameters.getExtension();
        if (extension != null) {
            deregistrationGetRequest.setExtension(extension);
        }

        // Offline logs are attached only outside pass mode; they go into a new map that is set as
        // the request's extension.
        if (!passActivated && OfflineLocalDataManager.isExistLogDataList(activity, parameters)) {
            Map<String, String> extensionMap = new HashMap<>();
            String logData = OfflineLocalDataManager.getLogDataListJson(activity, parameters);
            extensionMap.put("offlineLogs", logData);
            deregistrationGetRequest.setExtension(extensionMap);
        }

        // The request is sent asynchronously; a server reply goes to handleRequestReturn and
        // transport failures reach the listener unchanged.
        deregistrationApi.request(requestUrl, deregistrationGetRequest).enqueue(new UmaCallback<UmaDeregistrationRequestReturn>() {
            @Override
            public void onSuccess(final UmaDeregistrationRequestReturn deregistrationRequestReturn) {
                handleRequestReturn(deregistrationRequestReturn);
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                listener.onFailure(statusCode, errorMessage);
            }
        });
    }

    public final void handleRequestReturn(UmaDeregistrationRequestReturn deregistrationRequestReturn) {
        int statusCode = deregistrationRequestReturn.getUmaStatusCode();
        // The contextId is stored before the status check, so it is set even when the request
        // fails.
        contextId = deregistrationRequestReturn.getContextId();
        if (statusCode != UmaStatusCode.SUCCESS.getCode()) {
            listener.onFailure(statusCode, "Request receive error.");
            return;
        }

        // In pass mode without authentication, success is reported with a null intent and no local
        // cleanup or response post takes place.
        if (passActivated && deregistrationRequestReturn.isNoAuthentication()) {
            listener.onSuccess(UmaStatusCode.SUCCESS.getCode(), null);
        } else {
            // The listener is chosen up front: the no-authentication listener deregisters locally,
            // while the other runs UAF authentication and then posts the response.
            AsyncIterator.IterationListener<Request> responseListener = selectListener(deregistrationRequestReturn.isNoAuthentication());

            // This path never receives a server response, so offline data and the OTP seed are
            // cleared here from the request return's extension instead.
            if (deregistrationRequestReturn.isNoAuthentication()) {
                removeOfflineData(deregistrationRequestReturn);
                removeOtpInfo(deregistrationRequestReturn);
            }

            if (passActivated) {
                Log.d(TAG, "pass operation");

                // The pass manager authenticates with the first target authenticator; on success,
                // onAuthIntent resumes the iteration with its token.
                passManager.requestOperation(parameters.getOperation(), parameters.getServiceId(), parameters.getUserId(), parameters.getTargetAuthenticators().get(0), new UmaDevKit.UmaOperationListener() {
                    @Override
                    public void onSuccess(int statusCode, Intent intent) {
                        onAuthIntent(intent, responseListener);
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMessage) {
                        listener.onFailure(statusCode, "authentication failed in SamsungPass");
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }
                });

            } else {
                // Stored offline logs were sent with the request, so they are removed once the
                // server has accepted it.
                if (OfflineLocalDataManager.isExistLogDataList(activity, parameters)) {
                    OfflineLocalDataManager.removeLogDataList(activity, parameters);
                }

                // Each nested request becomes one iteration step, handled by the chosen listener's
                // run method.
                List<Request> nestedRequests = deregistrationRequestReturn.getNestedRequests();
                iteratorResolver.setIterator(nestedRequests.iterator());
                iteratorResolver.setListener(responseListener);
                iteratorResolver.next();
            }
        }
    }

    public final void onAuthIntent(Intent intent, AsyncIterator.IterationListener<Request> listener) {

        // The "authToken" extra is kept in passMessage and later sent as the auth token of the
        // response post.
        passMessage = intent.getStringExtra("authToken");

        // An empty iterator supplies no nested requests, so no UAF call is made and the listener
        // moves on to its completion step using the pass token.
        iteratorResolver.setIterator(new HashSet<Request>().iterator());
        iteratorResolver.setListener(listener);
        iteratorResolver.next();
    }

    public final AsyncIterator.IterationListener<Request> selectListener(boolean noAuthentication) {
        return noAuthentication ? createDeregisterListener() : createResponseListener();
    }

    public final AsyncIterator.IterationListener<Request> createResponseListener() {
        return new AsyncIterator.IterationListener<Request>() {
            @Override
            public void run(IteratorResolver iterator, Request request) {
                // Each nested request carries a UAF authentication message; its result arrives
                // later through processOperationResponse, not through this method.
                String uafMessage = request.getValue();
                try {
                    // When the no-key-id mode is active, the user id is passed as well; argument
                    // errors or state errors from the UAF client abort the iteration.
                    if (LocalDataManagerForNoKeyId.isOperateForNoKeyId(activity)) {
                        UafClient.processAuthenticationRequest(activity, Integer.parseInt("20"), uafMessage, parameters.getUserId());
                    } else {
                        UafClient.processAuthenticationRequest(activity, Integer.parseInt("20"), uafMessage);
                    }
                } catch (IllegalArgumentException | IllegalStateException ex) {
                    iterator.abort();
                }
            }

            @Override
            public void onCompleted() {

                // The post combines the caller's identifiers with the contextId from the request
                // step and the latest assertion, which remains null on the pass path.
                UmaDeregistrationResponsePost post = new UmaDeregistrationResponsePost(
                        parameters.getTenant(),
                        parameters.getApp(),
                        parameters.getUserId(),
                        parameters.getDeviceId(),
                        "",
                        parameters.getServiceId(),
                        contextId,
                        assertion
                );
                // In pass mode, the token and app identity fields are added in place of a UAF
                // assertion.
                if (passActivated) {
                    post.setAuthToken(passMessage);
                    post.setAppId(PassOperationManager.getRegisteredAppId());
                    post.setAppCertHash(PassOperationManager.getSignatureHash(activity));
                }

                // SBA operations forward the caller's extension unchanged.
                if (parameters.isSbaOp()) {
                    post.setExtension(parameters.getExtension());
                }

                deregistrationApi.response(responseUrl, post).enqueue(new UmaCallback<UmaDeregistrationResponseResult>() {
                    @Override
                    public void onSuccess(final UmaDeregistrationResponseResult deregistrationResponseResult) {
                        int umaStatusCode = deregistrationResponseResult.getUmaStatusCode();
                        if (umaStatusCode == UmaStatusCode.SUCCESS.getCode()) {
                            if (!passActivated) {
                                // On a successful result outside pass mode, the first nested
                                // request holds a UAF deregistration message, which is processed
                                // locally before cleanup.
                                String authMessage = deregistrationResponseResult.getNestedRequests().get(0).getValue();
                                UafClient.processDeregistrationRequest(activity, Integer.parseInt("40"), authMessage);

                                // Offline data and the OTP seed are cleared according to the
                                // response result's extension.
                                removeOfflineData(deregistrationResponseResult);
                                removeOtpInfo(deregistrationResponseResult);

                                if (parameters.isSbaOp()) {
                                    // SBA templates are stored under "SBA" + tenant + app +
                                    // clientId, for example "t1", "a1" and "c1" give "SBAt1a1c1".
                                    SbaBioTemplateManager.removeAllTemplates(activity, "SBA" + parameters.getTenant() + parameters.getApp() + parameters.getClientId());
                                }
                            }

                            // The success intent carries only the contextId.
                            Intent intent = new Intent();
                            intent.putExtra("contextId", contextId);
                            listener.onSuccess(umaStatusCode, intent);
                        } else {
                            listener.onFailure(umaStatusCode, "server request failed.");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMessage) {
                        listener.onFailure(statusCode, errorMessage);
                    }
                });
            }

            @Override
            public void onFailed() {
                // A failed iteration, such as one aborted by a UAF error, is reported with status
                // 0 and no response is posted.
                listener.onFailure(0, "Unable to register.");
            }
        };
    }

    public final AsyncIterator.IterationListener<Request> createDeregisterListener() {
        return new AsyncIterator.IterationListener<Request>() {
            @Override
            public void run(IteratorResolver iterator, Request request) {
                String uafMessage = request.getValue();
                try {
                    // Without authentication, each nested message is a UAF deregistration that
                    // runs directly on the device.
                    UafClient.processDeregistrationRequest(activity, Integer.parseInt("40"), uafMessage);
                } catch (IllegalArgumentException | IllegalStateException ex) {
                    iterator.abort();
                }
            }

            @Override
            public void onCompleted() {

                // After all local deregistrations, the SBA templates are removed under the same
                // key as in the authenticated path.
                if (parameters.isSbaOp()) {
                    SbaBioTemplateManager.removeAllTemplates(activity, "SBA" + parameters.getTenant() + parameters.getApp() + parameters.getClientId());
                }
                Intent intent = new Intent();
                intent.putExtra("contextId", contextId);
                listener.onSuccess(UmaStatusCode.SUCCESS.getCode(), intent);
            }

            @Override
            public void onFailed() {
                listener.onFailure(0, "Unable to deregister.");
            }
        };
    }

    @Override
    public void processOperationResponse(Intent intent) {
        // A non-zero UAF error code aborts the iteration, so the completion step never posts a
        // response.
        int errorCode = UafClient.getErrorCode(intent);
        if (errorCode != 0) {
            /* If fail, Abort. */
            iteratorResolver.abort();
            return;
        }
        // The "message" extra of the UAF result becomes the assertion; it is appended to the list
        // and also replaces the latest assertion.
        assertions.add(new Assertion(AssertionType.UAF, intent.getStringExtra("message")));
        assertion = new Assertion(AssertionType.UAF, intent.getStringExtra("message"));
        iteratorResolver.next();
    }

    /**
     * Returns false only when the "uafRegInfo" entry is not valid JSON, and returns true with
     * nothing removed when the extension is null. The "deleteOfflineKey" check runs first, so the
     * seed and key are removed even if the template JSON later fails to parse.
     */
    public final boolean removeOfflineData(UmaMessage message) {
        Map<String, String> extension = message.getExtension();
        if (extension != null) {
            String key = "deleteOfflineKey";
            if (extension.containsKey(key)) {
                OfflineLocalDataManager.removeSeedData(activity, parameters);
                OfflineKeyManager.removeKey(activity, parameters);
            }
        }

        if (extension != null) {
            String key = "uafRegInfo";
            if (extension.containsKey(key)) {
                List<OfflineTemplateInfo> offlineTemplateInfoList;

                try {
                    String offlineTemplateInfoListJson = extension.get(key);
                    Gson gson = new Gson();
                    OfflineTemplateInfo[] offlineTemplateInfoArray = gson.fromJson(offlineTemplateInfoListJson, OfflineTemplateInfo[].class);
                    offlineTemplateInfoList = Arrays.asList(offlineTemplateInfoArray);
                } catch (JsonSyntaxException jsonSyntaxException) {
                    return false;
                }

                // Each template entry's user verification code is converted to an offline
                // authenticator name, and that authenticator's stored template info is removed.
                for (OfflineTemplateInfo offlineTemplateInfo : offlineTemplateInfoList) {
                    String uafAuthentiatorName = UAFAuthenticatorChecker.convertUserVerificationTypeToOfflineAuthenticatorType(offlineTemplateInfo.getUafUsrVrfCd());
                    OfflineLocalDataManager.removeTemplateInfo(activity, uafAuthentiatorName, parameters);
                }
            }
        }

        return true;
    }

    /**
     * The OTP seed is removed only when the "otp" entry parses as JSON with "deleteOtpSeed" set to
     * true. Malformed JSON or a missing field throws JSONException, which leaves deleteOtpSeed
     * false.
     */
    public final void removeOtpInfo(UmaMessage message) {
        Map<String, String> extension = message.getExtension();
        if (extension != null) {
            String key = "otp";
            boolean deleteOtpSeed = false;
            if (extension.containsKey(key)) {
                try {
                    String otpExtension = extension.get(key);
                    JSONObject jsonObject = new JSONObject(otpExtension);
                    deleteOtpSeed = (boolean) jsonObject.get("deleteOtpSeed");
                } catch (JSONException e) {
                    // do nothing
                }

                if (deleteOtpSeed) {
                    OfflineLocalDataManager.removeOtpInfo(activity, parameters);
                }
            }
        }
    }
}
