/*
 * Bridges JavaScript running in a WebView to UAF operations. Each JavascriptInterface method
 * stores the page's callback names, builds an Operation through Operations and executes it. The
 * shared OperationCallback reports the outcome by loading javascript: URLs on the UI thread. The
 * host Activity must pass its activity results to setResult, which forwards matching Intents to
 * the most recent operation. The callback names and the operation are shared fields, so each new
 * call replaces what the previous call stored.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import com.zennelor.nexsign.client.uaf.client.sdk.operation.Operation;
import com.zennelor.nexsign.client.uaf.client.sdk.operation.OperationCallback;
import com.zennelor.nexsign.client.uaf.client.sdk.operation.Operations;
import com.zennelor.nexsign.spec.uaf.protocol.ChannelBinding;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

/** JavaScript에서 UAF 작업을 수행할 수 있게 하기 위한 클래스입니다. */
public final class UafWebViewClient {
    /**
     * UafWebViewClient 객체를 생성합니다. (정적 팩토리 메소드)
     *
     * @param containerActivity
     *             UafWebViewClient 객체를 포함하는 Activity 객체
     * @param requestCode
     *             UAF 작업 요청에 사용될 request code
     *
     * @return UafWebViewClient 객체. containerActivity나 webView가 null이면 null이 반환됩니다.
     */
    public static UafWebViewClient newUafWebViewClient(Activity containerActivity, WebView webView, int requestCode) {
        // Returns null rather than throwing, because the constructor calls getOriginalUrl on the
        // WebView and would fail on a null one.
        return (containerActivity == null || webView == null) ? null : new UafWebViewClient(containerActivity, webView, requestCode);
    }


    public final Activity activity;
    public final WebView webView;
    public final int requestCode;
    /**
     * Captured once at construction and not refreshed when the page navigates.
     */
    public final String originalUrl;
    /**
     * Holds only the latest operation, and setResult delivers results to it.
     */
    public Operation operation;

    /**
     * Names of page-level JavaScript functions that are spliced directly into javascript: URLs; a
     * null name suppresses that kind of report.
     */
    public String successCallback;
    public String errorCallback;

    public final OperationCallback callback = new OperationCallback() {
        @Override
        public void onComplete(String result) {
            if (successCallback == null)
                return;

            final String resultFinal = result;
            // WebView.loadUrl must run on the UI thread, while the operation may complete on
            // another thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (resultFinal == null) {
                        // A null result is reported to the page as a JavaScript null, not as an
                        // empty string.
                        webView.loadUrl("javascript:" + successCallback + "(null);");
                        return;
                    }

                    // Turns an array that was serialized as a quoted string back into a real JSON
                    // array, e.g. {"m":"[{"a":1}]"} becomes {"m":[{"a":1}]}.
                    String json = resultFinal.replace("}]\"}", "}]}").replace(":\"[{", ":[{");
                    // Keep the result inside the single-quoted JavaScript string literal
                    json = json.replace("'", "\\x27").replace("%", "\\x25");
                    String js = "javascript:" + successCallback + "('" + json + "');";
                    webView.loadUrl(js);
                }
            });
        }

        @Override
        public void onError(final short errorCode) {
            if (errorCallback == null)
                return;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The short error code is written as a plain numeric literal, so the page
                    // receives a number.
                    String js = "javascript:" + errorCallback + "(" + errorCode + ");";
                    webView.loadUrl(js);
                }
            });
        }
    };

    public UafWebViewClient(Activity containerActivity, WebView webView, int requestCode) {
        originalUrl = webView.getOriginalUrl();
        this.activity = containerActivity;
        this.webView = webView;
        this.requestCode = requestCode;
    }

    /**
     * Reads the page URL on the UI thread and blocks the calling bridge thread until it is
     * available; any failure yields null.
     */
    private String currentUrl() {
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                return webView.getUrl();
            }
        });
        activity.runOnUiThread(task);
        try {
            return task.get();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * discovery 작업을 수행합니다.
     *
     * @param successCallback
     *             작업 성공 결과를 받을 콜백 함수 이름. 성공 시 JSON 문자열을 인자로 호출됩니다.
     * @param errorCallback
     *             작업 실패 결과를 받을 콜백 함수 이름. 실패 시 error code가 정수로 반환됩니다.
     */
    @JavascriptInterface
    public void discover(String successCallback, String errorCallback) {
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        operation = Operations.newDiscover(activity, callback).setRequestCode(requestCode);
        operation.execute();
    }

    @JavascriptInterface
    public void processUAFOperation(String uafMsg, String successCallback, String errorCallback) {
        // A message that fails to parse ends the call silently, without invoking either callback.
        try {
            UafMessage.fromJson(uafMsg);
        } catch (IllegalArgumentException | IllegalStateException e) {
            return;
        }

        // An empty channel binding is built and serialized to JSON for the operation.
        ChannelBinding channelBinding = ChannelBinding.newBuilder().build();
        String channelBindings = channelBinding.toJson();

        this.successCallback = successCallback;
        this.errorCallback = errorCallback;

        // The origin is the WebView's current URL at the time of the call, so it is null if the
        // lookup fails.
        operation = Operations.newProcessUafOperation(activity, UafMessage.fromJson(uafMsg), channelBindings, callback).setRequestCode(requestCode).setOrigin(currentUrl());
        operation.execute();
    }

    @JavascriptInterface
    public void checkPolicy(String uafMsg, String errorCallback) {
        try {
            UafMessage.fromJson(uafMsg);
        } catch (IllegalArgumentException | IllegalStateException e) {
            return;
        }

        // Only the error callback is updated here; the success callback keeps whatever an earlier
        // call stored.
        this.errorCallback = errorCallback;

        operation = Operations.newCheckPolicy(activity, UafMessage.fromJson(uafMsg), callback).setRequestCode(requestCode).setOrigin(currentUrl());
        operation.execute();
    }

    /**
     * Activity로부터 받은 Intent를 넘겨줍니다.
     *
     * @param requestCode
     *             Intent와 연관된 requestCode
     * @param data
     *             작업 결과
     *
     * @return 해당 Intent를 사용할 수 있으면 true, 아니면 false
     */
    public boolean setResult(int requestCode, int resultCode, Intent data) {
        // Rejects results belonging to other requests and Intents that lack the UAFIntentType
        // extra, so the Activity can route them elsewhere.
        if (this.requestCode != requestCode)
            return false;
        if (data == null || !data.hasExtra("UAFIntentType"))
            return false;

        operation.setResult(requestCode, resultCode, data);
        return true;
    }

    @JavascriptInterface
    public void notifyUAFResult(int requestCode, String uafMsg) {
        try {
            UafMessage.fromJson(uafMsg);
        } catch (IllegalArgumentException | IllegalStateException e) {
            return;
        }

        // Uses the request code supplied by JavaScript and registers no callback, so the page gets
        // no report for this call.
        operation = Operations.newNotifyUafResult(activity, requestCode, UafMessage.fromJson(uafMsg));
        operation.execute();
    }
}
