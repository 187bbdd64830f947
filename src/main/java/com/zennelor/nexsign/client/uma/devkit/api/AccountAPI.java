package com.zennelor.nexsign.client.uma.devkit.api;

import com.zennelor.nexsign.spec.uma.message.UmaAuthenticatorsRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaDiscoverRequestGet;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit service for account queries; the caller gives the relative URL, user id included.
 */
public interface AccountAPI {
	/**
	 * Sent as POST with a discover message body, though it only reads the list of authenticators.
	 */
	@POST
	Call<UmaAuthenticatorsRequestReturn> getAuthenticators(
			@Url String userId,
			@Body UmaDiscoverRequestGet message
			);
	
}
