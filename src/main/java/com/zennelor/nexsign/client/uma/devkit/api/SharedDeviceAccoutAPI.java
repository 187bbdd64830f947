package com.zennelor.nexsign.client.uma.devkit.api;

import com.zennelor.nexsign.spec.uma.message.UmaAuthenticatorsRequestReturn;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Uses GET with only the path user id and no body; the reply reuses the authenticators return
 * type.
 */
public interface SharedDeviceAccoutAPI {
    @GET(RESTConstant.UMA_ACCOUNT_GET_HAS_SHARED_DEVICE_TEMPLATE)
    Call<UmaAuthenticatorsRequestReturn> hasSharedDeviceTemplate(
            @Path(UmaConstants.USER_ID) String userId
    );
}
