/*
 * A transparent, untitled activity that takes one request intent, checks it, and relays work
 * between the caller, a bound service and ASM activities. onCreate rejects rooted devices,
 * recreated instances and intents without a UAFIntentType. It then starts OxygenService and binds
 * it through OxygenServiceConnection. sendAsmRequest launches an ASM activity for a result.
 * onActivityResult hands each reply to the waiting UafAsmOperation, or passes a selected index to
 * mClientOperationCallback. The run ends through sendProtocolResponse (RESULT_OK) or sendErrorCode
 * (RESULT_CANCELED), and both call finish().
 */
package com.zennelor.nexsign.client.uaf.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.R;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.common.message.ErrorCode;
import com.zennelor.nexsign.client.uaf.client.common.message.UafIntentType;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

import uaf.asm.client.RequestTypeProvider;
import uaf.asm.client.AsmMessenger;
import uaf.asm.client.ResultCallback;
import uaf.asm.client.RootDetector;
import uaf.asm.client.UafAsmOperation;

public class OxygenActivity extends Activity implements AsmMessenger {
  public static final int DEFAULT_VALUE = 0;
  public OxygenService mService = null;
  public OxygenServiceConnection mServiceConnection = null;
  /**
   * Read from the launching intent in onCreate. It must be set before sendProtocolResponse runs,
   * because a switch on a null String throws NullPointerException.
   */
  public String mUafIntentType = null;
  public ResultCallback mClientOperationCallback = null;
  /**
   * Holds the callback from the latest sendAsmRequest. A second request made before the first
   * result arrives replaces it, and the first result then goes to the second callback.
   */
  public RequestTypeProvider mAsmOperationCallback = null;
  
  private static final String TAG = "OxygenActivity";
  
  /**
   * Request codes that onActivityResult uses to tell ASM replies apart from index-selection
   * results.
   */
  private static final int REQUEST_CODE_ASM = 0;
  private static final int REQUEST_CODE_CLIENT_OPERATION_CALLBACK = 1;
  
  /**
   * Maps the incoming intent type to its result type. Only UAF_OPERATION carries "message", and
   * only when the response is non-null. DISCOVER stores the response as discoveryData even if it
   * is null. CHECK_POLICY drops the response, and UAF_OPERATION_COMPLETION_STATUS adds no type at
   * all.
   */
  public final void sendProtocolResponse(final String response) {
    Log.v(TAG,"Enter sendProtocolResponse(response)");

    Intent responseIntent = new Intent();

    switch (mUafIntentType) {
      case "UAF_OPERATION":
        responseIntent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
        if (response != null) {
          responseIntent.putExtra("message", response);
        }
        break;
      case "CHECK_POLICY":
        responseIntent.putExtra("UAFIntentType", "CHECK_POLICY_RESULT");
        break;
      case "DISCOVER":
        responseIntent.putExtra("UAFIntentType", "DISCOVER_RESULT");
        responseIntent.putExtra("discoveryData", response);
        break;
      case "UAF_OPERATION_COMPLETION_STATUS":
        break;
      // An unknown type ends the activity through sendErrorCode instead, so the RESULT_OK steps
      // below are skipped.
      default:
        Log.e(TAG,"Occurred an error : " + Integer.toHexString(197122));
        sendErrorCode(ErrorCode.PROTOCOL_ERROR, 197122);
        return;
    }

    // Echoes back the component of the intent that launched this activity.
    responseIntent.putExtra("componentName",
                            getIntent().getComponent().toString());
    responseIntent.putExtra("errorCode", ErrorCode.NO_ERROR);

    setResult(RESULT_OK, responseIntent);

    finish();
  }

  /**
   * Rejects null arguments with IllegalArgumentException through Guava's checkArgument, stores the
   * callback, then starts an explicit intent carrying the ASM MIME type and the request under
   * "message".
   */
  @Override public final void sendAsmRequest(final String request,
                                             final ComponentName componentName,
                                             final RequestTypeProvider callback) {
    Log.v(TAG,"Enter sendAsmRequest(" +
        request + ", " + componentName + ", " + callback + ")");
    
    Preconditions.checkArgument(request != null, "request should never be null");
    Preconditions.checkArgument(componentName != null,
        "componentName should never be null");
    Preconditions.checkArgument(callback != null, "callback should never be null");
    
    mAsmOperationCallback = callback;
    
    Intent intent = new Intent();
    intent.setComponent(componentName);
    intent.setType("application/fido.uaf_asm+json");
    intent.putExtra("message", request);
    
    Log.v(TAG,"sendAsmRequest(intent : " + dumpIntent(intent) +
              ", requestCode : " + REQUEST_CODE_ASM + ")");
    try {
      startActivityForResult(intent,REQUEST_CODE_ASM);
      // this method guarantees that the Activity is displayed immediately.
      overridePendingTransition(0, 0);
    } catch (ActivityNotFoundException e) {
      Log.w(TAG,"Cannot Find ASMs to request");
      // hand an empty response to the waiting ASM operation
      UafAsmOperation operation = (UafAsmOperation) mAsmOperationCallback;
      Log.v(operation.getTag(), "processResponse(null)");
      operation.response = null;
      operation.responseLatch.countDown();
    }
  }
  
  /**
   * Lists each non-null extra as a "  +--key: value" line. A null extra is skipped and no extras
   * gives an empty string. Any exception gives a fixed failure text. Only extras are shown, never
   * the action or the component.
   */
  public static String dumpIntent(Intent data) {
    if (data == null) {
      return "null intent";
    }
    
    String logStatement = "";
    
    try {
      if (data.getExtras() != null) {
        for (final String key : data.getExtras().keySet()) {
          final Object obj = data.getExtras().get(key);
          if (obj != null) {
            final String str = obj.toString();
            final StringBuffer sb = new StringBuffer(logStatement).append("  +--").append(key)
                                                                  .append(": ").append(str)
                                                                  .append("\n");
            logStatement = sb.toString();
          }
        }
      }
    } catch (Exception e) {
      Log.e(TAG,"Message: " + e.getMessage());
      logStatement = "Intend dump failure";
    }
    
    return logStatement;
  }

  @Override public final void onActivityResult(final int requestCode,
                                               final int resultCode,
                                               final Intent data) {
    Log.v(TAG,"Enter onActivityResult(" +
                requestCode + ", " +
                resultCode + ", " +
                dumpIntent(data) + ")");

    switch (requestCode) {
      case REQUEST_CODE_ASM:
        // A result with no data, for example a cancelled ASM, is passed on as a null response
        // rather than treated as an error.
        final String messageBody = data == null ? null :
                                   data.getStringExtra("message");
        try {
          final RequestTypeProvider callback = mAsmOperationCallback;
          if(callback != null) {
            // hand the ASM response to the waiting ASM operation
            UafAsmOperation operation = (UafAsmOperation) callback;
            Log.v(operation.getTag(), "processResponse(" + messageBody + ")");
            operation.response = messageBody;
            operation.responseLatch.countDown();
          } else {
            Log.w(TAG,"mAsmOperationCallback is null.");
            Log.e(TAG,"Occurred an error : " +
                Integer.toHexString(196690));
            sendErrorCode(ErrorCode.UNKNOWN, 196690);
            return;
          }
        } catch (Exception e) {
          Log.e(TAG,e.getMessage() != null ? e.getMessage() : Log.getStackTraceString(e));
          Log.e(TAG,"Occurred an error : " +
              Integer.toHexString(196658));
          sendErrorCode(ErrorCode.UNKNOWN, 196658);
        }
        break;
      
      case REQUEST_CODE_CLIENT_OPERATION_CALLBACK:
        // Runs the callback on a new background thread so onActivityResult returns without
        // waiting; sendErrorCode may therefore be called from that thread.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
          @Override
          public void run() {
            try {
              if (data == null || data.getExtras() == null) {
                Log.w(TAG,"The argument(data or data.getExtras()) is null.");
                Log.e(TAG,"Occurred an error : " + Integer.toHexString(196691));
                sendErrorCode(ErrorCode.UNKNOWN, 196691);
                return;
              }
              // The extra must be an Integer or absent. An absent extra passes null to the
              // callback, and any other type throws ClassCastException, which is reported as an
              // error.
              Integer index = (Integer)data.getExtras()
                                           .get("AuthenticatorInfoSelectedIndex");
              ResultCallback callback = mClientOperationCallback;
              if(callback != null) {
                  callback.onResult(index);
              } else {
                Log.w(TAG,"mClientOperationCallback is null.");
                Log.e(TAG,"Occurred an error : " +
                        Integer.toHexString(196689));
                sendErrorCode(ErrorCode.UNKNOWN, 196689);
              }
            } catch (Exception e) {
              Log.e(TAG,e.getMessage() != null ?
                    e.getMessage() : Log.getStackTraceString(e));
              Log.e(TAG,"Occurred an error : " +
                  Integer.toHexString(196658));
              sendErrorCode(ErrorCode.UNKNOWN, 196658);
            }
          }
        });
        break;
      
      // An unknown request code stops the service before the error result is sent.
      default:
        Log.e(TAG,"Unexpected request code: " + requestCode);

        try {
          if (!stopService(new Intent(this, OxygenService.class))) {
            Log.w(TAG,"Failed to force stop Oxygen Service");
          }
        } catch (SecurityException e) {
          Log.e(TAG,"Message: " + e.getMessage());
        }
        Log.e(TAG,"Occurred an error : " +
            Integer.toHexString(196656));
        sendErrorCode(ErrorCode.UNKNOWN, 196656);
    }

    Log.v(TAG,"Exit onActivityResult");
  }

  /**
   * Codes not known to ErrorCode are replaced with UNKNOWN. UAFIntentType is added only when the
   * request type is known and has a result mapping. nexsignStatusCode is added only when it is
   * non-null and zero or above, so a negative value leaves it out.
   */
  public final void sendErrorCode(final short code, final Integer nexsignStatusCode) {
    Log.v(TAG,"sendErrorCode(" + code + ")");

    short shortCode = code;
    if (false == ErrorCode.contains(code)) {
      shortCode = ErrorCode.UNKNOWN;
    }

    Intent responseIntent = new Intent();
    
    if (mUafIntentType != null) {
      String resultIntentType = UafIntentType.getResultOfType(mUafIntentType);
      
      if (resultIntentType != null) {
        responseIntent.putExtra("UAFIntentType", resultIntentType);
      }
    }
    responseIntent.putExtra("componentName",
                            getIntent().getComponent().toString());
    responseIntent.putExtra("errorCode", shortCode);
    if(nexsignStatusCode != null && nexsignStatusCode >= 0) {
      responseIntent.putExtra("nexsignStatusCode", nexsignStatusCode);
    }

    setResult(RESULT_CANCELED, responseIntent);

    finish();
  }

  @Override public final void onCreate(final Bundle savedInstanceState) {
    Log.v(TAG,"Enter onCreate(" + savedInstanceState + ")");

    super.onCreate(savedInstanceState);
    
    // The theme and transparent style are applied, and the title bar removed, before any content
    // is shown.
    setTheme(getApplicationInfo().theme);
    getTheme().applyStyle(R.style.CltBackgroundTransparent, true);
    // Hide Title Bar.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // disable transition animation between Activities.
    overridePendingTransition(0, 0);
    
    // The device counts as rooted if "su" can be run or Build.TYPE is "eng". Otherwise it counts
    // as rooted when any path in rootDetector.paths exists.
    boolean checkPass = true;
    RootDetector rootDetector = RootDetector.SingletonHolder.INSTANCE;
    boolean suExecuted = false;
    try {
      Runtime.getRuntime().exec("su");
      suExecuted = true;
    } catch (IOException e) {
      // "su" could not be run
    }
    boolean rooted;
    if (!suExecuted && !"eng".equals(Build.TYPE)) {
      String[] paths = rootDetector.paths;
      File[] files = new File[paths.length];
      for (int i = 0; i < paths.length; i++) {
        files[i] = new File(paths[i]);
      }
      rooted = RootDetector.anyExists(files);
    } else {
      // "su" ran or this is an engineering build
      rooted = true;
    }
    if (rooted) {
      Log.v(TAG,"this is Rooted App");
      Log.e(TAG,"Occurred an error : " + Integer.toHexString(196720));
      // This runs before mUafIntentType is read, so this error result carries no UAFIntentType.
      sendErrorCode(ErrorCode.UNKNOWN, 196720);
      checkPass = false;
    }
    
    if (checkPass == false) {
      return;
    } else {
      // Verbose logging is switched on only once the root check has passed.
      Log.setLogLevel(android.util.Log.VERBOSE);
    }

    // A recreated instance is ended as a user cancel rather than resumed, because the service
    // connection and request state are not restored.
    if (savedInstanceState != null) {
      Log.d(TAG,"Oxygen Activity is finished. because it is resumed.");
      Log.e(TAG,"Occurred an error : " + Integer.toHexString(196611));
      sendErrorCode(ErrorCode.USER_CANCELLED, 196611);
      return;
    }
    
    Intent intent = getIntent();
    if (intent == null) {
      Log.w(TAG,"getIntent() returned null");
      Log.e(TAG,"Occurred an error : " + Integer.toHexString(197120));
      sendErrorCode(ErrorCode.PROTOCOL_ERROR, 197120);
      return;
    } else {
      // The UAFIntentType stored here decides the result type later written by
      // sendProtocolResponse and sendErrorCode.
      mUafIntentType = intent.getStringExtra("UAFIntentType");
      if (mUafIntentType == null) {
        Log.e(TAG,"Occurred an error : " + Integer.toHexString(197121));
        sendErrorCode(ErrorCode.PROTOCOL_ERROR, 197121);
        return;
      }
    }

    final Intent serviceIntent = new Intent(this, OxygenService.class);

    try {
      // On Android, startService returns null when the service cannot be found, which is reported
      // as an error.
      if (startService(serviceIntent) == null) {
        Log.e(TAG,"Failed to startService(" + serviceIntent + ")");
        Log.e(TAG,"Occurred an error : " + Integer.toHexString(196642));
        sendErrorCode(ErrorCode.UNKNOWN, 196642);
        return;
      }

      mServiceConnection = new OxygenServiceConnection(this);

      // If binding fails, the service that was just started is stopped again before the error is
      // sent.
      if (!bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
        Log.e(TAG,"Failed to bindService(" +
                  serviceIntent + ", " +
                  mServiceConnection + ", Context.BIND_AUTO_CREATE)");
        try {
          if (!stopService(new Intent(this, OxygenService.class))) {
            Log.w(TAG,"Failed to force stop Oxygen Service");
          }
        } catch (SecurityException e) {
          Log.e(TAG,"Message: " + e.getMessage());
        }
        Log.e(TAG,"Occurred an error : " + Integer.toHexString(196643));
        sendErrorCode(ErrorCode.UNKNOWN, 196643);
        return;
      }
    } catch (SecurityException e) {
      Log.e(TAG,"Message: " + e.getMessage());
      Log.e(TAG,"Occurred an error : " +
                Integer.toHexString(196657));
      sendErrorCode(ErrorCode.UNKNOWN, 196657);
    }
  }

  @Override public final void onDestroy() {
    Log.v(TAG,"Enter onDestroy()");

    super.onDestroy();

    // Unbinds at most once; clearing the field keeps a second onDestroy from unbinding again.
    if (mServiceConnection != null) {
      unbindService(mServiceConnection);
      mServiceConnection = null;
    }
  }
  
  @Override public final void onPause() {
    Log.v(TAG,"Enter onPause()");
  
    super.onPause();
    // this method guarantees that the Activity is transitioned immediately.
    overridePendingTransition(0, 0);
  }
  
  @Override public final void onResume() {
    Log.v(TAG,"Enter onResume()");
  
    super.onResume();
  }

  @Override public final void onStart() {
    Log.v(TAG,"Enter onStart()");

    super.onStart();
  }

  @Override public final void onStop() {
    Log.v(TAG,"Enter onStop()");

    super.onStop();
  }
}
