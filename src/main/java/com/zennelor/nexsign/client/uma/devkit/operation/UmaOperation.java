/*
 * Base class shared by UMA operations. It holds the activity, listener, parameters, network
 * message, and the derived base, request and response URLs and headers. Subclasses implement
 * processOperationRequest and processOperationResponse. createService builds a Retrofit service
 * whose OkHttp interceptor adds headers and encrypts and decrypts bodies for paths ending in
 * "res". It then passes each response through the optional MessageConverter. startPassOperation
 * may activate the pass client first, and passActivated then affects the request headers and
 * cancel.
 */
package com.zennelor.nexsign.client.uma.devkit.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.security.seal.SealObjWrapper;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.devkit.util.PassBizCode;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class UmaOperation {

    public static final int DEFAULT_CODE = 0;
    public Activity activity;
    public MessageConverter messageConverter;
    public UmaDevKit.UmaOperationListener listener;
    public UmaParameters parameters;
    public String baseUrl;
    public NetworkMessage networkMessage;
    public String requestUrl;
    public String responseUrl;
    /**
     * This is a raw Map. The interceptor casts each key and value to String when it adds the
     * headers.
     */
    public Map httpHeaders;
    public Retrofit retrofit;
    //samsung pass
    public boolean passActivated = false;
    public String passMessage = null;
    public PassOperationManager passManager = null;

    public interface PassListener {
        void doOperation();
    }

    /**
     * Derives baseUrl from the message, and requestUrl and responseUrl through buildUrl. Both the
     * message and the parameters must be non-null here.
     */
    public UmaOperation(Activity activity, UmaDevKit.UmaOperationListener listener,
                        UmaParameters parameters, NetworkMessage message, MessageConverter messageConverter) {

        this.activity = activity;
        this.parameters = parameters;
        this.networkMessage = message;
        this.messageConverter = messageConverter;
        this.listener = listener;
        this.baseUrl = networkMessage.getBaseUrl();
        this.requestUrl = buildUrl(message.getRequestParam(), message.getRequestPath());
        this.responseUrl = buildUrl(message.getResponseParam(), message.getResponsePath());
        this.httpHeaders = parameters.getHttpHeaderValues();
    }

    public abstract void processOperationRequest();

    public abstract void processOperationResponse(Intent dataIntent);

    /**
     * Writes the body into an okio Buffer and decodes it as UTF-8. A null body or an IOException
     * returns null, and the buffer is closed in the finally block on every path.
     */
    public static String readRequestBody(final RequestBody request) {
        Buffer buffer = null;
        try {
            try {
                buffer = new Buffer();
                if (request != null)
                    request.writeTo(buffer);
                else
                    return null;
                return buffer.readUtf8();
            } catch (IOException ioException) {
                // ignored
            }
        } finally {
            if (buffer != null)
                buffer.close();
        }
        return null;
    }

    public static String getRequestBodyText(final RequestBody request) {
        return readRequestBody(request);
    }

    /**
     * Matching is exact and case-sensitive, so "Bank", null or any unknown value maps to OTHERS.
     */
    public final PassBizCode.PassBizType getPassBizType() {
        String passBizType = parameters.getPassBizType();

        return (("bank").equals(parameters.getPassBizType())) ? PassBizCode.PassBizType.BANK
                : (("card").equals(parameters.getPassBizType())) ? PassBizCode.PassBizType.CARD
                : (("stock").equals(parameters.getPassBizType())) ? PassBizCode.PassBizType.STOCK
                : (("insurance").equals(parameters.getPassBizType())) ? PassBizCode.PassBizType.INSURANCE
                : (("portal_shopping").equals(parameters.getPassBizType())) ? PassBizCode.PassBizType.PORTAL_SHOPPING
                : PassBizCode.PassBizType.OTHERS;

    }

    /**
     * Each call builds a new OkHttpClient and Retrofit instance and stores the Retrofit instance
     * in the retrofit field.
     */
    public <T> T createService(Class<T> clazz) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();

                        Request.Builder requestBuilder = original.newBuilder();

                        // Caller-supplied headers are added first, and addHeader appends rather
                        // than replaces.
                        if (httpHeaders != null) {
                            for (Object name : httpHeaders.keySet()) {
                                requestBuilder.addHeader((String) name, (String) httpHeaders.get(name));
                            }
                        }

                        // Unless the caller supplied Authorization, the default is "Basic " plus
                        // the standard Base64 of the client id, so client id "abc" gives "Basic
                        // YWJj". Accept is added only in this branch.
                        if (httpHeaders == null || !httpHeaders.containsKey("Authorization")) {
                            requestBuilder.addHeader(
                                    "Authorization",
                                    "Basic " + BaseEncoding.base64().encode(parameters.getClientId().getBytes())
                            ).addHeader("Accept", "application/json");
                        }

                        //samsung pass
                        if (passActivated) {
                            requestBuilder.addHeader("ClientType", "SamsungPass");
                        }

                        SealObjWrapper sealObjWrapper = null;
                        boolean doSeal = false;
                        // Sealing applies only when the message has a response path and the
                        // request path ends in "res". For example, ".../auth/res" is sealed and
                        // ".../auth/req" is not.
                        if (networkMessage.getResponsePath() != null) {

                            String reqPath = original.url().encodedPath();

                            if (reqPath.substring(reqPath.length() - 3, reqPath.length()).equals("res")) {
                                doSeal = true;
                                sealObjWrapper = SealObjWrapper.newInstance(activity.getApplicationContext());
                                // If the seal cannot be initialised, the request and response pass
                                // through unencrypted.
                                if (sealObjWrapper.initSeal() == false) {
                                    doSeal = false;
                                }
                            }
                        }

                        if (doSeal) {
                            SealObjWrapper finalSealObjWrapper = sealObjWrapper;
                            String sealMessage = finalSealObjWrapper.enc(getRequestBodyText(original.body()), null);
                            // When encryption fails, the failure is reported and the request is
                            // not sent.
                            if (sealMessage == null) {
                                listener.onFailure(
                                        UmaStatusCode.SEAL_CLIENT_MESSAGE_ENCRYPTION_FAIL.getCode(), "seal client message encryption fail");
                                // Throwing here stops chain.proceed from running, so the call
                                // fails after the listener has been told.
                                throw new IOException("seal client message encryption fail");
                            } else {
                                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), sealMessage);
                                requestBuilder.method(original.method(), requestBody);
                            }
                        }

                        Response originalResponse = chain.proceed(requestBuilder.build());

                        // The body can be read only once, so the text is kept and a new body is
                        // built from it below with the original content type.
                        String responseString = originalResponse.body().string();

                        if (doSeal) {
                            // If decryption fails, the listener is notified and the still-sealed
                            // text continues to the converter and the caller.
                            String unsealResponseString = sealObjWrapper.dec(responseString);
                            if (unsealResponseString == null) {
                                listener.onFailure(
                                        UmaStatusCode.SEAL_SERVER_MESSAGE_DECRYPTION_FAIL.getCode(), "seal server message decryption fail");
                            } else {
                                responseString = unsealResponseString;
                            }
                        }

                        // The converter sees the decrypted text whenever decryption succeeded.
                        if (messageConverter != null) {
                            responseString = messageConverter.processResponse(responseString);
                        }

                        return originalResponse.newBuilder()
                                .body(ResponseBody.create(
                                        originalResponse.body().contentType(),
                                        responseString))
                                .build();
                    }
                })
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(clazz);
    }

    /**
     * Despite the parameter name, the second argument is just the path. For example, ("a=1", "/p")
     * gives "/p?a=1", and a null or empty parameter gives "/p".
     */
    public String buildUrl(String reqParam, String responsePath) {
        StringBuilder urlBuilder = new StringBuilder();

        if ((reqParam != null) && !reqParam.isEmpty())
            urlBuilder.append(responsePath)
                    .append("?")
                    .append(reqParam);
        else
            urlBuilder.append(responsePath);

        return urlBuilder.toString();
    }

    public void startPassOperation(PassListener listener) {
        // On a device whose Build.BRAND matches ignoring case, a PassOperationManager is created
        // for the first target authenticator. Its callback decides whether the operation runs.
        if ("samsung".equalsIgnoreCase(Build.BRAND)) {
            this.passManager = new PassOperationManager(activity, parameters.getTargetAuthenticators().get(0),
                    getPassBizType(), new PassOperationManager.AvailableCallback() {
                @Override
                public void onStatus(int code) {
                    // Activation complete sets the flag, and not-supported clears it; both still
                    // run the operation. Any other code is reported as a failure and the operation
                    // is not run.
                    if (code == UmaStatusCode.PASS_CLIENT_ACTIVATION_COMPLETE.getCode()) {
                        passActivated = true;
                    } else if (code == UmaStatusCode.PASS_CLIENT_NOT_SUPPORT_DEVICE.getCode()) {
                        passActivated = false;
                    } else {
                        UmaOperation.this.listener.onFailure(code, "pass operation error");
                        return;
                    }

                    listener.doOperation();
                }
            });
        } else {
            // On other devices the pass client is not used and the operation runs at once.
            passActivated = false;
            listener.doOperation();
        }
    }

    /**
     * Cancellation is forwarded only while the pass client is active and a manager exists;
     * otherwise it does nothing.
     */
    public void cancel() {
        if (passActivated) {
            if (passManager != null)
                passManager.cancel();
        }
    }
}
