/*
 * Retrofit service for the two POST steps of registration. The first returns a registration
 * request return, and the second posts the response and yields its result.
 */
package com.zennelor.nexsign.client.uma.devkit.api;

import com.zennelor.nexsign.spec.uma.message.UmaRegistrationRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationResponsePost;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationResponseResult;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface RegistrationAPI {
	
	/**
	 * Step 1 request
	 */
    @POST
	Call<UmaRegistrationRequestReturn> request(
			@Url String userId, 
			@Body UmaRegistrationRequestGet message);
	
	/**
	 * Step 2 response
	 */
    @POST
	Call<UmaRegistrationResponseResult> response(
			@Url String userId, 
			@Body UmaRegistrationResponsePost message);
}
