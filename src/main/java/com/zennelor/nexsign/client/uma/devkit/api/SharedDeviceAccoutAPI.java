package com.zennelor.nexsign.client.uma.devkit.api;

import com.zennelor.nexsign.spec.uma.message.UmaAuthenticatorsRequestReturn;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Uses GET with only the URL (user id included) and no body; the reply reuses the authenticators
 * return type.
 */
public interface SharedDeviceAccoutAPI {
    @GET
    Call<UmaAuthenticatorsRequestReturn> hasSharedDeviceTemplate(
            @Url String userId
    );
}
