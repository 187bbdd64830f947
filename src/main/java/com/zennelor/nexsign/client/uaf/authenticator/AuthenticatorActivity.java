/*
 * Runs one authenticator request for a caller and returns the outcome as an activity result.
 * onCreate starts and binds AuthenticatorService. Once it is connected, runService reads the
 * request bytes and type from the intent and hands them to the service on a background thread,
 * with this activity as the response sender. Results from sub-activities arrive in
 * onActivityResult and either continue the operation through excuteNextStep or end it with a
 * status. Outcomes go out through sendAuthenticatorResponse, but a request with missing bytes or
 * type returns RESULT_CANCELED with no data.
 */
package com.zennelor.nexsign.client.uaf.authenticator;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Window;

import com.zennelor.nexsign.client.biometricsmanager.BiometricsManager;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagNexsignErrorCode;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagNexsignErrorCodeResponse;

import java.util.List;
import java.util.concurrent.Executors;

import unnamed.AuthenticatorResponseSender;

/**
 * Activity running Authenticator operation
 * 
 */
public class AuthenticatorActivity extends Activity implements AuthenticatorResponseSender {

	/**
	 * These are the request codes onActivityResult accepts; any other code stops the service and
	 * reports an unknown error.
	 */
	public static final int ACTIVITY_REQUEST_AUTHENTICATOR = 1001;
	public static final int ACTIVITY_REQUEST_TRANSACTION_CONFIRMATION = 1002;

	/**
	 * These are intent extra keys: REQUEST_COMMAND and REQUEST_TYPE carry the request, STATUS_CODE
	 * and RESPONSE_COMMAND carry the result, and EXTENDED_ERROR_CODE carries error bytes from a
	 * sub-activity.
	 */
	public static final String STATUS_CODE = "statusCode";
	public static final String EXTENDED_ERROR_CODE = "nexsignStatusCode";
	public static final String REQUEST_TYPE = "requestType";
	public static final String REQUEST_COMMAND = "request_command";
	public static final String RESPONSE_COMMAND = "response_command";

	private final static String TAG = AuthenticatorActivity.class.getSimpleName();

	private AuthenticatorService mAuthenticatorService = null;
	private AuthenticatorResponseSender mResponseCallback = null;
	/**
	 * Holds the tags from the last authenticator sub-activity or executeNextStep call, which a
	 * retry reuses.
	 */
	private List<String> mUniqueIdList = null;
	/**
	 * Non-null once binding was attempted; onDestroy checks it to decide whether to unbind and
	 * stop the service.
	 */
	private ServiceConnection mConnection = null;
	static public Context sApplicationContext = null;

	/**
	 * Initiate BiometricsManager
	 */
	private void initBiometricsManager() {
		// Loads the class by name first, so initialization is skipped instead of failing when
		// BiometricsManager cannot be loaded.
		boolean biometricsManagerMissing = false;
		try {
			Class.forName("com.zennelor.nexsign.client.biometricsmanager.BiometricsManager");
		} catch (ClassNotFoundException | NoClassDefFoundError e) {
			biometricsManagerMissing = true;
		}

		if (biometricsManagerMissing) {
			return;
		}

		BiometricsManager.getInstance(this.getApplicationContext()).initialize();
	}

	/**
	 * To get a new ServiceConnection for bindService() operation
	 */
	private ServiceConnection newServiceConnection() {
		return new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				AuthenticatorService.LocalBinder localBinder = (AuthenticatorService.LocalBinder) service;

				// Each failure during connection reports its own extended error code, wrapped in a
				// TagNexsignErrorCodeResponse.
				if (localBinder != null) {
					mAuthenticatorService = localBinder.getService();
				} else {
					byte[] response = TagNexsignErrorCodeResponse
							.newBuilder(new TagNexsignErrorCode(65568)).encode();
					sendErrorCode(StatusCode.UAF_CMD_STATUS_ERR_UNKNOWN, response);
				}

				// runService needs the service reference, so it is called only once the binder has
				// produced one.
				if (mAuthenticatorService != null) {
					runService();
				} else {
					byte[] response = TagNexsignErrorCodeResponse
							.newBuilder(new TagNexsignErrorCode(65569)).encode();
					sendErrorCode(StatusCode.UAF_CMD_STATUS_ERR_UNKNOWN, response);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mAuthenticatorService = null;
				byte[] response = TagNexsignErrorCodeResponse
						.newBuilder(new TagNexsignErrorCode(65572)).encode();
				sendErrorCode(StatusCode.UAF_CMD_STATUS_ERR_UNKNOWN, response);
			}
		};
	}

	/**
	 * To run Authenticator service with proper request
	 */
	private void runService() {
		Intent intent = getIntent();
		final byte[] requestCommand = intent.getByteArrayExtra(REQUEST_COMMAND);
		final String requestType = intent.getStringExtra(REQUEST_TYPE);

		// A null or empty request or type ends the activity as cancelled without calling the
		// service.
		if (requestCommand == null || requestCommand.length == 0 || requestType == null || requestType.length() == 0) {
			setResult(RESULT_CANCELED, null);
			finish();
		} else {
			overridePendingTransition(0, 0);

			// The service runs the operation synchronously, so the work is moved off the main
			// thread, and an IllegalArgumentException or NullPointerException from it is reported
			// as an unknown error.
			Executors.newSingleThreadExecutor().execute(new Runnable() {
				@Override
				public void run() {
					try {
						overridePendingTransition(0, 0);
						mAuthenticatorService.execute(AuthenticatorActivity.this, requestCommand, requestType,
								mResponseCallback);
					} catch (IllegalArgumentException | NullPointerException e) {
						byte[] response = TagNexsignErrorCodeResponse
								.newBuilder(new TagNexsignErrorCode(65586)).encode();
						sendErrorCode(StatusCode.UAF_CMD_STATUS_ERR_UNKNOWN, response);
					}
				}
			});
		}
	}

	/**
	 * To stop AuthenticatorService
	 */
	private void stopAuthenticatorService() {
		Intent intent = null;

		try {
			intent = new Intent(AuthenticatorActivity.this, AuthenticatorService.class);
			stopService(intent);
		} catch (SecurityException e) {
			// the service could not be stopped; nothing more to do
		}
	}

	/**
	 * Stores the tags so that a later retry reuses them, then has the service rerun its current
	 * operation; returns false when the service holds no operation.
	 */
	public boolean executeNextStep(final List<String> uniqueIdList) {
		mUniqueIdList = uniqueIdList;

		return mAuthenticatorService.excuteNextStep(uniqueIdList);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTIVITY_REQUEST_AUTHENTICATOR:
		case ACTIVITY_REQUEST_TRANSACTION_CONFIRMATION:
			// A result without extras cannot carry a status, so it is reported as an unknown error
			// with no extended code.
			if (data == null || data.getExtras() == null) {
				sendErrorCode(StatusCode.UAF_CMD_STATUS_ERR_UNKNOWN, null);
				return;
			}

			int statusCode = (Integer) data.getExtras().get(STATUS_CODE);

			// status reported by the requested activity
			switch (statusCode) {
			// Status 1 continues the operation. For an authenticator request the returned
			// uniqueIdList first replaces the stored tags, while a transaction confirmation reuses
			// the earlier tags.
			case 1:
				if (requestCode == ACTIVITY_REQUEST_AUTHENTICATOR) {
					mUniqueIdList = data.getStringArrayListExtra("uniqueIdList");
				}

				Executors.newSingleThreadExecutor().execute(new Runnable() {
					@Override
					public void run() {
						boolean result = mAuthenticatorService.excuteNextStep(mUniqueIdList);

						if (!result) {
							sendErrorCode(StatusCode.UAF_CMD_STATUS_ERR_UNKNOWN, null);
						}
					}
				});
				break;
			// Status 0 maps to access denied, 2 to 4 map to user cancelled, and any other value
			// maps to unknown error; each forwards the sub-activity's extended error bytes.
			case 0:
				sendErrorCode(StatusCode.UAF_CMD_STATUS_ACCESS_DENIED, data.getByteArrayExtra(EXTENDED_ERROR_CODE));
				break;
			case 2:
			case 3:
			case 4:
				sendErrorCode(StatusCode.UAF_CMD_STATUS_USER_CANCELLED, data.getByteArrayExtra(EXTENDED_ERROR_CODE));
				break;
			default:
				sendErrorCode(StatusCode.UAF_CMD_STATUS_ERR_UNKNOWN, data.getByteArrayExtra(EXTENDED_ERROR_CODE));
				break;
			}
			break;
		default:
			stopAuthenticatorService();
			byte[] response = TagNexsignErrorCodeResponse
					.newBuilder(new TagNexsignErrorCode(65584)).encode();
			sendErrorCode(StatusCode.UAF_CMD_STATUS_ERR_UNKNOWN, response);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setThemeConfig();

		mResponseCallback = this;
		sApplicationContext = this;

		Intent intent = new Intent(this, AuthenticatorService.class);
		initBiometricsManager();

		try {
			// startService returns null when the service cannot be found, so binding is tried only
			// after the start succeeds.
			if (startService(intent) == null) {
				byte[] response = TagNexsignErrorCodeResponse
						.newBuilder(new TagNexsignErrorCode(65570)).encode();
				sendErrorCode(StatusCode.UAF_CMD_STATUS_ERR_UNKNOWN, response);
				return;
			}

			mConnection = newServiceConnection();

			// If binding fails, the started service is stopped before the error is reported.
			if (!bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
				stopAuthenticatorService();
				byte[] response = TagNexsignErrorCodeResponse
						.newBuilder(new TagNexsignErrorCode(65571)).encode();
				sendErrorCode(StatusCode.UAF_CMD_STATUS_ERR_UNKNOWN, response);
				return;
			}
		} catch (SecurityException e) {
			byte[] response = TagNexsignErrorCodeResponse
					.newBuilder(new TagNexsignErrorCode(65585)).encode();
			sendErrorCode(StatusCode.UAF_CMD_STATUS_ACCESS_DENIED, response);
			return;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unbinds before stopping, and only when a connection exists, then clears it so this runs
		// only once.
		if (mConnection != null) {
			unbindService(mConnection);
			stopAuthenticatorService();
			mConnection = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Passing 0 for both animations turns off the transition as the activity leaves the
		// screen.
		overridePendingTransition(0, 0);
	}

	@Override
	public void sendAuthenticatorResponse(short status, byte[] responseCommand) {
		Intent intent = new Intent();
		intent.putExtra(STATUS_CODE, status);
		intent.putExtra(RESPONSE_COMMAND, responseCommand);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * With retry, the current operation runs again on a background thread using the last stored
	 * tags; without it, the request ends as access denied.
	 */
	public void sendAuthenticatorRunning(boolean retry) {
		if (retry) {
			Executors.newSingleThreadExecutor().execute(new Runnable() {
				@Override
				public void run() {
					boolean result = mAuthenticatorService.excuteNextStep(mUniqueIdList);

					if (!result) {
						sendErrorCode(StatusCode.UAF_CMD_STATUS_ERR_UNKNOWN, null);
					}
				}
			});
		} else {
			sendAuthenticatorResponse(StatusCode.UAF_CMD_STATUS_ACCESS_DENIED, null);
		}
	}

	public void sendErrorCode(short statusCode, byte[] nexsignErrorCodeResponse) {
		sendAuthenticatorResponse(statusCode, nexsignErrorCodeResponse);
	}

	public void setThemeConfig() {
		setTheme(getApplicationInfo().theme);
		getTheme().applyStyle(R.style.AuthBackgroundTransparent, true);

		// requestWindowFeature must run before any content is added, which is why setThemeConfig
		// is called early in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
