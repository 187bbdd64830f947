package com.zennelor.nexsign.client.flutter.plugin.flutter_uma.network.api;

import f3.h_2;

import java.util.Map;

import v6.f_2;
import v6.s_2;
import v6.t_2;

public interface DemoRpApi {

    /**
     * Requests an authorization code; tenant and appId fill the path, and the FCM token and key ID
     * are sent as clientId and deviceId.
     */
    @f_2("api/v2/{tenant}/{appId}/uma/authcode/issue")
    h_2<Map<String, String>> getAuthorizationCode(
            @s_2("tenant") String tenant,
            @s_2("appId") String appId,
            @t_2("userId") String userId,
            @t_2("clientId") String fcmToken,
            @t_2("deviceId") String keyId
    );
}
