/*
 * Carries a server base URL, a request path and a response path fixed at construction, plus
 * request and response parameters that can be set later. buildNetworkMessage fills one from the
 * Intent extras base_url, request_path, request_param, response_path and response_param.
 */
package com.zennelor.nexsign.client.uma.devkit.util;

import android.content.Intent;

/** 서버 요청/응답 경로와 파라미터를 담는 클래스입니다.
 */
public class NetworkMessage {

    public final String baseUrl;
    public final String requestPath;
    public final String responsePath;
    /**
     * Non-final so callers can fill them after construction; they stay null until set.
     */
    public String requestParam;
    public String responseParam;

    public NetworkMessage(String baseUrl, String requestPath, String responsePath) {
        this.baseUrl = baseUrl;
        this.requestPath = requestPath;
        this.responsePath = responsePath;
    }

    public static NetworkMessage buildNetworkMessage(Intent intent) {
        // getStringExtra returns null for an absent extra, so each path field may be null.
        final String baseUrl = intent.getStringExtra("base_url");
        final String requestPath = intent.getStringExtra("request_path");
        final String requestParam = intent.getStringExtra("request_param");
        final String responsePath = intent.getStringExtra("response_path");
        final String responseParam = intent.getStringExtra("response_param");
        final NetworkMessage networkMessage = new NetworkMessage(baseUrl, requestPath, responsePath);

        // Absent parameters leave these fields at their default null.
        if(requestParam != null) {
            networkMessage.setRequestParam(requestParam);
        }
        if(responseParam != null) {
            networkMessage.setResponseParam(responseParam);
        }
        return networkMessage;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getRequestParam() {
        return requestParam;
    }

    public String getRequestPath() {
        return requestPath;
    }

    public String getResponseParam() {
        return responseParam;
    }

    public String getResponsePath() {
        return responsePath;
    }

    public void setRequestParam(String requestParam) {
        this.requestParam = requestParam;
    }

    public void setResponseParam(String responseParam) {
        this.responseParam = responseParam;
    }
}
