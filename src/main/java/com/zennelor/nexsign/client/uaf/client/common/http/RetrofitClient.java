package com.zennelor.nexsign.client.uaf.client.common.http;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.uaf.protocol.TrustedFacetsList;
import com.zennelor.nexsign.spec.uaf.transport.ReturnUafRequest;
import com.zennelor.nexsign.spec.uaf.transport.ServerResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uaf.asm.client.AcceptHeaderInterceptor;

/**
 * Provides functions for communication with an UAF Server.
 */
public final class RetrofitClient {
  /**
   * Shared mutable state: each request overwrites baseUrl, so concurrent requests to different
   * hosts can build clients with each other's base URL.
   */
  public static String baseUrl;
  public static Map<String, List<String>> headers;
  public static Response response;
  public static int connectionTimeout;
  public static int readTimeout;
  public static final String O2_RPC_1_0 = "O2RPC/1.0";
  public static final String APPLICATION_FIDO_UAF = "application/fido+uaf";
  public static final String APPLICATION_FIDO_UAF_CHARSET_UTF_8 = "application/fido+uaf; charset=utf-8";

  /**
   * A new OkHttpClient and Retrofit instance is built on every call, using the timeouts set at
   * that moment, in milliseconds.
   */
  public static Object createApi(String acceptHeader) {
    OkHttpClient okHttpClient = new OkHttpClient.Builder()
        .addInterceptor(new AcceptHeaderInterceptor(acceptHeader))
        .connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS)
        .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
        .build();
    return new Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient).addConverterFactory(GsonConverterFactory.create()).build().create(UafRetrofitAPI.class);
  }

  /**
   * Gets the connection timeout.
   *
   * @return the connection timeout
   */
  public static int getConnectionTimeout() {
    return connectionTimeout;
  }

  /**
   * Gets the headers.
   *
   * @return the headers
   */
  public static Map getHeaders() {
    Map _headers = new HashMap();
    // Each header keeps only its first value; a key that maps to an empty list throws
    // IndexOutOfBoundsException.
    String[] keys = new String[headers.size()];
    headers.keySet().toArray(keys);
    for (int i = 0; i < keys.length; i++) {
      _headers.put(keys[i], headers.get(keys[i]).get(0));
    }
    return _headers;
  }

  /**
   * Gets the read timeout.
   *
   * @return the read timeout
   */
  public static int getReadTimeout() {
    return readTimeout;
  }

  /**
   * Gets the reponse.
   *
   * @return the response
   */
  public static Response getResponse() {
    return response;
  }

  /**
   * Sends a GET request to the Server.
   *
   * @param uri - the URI
   * @return the JSON string
   */
  public static String get(String uri, String accept) {
    String json_string = null;
    Preconditions.checkArgument(uri != null, "uri is null");
    Preconditions.checkArgument(accept != null, "acceptType is null");
    URL url = null;

    try {
      url = new URL(uri);
      setBaseUrl(url.getProtocol() + "://" + url.getAuthority() + "/");
    } catch (MalformedURLException m) {
      Log.d("RetrofitClient", m.toString());
    }

    // If the URI was malformed, url is still null here and this throws NullPointerException.
    Call<TrustedFacetsList> call = ((UafRetrofitAPI) createApi(accept)).getTrustedFacetList(url.getPath());

    try {
      retrofit2.Response<TrustedFacetsList> response = call.execute();
      if (response.isSuccessful()) {
        json_string = response.body().toJson();
      }
    } catch (IOException e) {
      // Ignored; json_string stays empty.
    }
    // An unsuccessful status or an IOException both yield an empty string, so callers cannot tell
    // a failure from an empty reply.
    return json_string == null ? "" : json_string;
  }

  /**
   * Sends a POST REQUEST to the Server.
   *
   * @param uri         - the URI
   * @param body        - the body
   * @param contentType - the content type
   * @param acceptType  - the accept type
   * @return the JSON string
   */
  public static String postRequest(String uri, String body, String contentType, String acceptType) {
    String json_string = null;
    Preconditions.checkArgument(uri != null, "uri is null");
    Preconditions.checkArgument(body != null, "body is null");
    Preconditions.checkArgument(contentType != null, "contentType is null");
    Preconditions.checkArgument(acceptType != null, "acceptType is null");

    URL url = null;

    try {
      url = new URL(uri);
      setBaseUrl(url.getProtocol() + "://" + url.getAuthority() + "/");
    } catch (MalformedURLException m) {
      Log.d("RetrofitClient", m.toString());
    }

    // The Accept header is always application/fido+uaf; the acceptType argument is checked for
    // null but not used.
    final UafRetrofitAPI uafRetrofitAPI = (UafRetrofitAPI) createApi(APPLICATION_FIDO_UAF);

    // The body is always sent as application/fido+uaf in UTF-8; the contentType argument is
    // checked for null but not used.
    final RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_FIDO_UAF_CHARSET_UTF_8), body);
    final Call<ReturnUafRequest> call = uafRetrofitAPI.postRequest(url.getPath(), requestBody);

    try {
      retrofit2.Response<ReturnUafRequest> response = call.execute();
      if (response.isSuccessful()) {
        json_string = response.body().toJson();
      }
    } catch (IOException e) {
      Log.d("RetrofitClient", e.toString());
    }
    return json_string == null ? "" : json_string;
  }

  /**
   * Sends a POST RESPONSE to the Server.
   *
   * @param uri         - the URI
   * @param body        - the body
   * @param contentType - the content type
   * @param acceptType  - the accept type
   * @return the JSON string
   */
  public static String postResponse(String uri, String body, String contentType, String acceptType) {
    String json_string = null;
    Preconditions.checkArgument(uri != null, "uri is null");
    Preconditions.checkArgument(body != null, "body is null");
    Preconditions.checkArgument(contentType != null, "contentType is null");
    Preconditions.checkArgument(acceptType != null, "acceptType is null");
    URL url = null;

    try {
      url = new URL(uri);
      setBaseUrl(url.getProtocol() + "://" + url.getAuthority() + "/");
    } catch (MalformedURLException m) {
      Log.d("RetrofitClient", m.toString());
    }

    // As in postRequest, the fixed FIDO UAF media types take the place of the contentType and
    // acceptType arguments.
    final UafRetrofitAPI uafRetrofitAPI = (UafRetrofitAPI) createApi(APPLICATION_FIDO_UAF);
    final RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_FIDO_UAF_CHARSET_UTF_8), body);
    final Call<ServerResponse> call = uafRetrofitAPI.postResponse(url.getPath(), requestBody);

    try {
      retrofit2.Response<ServerResponse> response = call.execute();
      if (response.isSuccessful()) {
        json_string = response.body().toJson();
      }
    } catch (IOException e) {
      Log.d("RetrofitClient", e.toString());
    }
    return json_string == null ? "" : json_string;
  }

  /**
   * Sets the base URL.
   *
   * @param url the new base URL
   */
  public static void setBaseUrl(String url) {
    baseUrl = url;
  }

  /**
   * Sets the connection timeout.
   *
   * @param timeout the new connection timeout
   */
  public static void setConnectionTimeout(int timeout) {
    connectionTimeout = timeout;
  }

  /**
   * Sets the read timeout.
   *
   * @param timeout the new read timeout
   */
  public static void setReadTimeout(int timeout) {
    readTimeout = timeout;
  }
}
