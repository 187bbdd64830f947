package com.zennelor.nexsign.client.uma.devkit.api;

import com.zennelor.nexsign.spec.uma.message.UmaAuthenticatorsRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaDiscoverRequestGet;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit service for account queries; the user id is substituted into the path placeholder named
 * by UmaConstants.USER_ID.
 */
public interface AccountAPI {
	/**
	 * Sent as POST with a discover message body, though it only reads the list of authenticators.
	 */
	@POST(RESTConstant.UMA_ACCOUNT_GET_AUTHENTICATORS)
	Call<UmaAuthenticatorsRequestReturn> getAuthenticators(
			@Path(UmaConstants.USER_ID) String userId,
			@Body UmaDiscoverRequestGet message
			);
	
}
