package com.zennelor.nexsign.client.uaf.client.common.http;

import com.zennelor.nexsign.spec.uaf.protocol.TrustedFacetsList;
import com.zennelor.nexsign.spec.uaf.transport.ReturnUafRequest;
import com.zennelor.nexsign.spec.uaf.transport.ServerResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Provides functions for communication with an UAF Server.
 */
public interface UafRetrofitAPI {
  @GET
  Call<TrustedFacetsList> getTrustedFacetList(@Url String uri);

  /**
   * Sends the given value as the request body of a POST request.
   */
  @POST
  Call<String> getResponse(@Url String uri, @Body String apikey);

  @GET
  Call<ReturnUafRequest> getRequest(@Url String uri);

  @POST
  Call<ReturnUafRequest> postRequest(@Url String uri, @Body RequestBody body);

  @POST
  Call<ServerResponse> postResponse(@Url String uri, @Body RequestBody body);
}
