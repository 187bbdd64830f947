/*
 * Retrofit service for a two-step authentication exchange, each step being a POST that carries a
 * message body converted to JSON.
 */
package com.zennelor.nexsign.client.uma.devkit.api;

import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationResponsePost;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationResponseResult;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface AuthenticationAPI {
	
	/**
	 * Step 1 request
	 */
	@POST
	Call<UmaAuthenticationRequestReturn> request(
			@Url String userId,
			@Body UmaAuthenticationRequestGet message
			);
	
	
	/**
	 * Step 2 response
	 */
	@POST
	Call<UmaAuthenticationResponseResult> response(
			@Url String userId,
			@Body UmaAuthenticationResponsePost message 
			);
	
	
	
}
