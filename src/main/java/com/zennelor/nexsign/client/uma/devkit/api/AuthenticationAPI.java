package com.zennelor.nexsign.client.uma.devkit.api;

import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationRequestReturn;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationResponsePost;
import com.zennelor.nexsign.spec.uma.message.UmaAuthenticationResponseResult;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Two-step authentication: the request call fetches a challenge, and its answer is posted back
 * through response for the same user id.
 */
public interface AuthenticationAPI {
	
	/**
	 * Step 1 request
	 */
	@POST(RESTConstant.UMA_AUTHENTICATION_REQUEST)
	Call<UmaAuthenticationRequestReturn> request(
			@Path(UmaConstants.USER_ID) String userId,
			@Body UmaAuthenticationRequestGet message
			);
	
	
	/**
	 * Step 2 response
	 */
	@POST(RESTConstant.UMA_AUTHENTICATION_RESPONSE)
	Call<UmaAuthenticationResponseResult> response(
			@Path(UmaConstants.USER_ID) String userId,
			@Body UmaAuthenticationResponsePost message 
			);
	
	
	
}
