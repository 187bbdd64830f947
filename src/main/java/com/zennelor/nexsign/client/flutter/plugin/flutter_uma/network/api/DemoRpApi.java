/*
 * Retrofit interface that describes one GET call for issuing an authorization code, delivered as
 * an RxJava Single of a string map.
 */
package com.zennelor.nexsign.client.flutter.plugin.flutter_uma.network.api;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DemoRpApi {

    /**
     * Tenant and appId fill the path segments; fcmToken is sent as the clientId query and keyId as
     * deviceId.
     */
    @GET("api/v2/{tenant}/{appId}/uma/authcode/issue")
    Single<Map<String, String>> getAuthorizationCode(
            @Path("tenant") String tenant,
            @Path("appId") String appId,
            @Query("userId") String userId,
            @Query("clientId") String fcmToken,
            @Query("deviceId") String keyId
    );
}
