/*
 * Retrofit service for the two POST steps of deregistration, each using its own deregistration
 * message types.
 */
package com.zennelor.nexsign.client.uma.devkit.api;

import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationResponsePost;
import com.zennelor.nexsign.spec.uma.message.UmaDeregistrationResponseResult;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface DeregistrationAPI {

	/**
	 * Step 1 request
	 */
    @POST
	Call<UmaDeregistrationRequestReturn> request(
			@Url String umpUserId, 
			@Body	UmaDeregistrationRequestGet message);
	
	/**
	 * Step 2 response
	 */
    @POST
	Call<UmaDeregistrationResponseResult> response(
			@Url String umpUserId, 
			@Body	UmaDeregistrationResponsePost message);
}
