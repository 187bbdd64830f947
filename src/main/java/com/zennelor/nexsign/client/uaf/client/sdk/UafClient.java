/*
 * A static entry point for a UAF client that fetches requests from a server, hands them to local
 * operations and posts the results back. Callers usually take one path: getRegistrationRequest,
 * getAuthenticationRequest or getDeregistrationRequest POSTs to the server, a processXRequest
 * method starts the local operation, and the result Intent goes to sendXResponse or to one of the
 * getXResponse parsers. Shared static state spans the whole flow: HTTP timeouts pushed into
 * RetrofitClient, one result listener slot overwritten by every listener-based call, and the
 * next-policy flag. Other helpers keep biometric settings in secure storage, stream audio over UDP
 * to the loopback address, and open a colour-settings screen.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.URLUtil;

import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.common_secure_lib.us.LocalDataManagerForNoKeyId;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.common.http.RetrofitClient;
import com.zennelor.nexsign.client.uaf.client.sdk.operation.Operation;
import com.zennelor.nexsign.client.uaf.client.sdk.operation.Operations;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.zennelor.nexsign.spec.uaf.protocol.ChannelBinding;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponse;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponseList;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;
import com.zennelor.nexsign.spec.uaf.transport.GetUafRequest;
import com.zennelor.nexsign.spec.uaf.transport.SendUafResponse;
import com.zennelor.nexsign.spec.uaf.transport.context.Context;
import com.zennelor.nexsign.spec.uaf.transport.context.RpContext;
import com.zennelor.nexsign.spec.uaf.v1tlv.RegAssertion;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Properties;

import uaf.asm.client.AuthenticatorAppSelector;
import uaf.asm.client.FidoOperation;

public class UafClient {

  /**
   * Copied into RetrofitClient right before each POST in getUafRequest and sendUafResponse, so a
   * change takes effect on the next request; like connectionTimeout it stays 0 until set.
   */
  public static int readTimeout;
  public static int connectionTimeout;
  /**
   * One shared slot filled by every listener-taking entry point, so a second call made before the
   * first finishes replaces the first listener.
   */
  public static OperationResultListener resultListener;
  /**
   * Read when each processUafRequest or processUafRequestWithListener call runs, not when an
   * operation is created elsewhere.
   */
  public static boolean nextPolicyEnabled;
  public static TEEDeviceStatusType teeDeviceStatus;

  /**
   * Sets only the connection timeout; the read timeout is a separate field set through
   * setReadTimeout.
   */
  public static void setTimeout(int timeout) {
    connectionTimeout = timeout;
  }

  public static int getTimeout() {
    return connectionTimeout;
  }

  public static void setReadTimeout(int timeout) {
    readTimeout = timeout;
  }

  public static int getReadTimeout() {
    return readTimeout;
  }

  public static void setNextPolicyEnabled(boolean enabled) {
    nextPolicyEnabled = enabled;
  }

  /**
   * Checks run in a fixed order: level range first, then context, then bioType, so a call with a
   * bad level and a null context logs only the level error.
   */
  public static boolean setBiometricsSecurityLevel(android.content.Context context, String bioType, int level) {
    String errMsg = null;

	  // The range is 0 to 5 inclusive, so the value always fits in the single byte written below.
	  if (level < 0 || level > 5) {
      errMsg = "Invalid security level: " + level;
	  } else if (context == null) {
	    errMsg = "Context is null.";
	  } else if ("face".equals(bioType) || "voice".equals(bioType) || "faceandvoice".equals(bioType)) {
	    SecureStorage secureStorage = SecureStorageManager.newSecureStorage(context);
      // The key is the bioType plus a suffix, e.g. "voice" with level 3 stores the byte {3} under
      // "voice_bioLevel"; a later call for the same type overwrites it.
      secureStorage.store((bioType + "_bioLevel").getBytes(), new byte[]{(byte) level});
      return true;
	  } else {
      errMsg = "Invalid bioType: " + bioType;
	  }
    // Every rejection branch reaches this line, logs its reason and returns false.
    Log.d("UafClient", errMsg); 
	  return false;
	}

  /**
   * Returns the stored byte, or 2 when nothing is stored, the context is null or the bioType is
   * not one of the three accepted names, so a stored 2 cannot be told apart from a failure.
   */
  public static int getBiometricsSecurityLevel(android.content.Context context, String bioType) {
    String errMsg = null;

    if (context == null) {
      errMsg = "Context is null.";
    } else if ("face".equals(bioType) || "voice".equals(bioType) || "faceandvoice".equals(bioType)) {
      SecureStorage secureStorage = SecureStorageManager.newSecureStorage(context);
      byte[] level = secureStorage.getData((bioType + "_bioLevel").getBytes());
      return (level != null) ? level[0] : 2;
    } else {
      errMsg = "Invalid bioType: " + bioType;
    }
    Log.d("UafClient", errMsg);
    return 2; // default
  }

  public static boolean setDisableFingerprintPopupView(android.content.Context context, boolean disable) {
    if (context == null) {
      Log.d("UafClient", "Context is null.");
      return false;
    } else {
      // The stored flag is one byte, 1 when disable is true and 0 otherwise; false is returned
      // only for a null context or a null storage object.
      SecureStorage secureStorage = SecureStorageManager.newSecureStorage(context);
      if (secureStorage != null) {
        secureStorage.store("fingerprintView_disable".getBytes(), new byte[]{(byte) (disable ? 1 : 0)});
        return true;
      }
    }
    return false;
  }

	/**
	 * A request from the service provider to process a Registration UAF message.
	 * @param context              the context.
	 * @param uafResponseRequestCode the request code for the result.
	 * @param uafRequestJson       the UafRequest.
	 * @return false if the request could not be processed.
	 */
	public static boolean processRegistrationRequest(android.content.Context context, int uafResponseRequestCode, String uafRequestJson, OperationResultListener listener) {
		// The operation kind is not passed on; the registration, authentication and deregistration
		// listener entry points all forward just the JSON, context, request code and listener.
		return processUafRequestWithListener(context, uafResponseRequestCode, uafRequestJson, listener);
	}

	public static boolean processRegistrationRequest(Activity activity, int uafResponseRequestCode, String uafRequestJson) {
		return processUafRequest(activity, uafResponseRequestCode, uafRequestJson);
	}
	/**
	 * A request from the service provider to process a Authentication UAF message..
	 * @param context              the context.
	 * @param uafResponseRequestCode the request code for the result.
	 * @param uafRequestJson       the UafRequest JSON string.
	 * @return false if the request could not be processed.
	 */
	public static boolean processAuthenticationRequest(android.content.Context context, int uafResponseRequestCode, String uafRequestJson, OperationResultListener listener, String userName) {
        // A null name returns false before anything is written, leaving any earlier stored name in
        // place.
        if(userName == null) return false;
		
		// The name is written before the request is parsed, so it stays stored even when the JSON
		// turns out to be invalid.
		LocalDataManagerForNoKeyId.storeDataForNoKeyId(context, "userNameForNoKeyId", userName.getBytes());
		return processUafRequestWithListener(context, uafResponseRequestCode, uafRequestJson, listener);
	}
	public static boolean processAuthenticationRequest(android.content.Context context, int uafResponseRequestCode, String uafRequestJson, OperationResultListener listener) {
	    // Removing the stored name keeps a name saved by an earlier named call from carrying into
	    // this unnamed authentication.
	    LocalDataManagerForNoKeyId.removeDataForNoKeyId(context, "userNameForNoKeyId");
		return processUafRequestWithListener(context, uafResponseRequestCode, uafRequestJson, listener);
	}
	/**
	 * A request from the service provider to process a Authentication UAF message..
	 * @param activity             the activity.
	 * @param uafResponseRequestCode the request code for the result.
	 * @param uafRequestJson       the UafRequest JSON string.
	 * @return false if the request could not be processed.
	 */
	public static boolean processAuthenticationRequest(Activity activity, int uafResponseRequestCode, String uafRequestJson, String userName) {
		if(userName == null) return false;
		
		LocalDataManagerForNoKeyId.storeDataForNoKeyId(activity, "userNameForNoKeyId", userName.getBytes());
		return processUafRequest(activity, uafResponseRequestCode, uafRequestJson);
	}
	public static boolean processAuthenticationRequest(Activity activity, int uafResponseRequestCode, String uafRequestJson) {
		// Like the listener overload, this clears any previously stored name before starting the
		// operation.
		LocalDataManagerForNoKeyId.removeDataForNoKeyId(activity, "userNameForNoKeyId");
		return processUafRequest(activity, uafResponseRequestCode, uafRequestJson);
	}

	/**
	 * A request from the service provider to process a Deregistration UAF message..
	 * @param context              the context.
	 * @param uafResponseRequestCode the request code for the result.
	 * @param uafRequestJson       the UafRequest JSON string.
	 * @return false if the request could not be processed.
	 */
	public static boolean processDeregistrationRequest(android.content.Context context, int uafResponseRequestCode, String uafRequestJson, OperationResultListener listener) {
		return processUafRequestWithListener(context, uafResponseRequestCode, uafRequestJson, listener);
	}
	/**
	 * A request from the service provider to process a Deregistration UAF message..
	 * @param activity             the activity.
	 * @param uafResponseRequestCode the request code for the result.
	 * @param uafRequestJson       the UafRequest JSON string.
	 * @return false if the request could not be processed.
	 */
	public static boolean processDeregistrationRequest(Activity activity, int uafResponseRequestCode, String uafRequestJson) {
		return processUafRequest(activity, uafResponseRequestCode, uafRequestJson);
	}

	/**
	 * Processes a UAF request message.
	 * @param activity             the activity.
	 * @param uafResponseRequestCode the request code for the result.
	 * @param uafRequestJson       the UafRequest JSON string.
	 * @return false if the request could not be processed.
	 */
	public static boolean processUafRequest(Activity activity, int uafResponseRequestCode, String uafRequestJson) {
		Log.v("UafClient", "processUafRequest");
		UafMessage uafRequest;

		// Without an activity nothing is parsed or started and false is returned.
		if(activity ==  null) {
			Log.w("UafClient", "activity is null");
			return false;
		}

		try {
			// Malformed JSON is logged and turns into false instead of an exception.
			uafRequest = UafMessage.fromJson(uafRequestJson);
		} catch (IllegalArgumentException | IllegalStateException e) {
			Log.w("UafClient", "UafMessage.fromJson(" + uafRequestJson + ") is failed", e);
			return false;
		}

		// The channel binding is built with no values set, serialized to JSON and passed with the
		// parsed message.
		ChannelBinding channelBinding = ChannelBinding.newBuilder().build();

		return Operations.newProcessUafOperation(activity, uafRequest, channelBinding.toJson(), uafResponseRequestCode, nextPolicyEnabled);
	}

	public static boolean processUafRequestWithListener(android.content.Context context, int uafResponseRequestCode, String uafRequestJson, OperationResultListener resultListener) {
		Log.v("UafClient", "processUafRequest");
		UafMessage uafRequest;
		if(context ==  null) {
			Log.w("UafClient", "context is null");
			return false;
		}
		// The listener is stored before the JSON is parsed, so even a call that fails on bad JSON
		// replaces the previous listener.
		UafClient.resultListener = resultListener;

		try {
			uafRequest = UafMessage.fromJson(uafRequestJson);
		} catch (IllegalArgumentException | IllegalStateException e) {
			Log.w("UafClient", "UafMessage.fromJson(" + uafRequestJson + ") is failed", e);
			return false;
		}

		ChannelBinding channelBinding = ChannelBinding.newBuilder().build();
		return Operations.newProcessUafOperationWithListener(context, uafRequest, channelBinding.toJson(), uafResponseRequestCode, nextPolicyEnabled);
	}

	/**
	 * Checks the security policy.
	 * @param activity the activity.
	 * @param uafResponseRequestCode the uafResponseRequestCode.
	 * @param policyJson the security Policy.
	 * @return false if the request could not be processed.
	 */
	public static boolean checkPolicy(Activity activity, int uafResponseRequestCode, String policyJson) {
		UafMessage policy;

		if(activity ==  null) {
			Log.w("UafClient", "activity is null");
			return false;
		}


		try {
			policy = UafMessage.fromJson(policyJson);
		} catch (IllegalArgumentException | IllegalStateException e) {
			Log.w("UafClient", "UafMessage.fromJson(" + policyJson + ") is failed", e);
			return false;
		}
		// The request code is attached to the operation first; the SDS flag is decided below
		// before execute runs.
		Operation operation = Operations.newCheckPolicy(activity, policy).setRequestCode(uafResponseRequestCode);

		/* setSdsClientEnabled */
		if (FidoOperation.sdsClientPackage == null) {
			AuthenticatorAppSelector.context = activity;
			AuthenticatorAppSelector selector = AuthenticatorAppSelector.InstanceHolder.INSTANCE;
			selector.selectInstalledApp();
			AuthenticatorAppSelector.context = activity;
			FidoOperation.sdsClientPackage = selector.selectedApp.sdsClientPackage;
		}
		// This is a plain substring test on the raw policy text: if the JSON mentions the selected
		// package name anywhere, the SDS client is disabled; otherwise it is enabled.
		if (policyJson.contains(FidoOperation.sdsClientPackage)) {
			operation.setSdsClientEnabled(false);
		} else {
			operation.setSdsClientEnabled(true);
		}

		/* execute check policy */
		return operation.execute();

	}

	/**
	 * Unlike the Activity overload, the policy JSON is passed on unparsed, and the SDS flag is not
	 * set here.
	 */
	public static boolean checkPolicy(android.content.Context context, int uafResponseRequestCode, String policyJson, OperationResultListener resultListener) {

		if(context ==  null) {
			Log.w("UafClient", "context is null");
			return false;
		}
		UafClient.resultListener = resultListener;

		ChannelBinding channelBinding = ChannelBinding.newBuilder().build();
		return Operations.newCheckPolicyWithListener(context, policyJson, channelBinding.toJson(), uafResponseRequestCode);

	}
	/**
	 * A request from the service provider to start a discover operation.
	 * @param context the context.
	 * @param uafResponseRequestCode the uafResponseRequestCode.
	 */
	public static boolean discover(android.content.Context context, int uafResponseRequestCode, OperationResultListener resultListener) {
		// Unlike the process methods, this overload also rejects a null listener, logging the
		// reason and returning false.
		String errMsg = null;
		
		if(context == null) {
			errMsg = "Context is null";
		} else if (resultListener == null) {
		  errMsg = "Listener is null";
		} else {
		  UafClient.resultListener = resultListener;
		  return Operations.newDiscoverOperationWithListener(context, uafResponseRequestCode);
		}
		
		Log.w("UafClient", errMsg);
		return false;
	}
	public static boolean discover(Activity activity, int uafResponseRequestCode) {
		if(activity ==  null) {
			Log.w("UafClient", "activity is null");
			return false;
		}
		// The verbose log level is set only on this path.
		Log.setLogLevel(android.util.Log.VERBOSE);
		return Operations.newDiscoverOperation(activity, uafResponseRequestCode);
	}

	/**
	 * Returns the UAFRequest Json string
	 * @param operation the operation type such as Reg, Auth or Dereg.
	 * @param url the get UAF request URL.
	 * @param accessToken the RP context JSON string.
	 * @return ReturnUafRequest
	 */
	public static ReturnUafRequest getUafRequest(String operation, String url, String accessToken) {
		Log.v("UafClient", "getUafRequest");
		// These bounds are inclusive; a registration user name of 0 or 129 characters fails, and 1
		// or 128 passes.
		int minUsernameLength = 1;
		int maxUsernameLength = 128;
		int minUserAuthenticatorIdLength = 1;
		int maxUserAuthenticatorIdLength = 128;

		// The URL is checked before the token is parsed, so a bad URL returns null even when the
		// token is also invalid.
		if (!URLUtil.isValidUrl(url)){
			Log.w("UafClient", "Uri is invalid");
			return null;
		}

		try {
			// Only "Reg" and "Dereg" are validated; "Auth" and any other operation string skip
			// straight to building the request.
			if ("Reg".equals(operation)) {
				RpContext rpContext = RpContext.fromJson(accessToken);
				String userName = rpContext.getUserName();
				// A null name throws NullPointerException and a bad length throws
				// IllegalStateException; both are caught below and turn into null.
				userName = Preconditions.checkNotNull(userName, "userName is NULL");
				Preconditions.checkState(Range.closed(minUsernameLength, maxUsernameLength).contains(userName.length()),"Length of username is invalid(cur:%s, max:" + maxUsernameLength + ")", userName.length());
			} else if ("Dereg".equals(operation)) {
				RpContext rpContext = RpContext.fromJson(accessToken);
				String userName = rpContext.getUserName();
				// Deregistration allows an empty or missing user name only when the token carries
				// a non-empty device id.
				if(userName == null || userName.length() == 0) {
					String deviceId = rpContext.getDeviceId();
					if(deviceId == null || deviceId.length() == 0) {
						Log.w("UafClient", "userName and deviceId is empty");
						return null;
					}
				} else {
					Preconditions.checkState(Range.closed(minUserAuthenticatorIdLength, maxUserAuthenticatorIdLength).contains(userName.length()),"Length of username is invalid(cur:%s, max:" + maxUserAuthenticatorIdLength + ")", userName.length());

				}
			}
		} catch (IllegalStateException | NullPointerException | IllegalArgumentException e) {
			Log.w("UafClient", e.getMessage());
			return null;
		}

		String jsonContext = null;
		try {
			// A null token leaves jsonContext null, so the request is built with a null context.
			if(accessToken != null) {
				Context rpToken = Context.newBuilder(null, accessToken).build();
				jsonContext = rpToken.toJson();
			}
		} catch (IllegalStateException e) {
			Log.w("UafClient", "Context occurs IllegalStateException");
			return null;
		}

		String getUafRequestJson = null;
		try {
			getUafRequestJson = GetUafRequest.newBuilder().setOperation(operation).setContext(jsonContext).build().toJson();

		} catch (IllegalStateException e) {
			Log.w("UafClient", "GetUafRequest occurs IllegalStateException");
			return null;
		}

		Log.v("UafClient", "POST GetUafRequest: " + getUafRequestJson);
		// Timeouts are applied on every call because RetrofitClient keeps them as its own
		// settings.
		RetrofitClient.setReadTimeout(readTimeout);
		RetrofitClient.setConnectionTimeout(connectionTimeout);
		String uafRequestJson = RetrofitClient.postRequest(url, getUafRequestJson, "", "");

		// An empty body from postRequest counts as failure and returns null.
		if (uafRequestJson.equals("")) {
			Log.w("UafClient", "POST GetUafRequestJson returned null");
			return null;
		}
		Log.d("UafClient", "POST GetUafRequestJson returned: " + uafRequestJson);
		ReturnUafRequest returnUafRequest = null;
		try {
			com.zennelor.nexsign.spec.uaf.transport.ReturnUafRequest request = com.zennelor.nexsign.spec.uaf.transport.ReturnUafRequest.fromJson(uafRequestJson);
			// The parsed request is paired with the headers RetrofitClient reports after this
			// POST.
			returnUafRequest = new ReturnUafRequest(request, RetrofitClient.getHeaders());
		} catch (IllegalArgumentException | IllegalStateException e) {
			// A parse failure is only logged, so the method falls through and returns null.
			Log.w("UafClient", "ReturnUafRequest.fromJson(" + uafRequestJson + ") is failed", e);
		}
		return returnUafRequest;
	}

	public static ReturnUafRequest getRegistrationRequest(String url, String accessToken) {
		return getUafRequest("Reg", url, accessToken);
	}

	public static ReturnUafRequest getAuthenticationRequest(String url, String accessToken) {
		return getUafRequest("Auth", url, accessToken);
	}

	public static ReturnUafRequest getDeregistrationRequest(String url, String accessToken) {
		return getUafRequest("Dereg", url, accessToken);
	}

	/**
	 * SendUafResponse to server
	 * @param data the Data Intent
	 * @param url the send UAF response URL.
	 * @param accessToken the context JSON string.
	 * @return ServerResponse The Server response
	 */
	public static ServerResponse sendUafResponse(Intent data, String url, String accessToken, Activity activity) {

		Log.v("UafClient", "sendUafResponse");

		if (!URLUtil.isValidUrl(url)){
			Log.w("UafClient", "Uri is invalid");
			return null;
		}

		// The Intent must carry the "UAF_OPERATION_RESULT" type and error code 0; any other
		// outcome from checkIntentResult returns null with nothing sent.
		int res = checkIntentResult(data, "UAF_OPERATION_RESULT");
		if (res != 0) {
			return null;
		}

		UafMessage uafResponse;
		// The UAF response JSON comes from the "message" extra of the result Intent.
		String inMessage = data.getStringExtra("message");

		if(inMessage ==  null) {
			Log.w("UafClient", "Intent does not contain message");
			return null;
		}

		try {
			uafResponse = UafMessage.fromJson(inMessage);
		} catch (IllegalArgumentException | IllegalStateException e) {
			Log.w("UafClient", "UafMessage.fromJson(" + inMessage + ") is failed", e);
			return null;
		}

		String jsonContext = null;
		try {
			if(accessToken != null) {
				Context rpToken = Context.newBuilder(null, accessToken).build();
				jsonContext = rpToken.toJson();
			}
		} catch (IllegalStateException e) {
			Log.w("UafClient", "Context occurs IllegalStateException");
			return null;
		}

		String sendUafResponseJson = null;
		try {
			// Only the protocol message of the parsed response is sent, wrapped with the same
			// context JSON built from the token.
			SendUafResponse sendUafResponse = SendUafResponse.newBuilder(uafResponse.getUafProtocolMessage()).setContext(jsonContext).build();
			sendUafResponseJson = sendUafResponse.toJson();
		} catch (IllegalStateException e) {
			Log.w("UafClient", "sendUafResponse builder occurs IllegalStateException");
			return null;
		}

		Log.v("UafClient", "POST SendUafResponse: " + sendUafResponseJson);
		RetrofitClient.setReadTimeout(readTimeout);
		RetrofitClient.setConnectionTimeout(connectionTimeout);
		String serverResponseJson = RetrofitClient.postResponse(url, sendUafResponseJson, "", "");

		// For an empty reply to a registration response, the failure is reported locally with
		// status 1408; for other operations null is returned with no notification.
		if (serverResponseJson == null || serverResponseJson.isEmpty()) {
			if(uafResponse.getOperationType().equals("Reg")) {
				notifyUafResults(activity, 1408, uafResponse);
			}
			Log.w("UafClient", "POST SendUafResponse returned null");
			return null;
		}

		Log.v("UafClient", "POST SendUafResponse returned: " + serverResponseJson);
		ServerResponse serverResponse = null;
		try {
			com.zennelor.nexsign.spec.uaf.transport.ServerResponse response = com.zennelor.nexsign.spec.uaf.transport.ServerResponse.fromJson(serverResponseJson);
			serverResponse = new ServerResponse(response, RetrofitClient.getHeaders());
		} catch (IllegalArgumentException | IllegalStateException e) {
			Log.w("UafClient", "ServerResponse.fromJson(" + serverResponseJson + ") is failed", e);
			return null;
		}
		// Any status other than 1200 and 1202 on a registration response triggers notifyUafResults
		// with that status, yet the server response is still returned so the caller sees it.
		if (serverResponse.getStatusCode() != 1200 && serverResponse.getStatusCode() != 1202) {
			if(uafResponse.getOperationType().equals("Reg")) {
				notifyUafResults(activity, serverResponse.getStatusCode(), uafResponse);
			}
		}
		return serverResponse;
	}

	public static ServerResponse sendRegistrationResponse(Intent data, String url, String accessToken) {
		// These overloads pass a null activity, which reaches notifyUafResults whenever a
		// registration is reported.
		return sendUafResponse(data, url, accessToken, null);
	}

	public static ServerResponse sendRegistrationResponse(Intent data, String url, String accessToken, Activity activity) {
		return sendUafResponse(data, url, accessToken, activity);
	}

	public static ServerResponse sendAuthenticationResponse(Intent data, String url, String accessToken) {
		return sendUafResponse(data, url, accessToken, null);
	}

	public static ServerResponse sendAuthenticationResponse(Intent data, String url, String accessToken, Activity activity) {
		return sendUafResponse(data, url, accessToken, activity);
	}

	/**
	 * True only when the Intent is a well-formed "UAF_OPERATION_RESULT" whose error code is 0.
	 */
	public static boolean getDeregistrationResponse(Intent data) {
		int res = checkIntentResult(data, "UAF_OPERATION_RESULT");
		if (res == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when the Intent is a well-formed "CHECK_POLICY_RESULT" whose error code is 0.
	 */
	public static boolean getCheckPolicyResponse(Intent data) {
		int res = checkIntentResult(data, "CHECK_POLICY_RESULT");
		if (res == 0) {
			return true;
		} else {
			return false;
		}
	}

	public static DiscoveryData getDiscoverResponse(Intent data) {
		// A missing extra, a wrong type or a non-zero error code gives null, and so does a missing
		// or unparsable discoveryData string below.
		int res = checkIntentResult(data, "DISCOVER_RESULT");
		if (res != 0) {
			return null;
		}

		String discoveryData = data.getStringExtra("discoveryData");
		Log.w("UafClient", "Get DiscoveryData" + "("+ discoveryData +")");


		if (discoveryData != null) {
			try {
				// The second argument to fromJson is passed as false; the parsed common message is
				// then wrapped in the SDK DiscoveryData type.
				DiscoveryData sdkDiscoveryData = new DiscoveryData(com.zennelor.nexsign.client.uaf.client.common.message.DiscoveryData.fromJson(discoveryData, false));
				return sdkDiscoveryData;
			} catch (IllegalArgumentException | IllegalStateException e) {
				Log.w("UafClient", "DiscoveryData.fromJson(" + discoveryData + ") is failed", e);
			}
		}
		return null;

	}

	/**
	 * Returns 255 for a null Intent or a missing "errorCode" extra; otherwise the short extra is
	 * widened to int, so a stored -1 comes back as -1.
	 */
	public static int getErrorCode(Intent data) {
		short errorCode;
		if (data == null) {
			Log.w("UafClient", "data is null");
			return 255;
		}
		errorCode = data.getShortExtra("errorCode", (short)255);
		return errorCode;
	}


	/**
	 * Three checks run in order, and each failure returns 255: a null Intent, a missing
	 * "componentName" extra (only its presence is checked) and an intent type that differs from
	 * actionPrefix. For example, a "DISCOVER_RESULT" Intent checked against "CHECK_POLICY_RESULT"
	 * gives 255 even when its error code is 0.
	 */
	public static int checkIntentResult(Intent data, String actionPrefix) {
		int errorCode = 0xff;
		String intentType = null;

		if (data == null) {
			Log.w("UafClient", "data is null");
			return errorCode;
		}

		String componentName = data.getStringExtra("componentName");
		if (componentName == null) {
			Log.w("UafClient", "Intent received from invalid FIDO Client: " + componentName);
			return errorCode;
		}

		intentType = data.getStringExtra("UAFIntentType");
		if (intentType == null || !actionPrefix.equals(intentType)) {
			Log.w("UafClient", "Invalid intent type: " + intentType);
			return errorCode;
		}
		return data.getShortExtra("errorCode", (short)255);
	}

	/**
	 * Each packet is a 2-byte header followed by the samples as little-endian 16-bit values; 2560
	 * samples give 2 + 5120 = 5122 bytes.
	 */
	public static boolean sendAudioStream(short[] data) {
		String errMsg = null;
		if (data != null) {
			byte []header = new byte[2];
			byte []byteBuf = convertShortToByteAsLittleEndian(data)	;
			int dataLen = header.length + byteBuf.length;
			byte []adata = new byte[dataLen];
			short []emptyFrame = new short[1280];
			short []frame = new short[1280];
			// Samples 1280 through 2559 are copied out, so data must hold at least 2560 samples; a
			// shorter array throws from arraycopy, and only IOException is caught below.
			System.arraycopy(data, 1280, frame, 0, 1280);
			// The first header byte is 1 here, while stopAudioStream sends a packet whose first
			// byte is 0.
			header[0] = 1;
			// second header byte flags a silent second frame
			header[1]	= (byte) (Arrays.equals(emptyFrame, frame) ? 1 : 0);
			System.arraycopy(header, 0, adata, 0, header.length);
			System.arraycopy(byteBuf, 0, adata, header.length, byteBuf.length);
			try {
				// Each call opens a new UDP socket and closes it in the finally block, so no
				// socket outlives the call even when send throws.
				InetAddress address = InetAddress.getByName("127.0.0.1");
				DatagramPacket packet = new DatagramPacket(adata, adata.length, address, 11111);
				DatagramSocket	ds = new DatagramSocket();
				try {
					ds.send(packet);
				} finally {
					ds.close();
				}
				return true;
			} catch (IOException e) {
				errMsg = "IOException: " + Log.getStackTraceString(e);
			}
		} else {
		  errMsg = "Audio data is null";
		}
		
		// Reached for a null array or an IOException; the reason is logged and false is returned.
		Log.d("UafClient", errMsg);
		return false;	
	}

	public static boolean stopAudioStream() {
		try {
			// The stop packet is 5121 bytes, all zero; the explicit assignment only restates that
			// the first byte is 0.
			byte []adata = new byte[5121];
			adata[0] = 0;
			InetAddress address = InetAddress.getByName("127.0.0.1");
			DatagramPacket packet = new DatagramPacket(adata, adata.length, address, 11111);
			DatagramSocket ds = new DatagramSocket();
			try {
				ds.send(packet);
			} finally {
				ds.close();
			}
			return true;
		} catch (IOException e) {
			Log.d("UafClient", "IOException: " + Log.getStackTraceString(e));
			return false;
		}		
	}

	@Deprecated
	public static void setAuthenticatorCustomColor(android.content.Context baseContext, Properties p) {
		// A missing property defaults to the decimal string of a packed ARGB int with full alpha,
		// so Color.rgb(255, 255, 255) becomes "-1" and most defaults come out negative.
		String color = p.getProperty("themeColor", String.valueOf(Color.rgb(60, 74, 88)));
		String textcolor = p.getProperty("textColor", String.valueOf(Color.rgb(255, 255, 255)));
		String enrolledColor = p.getProperty("enrolledColor", String.valueOf(Color.rgb(56, 210, 201)));
		String enrollReadyColor = p.getProperty("enrollReadyColor", String.valueOf(Color.rgb(119, 129, 138)));
		String passphraseSelectedColor = p.getProperty("passphraseSelectedColor", String.valueOf(Color.rgb(56, 210, 201)));
		String passphraseAreaColor = p.getProperty("passphraseAreaColor", String.valueOf(Color.rgb(46, 56, 67)));
		String customPassphraseColor = p.getProperty("customPassphraseColor", String.valueOf(Color.rgb(56, 210, 201)));
		String errorMessageColor = p.getProperty("errorMessageColor", String.valueOf(Color.rgb(250, 90, 90)));
		String okButtonTextColor = p.getProperty("okButtonTextColor", String.valueOf(Color.rgb(60, 74, 88)));
		String okButtonDisabled = p.getProperty("okButtonDisabled", String.valueOf(Color.rgb(91, 107, 122)));
		String okButtonActivated = p.getProperty("okButtonActivated", String.valueOf(Color.rgb(22, 182, 173)));
		String okButtonPressed = p.getProperty("okButtonPressed", String.valueOf(Color.rgb(74, 213, 205)));

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Values are joined into the URI without encoding, and the Intent names no component, so
		// Android resolves it from the data URI alone.
		intent.setData(Uri.parse("bioSetting://bioManagerlib?type=faceandvoice" +
				"&vendor=sensory" +"&themeColor=" + color +
				"&textColor=" + textcolor +
				"&enrolledColor=" + enrolledColor +
				"&enrollReadyColor=" + enrollReadyColor +
				"&passphraseSelectedColor=" + passphraseSelectedColor +
				"&passphraseAreaColor=" + passphraseAreaColor +
				"&customPassphraseColor=" + customPassphraseColor +
				"&errorMessageColor=" + errorMessageColor +
				"&okButtonTextColor=" + okButtonTextColor +
				"&okButtonDisabled=" + okButtonDisabled +
				"&okButtonActivated=" + okButtonActivated +
				"&okButtonPressed=" + okButtonPressed));
		baseContext.startActivity(intent);
	}

	public static void notifyUafResults(Activity activity, int statusCode, UafMessage uafResponse) {

		// The response is parsed as a registration response list, so this method expects a
		// registration message.
		RegistrationResponseList responseList = RegistrationResponseList.fromJson(uafResponse.getUafProtocolMessage());

		for (RegistrationResponse response : responseList.getRegistrationResponseList()) {
			for(AuthenticatorRegistrationAssertion assertion : response.getAuthRegAssertionList()) {

				String assertionString = assertion.getAssertion();
				// Each assertion string is base64url-decoded before being parsed as a registration
				// assertion.
				byte[] decodedAssertion = BaseEncoding.base64Url().decode(assertionString);
				RegAssertion regAssertion;
				try {
					regAssertion = new RegAssertion(decodedAssertion);
				} catch (IllegalStateException e) {
					Log.w("UafClient", "new RegAssertion(" + Arrays.toString(decodedAssertion) + ") is failed", e);
					// An assertion that cannot be parsed is logged and skipped, and the loop goes
					// on to the next one.
					continue;
				}

				Operation operation;
				// The choice uses the package name cached by checkPolicy: an AAID that contains it
				// disables the SDS client, and any other AAID enables it.
				if (regAssertion.getKrd().getAaid().contains(FidoOperation.sdsClientPackage)) {
					operation = Operations.newNotifyUafResult(activity, statusCode, uafResponse);
					operation.setSdsClientEnabled(false);
				} else {
					operation = Operations.newNotifyUafResult(activity, statusCode, uafResponse);
					operation.setSdsClientEnabled(true);
				}
				// One notify operation runs for each parsed assertion, so a list with two
				// assertions notifies twice with the same status and message.
				operation.execute();
			}
		}
	}


	/**
	 * Writes each short as two bytes, low byte first: {0x0102} becomes {0x02, 0x01}, and an empty
	 * array gives an empty result.
	 */
	public static byte[] convertShortToByteAsLittleEndian(short[] s) {

		// The buffer is sized exactly at two bytes per sample, so array() returns the full backing
		// array with no unused tail.
		ByteBuffer myBuffer = ByteBuffer.allocate(s.length * 2).order(ByteOrder.LITTLE_ENDIAN);

		for (int index = 0; index != s.length; index++) {
			myBuffer.putShort(s[index]);
		}
		return myBuffer.array();
	}
	
}
