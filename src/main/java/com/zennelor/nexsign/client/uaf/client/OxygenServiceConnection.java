/*
 * Links the activity to OxygenService. Once bound, it stores the service on the activity and packs
 * the launching intent's extras and caller package into OperationArgs. It then runs an
 * OperationRunnable on a new single-thread executor. Losing the connection clears the stored
 * service and reports an error code.
 */
package com.zennelor.nexsign.client.uaf.client;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.common.message.ErrorCode;

import java.util.concurrent.Executors;

import uaf.asm.client.OperationArgs;
import uaf.asm.client.OperationRunnable;

public final class OxygenServiceConnection implements ServiceConnection {
  public final OxygenActivity activity;

  public OxygenServiceConnection(OxygenActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    Log.v("OxygenActivity", "Enter onServiceConnected(" + name + ", " + service + ")");

    // Any IBinder other than OxygenService's LocalBinder throws ClassCastException here.
    activity.mService = ((OxygenService.LocalBinder) service).getService();
    if (activity.mService != null) {
      Log.v("OxygenActivity", "Enter runService()");
      Intent intent = activity.getIntent();
      OperationArgs args = new OperationArgs(activity, activity, intent.getStringExtra("message"),
          intent.getStringExtra("origin"), intent.getStringExtra("channelBindings"),
          intent.getShortExtra("responseCode", (short) 1200), activity.getCallingPackage());
      // Runs off the main thread, where ServiceConnection callbacks are delivered.
      Executors.newSingleThreadExecutor().execute(new OperationRunnable(activity, args));
    } else {
      Log.e("OxygenActivity", "Occurred an error : " + Integer.toHexString(196641));
      activity.sendErrorCode(ErrorCode.UNKNOWN,
          196641);
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    Log.v("OxygenActivity", "Enter onServiceDisconnected(" + name + ")");

    activity.mService = null;
    Log.e("OxygenActivity", "Occurred an error : " + Integer.toHexString(196644));
    activity.sendErrorCode(ErrorCode.UNKNOWN,
        196644);
  }
}
