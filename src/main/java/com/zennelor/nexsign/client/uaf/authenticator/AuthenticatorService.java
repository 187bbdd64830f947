/*
 * Holds and runs the current authenticator operation for a client bound in the same process.
 * execute builds a task for the operation type, with a ResponseCallbackAdapter around the caller's
 * sender, and runs it at once on the calling thread. excuteNextStep reruns that same task with new
 * tags. The task stays in mOperation between calls, so a next step works only after an execute on
 * the same service instance.
 */
package com.zennelor.nexsign.client.uaf.authenticator;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

import unnamed.AuthTask;
import unnamed.AuthenticatorResponseSender;
import unnamed.BaseAuthenticator;
import unnamed.DeregisterCommandHandler;
import unnamed.GetInfoCommandHandler;
import unnamed.OpenSettingsTask;
import unnamed.RegisterCommandHandler;
import unnamed.UafAssertionTask;

/**
 * To run Authenticator
 * 
 */
public class AuthenticatorService extends Service {

	/**
	 * The binder hands out this service object directly, which works only for clients in the same
	 * process.
	 */
	private final IBinder mBinder = new LocalBinder();
	public static final String TAG = AuthenticatorService.class.getSimpleName();
	private AuthTask mOperation = null;

	public final class LocalBinder extends Binder {

		public AuthenticatorService getService() {
			return AuthenticatorService.this;
		}
	}

	/**
	 * Returns false before any execute, or after an unknown type left mOperation null; otherwise
	 * it sets the tags, runs the task and returns true.
	 */
	public boolean excuteNextStep(List<String> tags) {
		if (mOperation != null) {
			BaseAuthenticator operation = (BaseAuthenticator) mOperation;
			operation.tags = tags;
			operation.logState();
			operation.run();
			operation.logState();
			return true;
		} else {
			return false;
		}
	}

	public void execute(Context context, byte[] requestCommand, String operationType,
			AuthenticatorResponseSender activity) {
		ResponseCallbackAdapter listener = new ResponseCallbackAdapter(activity);

		// Matching is case-sensitive; for example "Authenticate" creates a UafAssertionTask.
		switch (operationType) {
		case "Register":
			mOperation = new RegisterCommandHandler(listener, context, requestCommand);
			break;
		case "Authenticate":
			mOperation = new UafAssertionTask(listener, context, requestCommand);
			break;
		case "Deregister":
			mOperation = new DeregisterCommandHandler(listener, context, requestCommand);
			break;
		case "GetInfo":
			mOperation = new GetInfoCommandHandler(listener, context, requestCommand);
			break;
		case "OpenSettings":
			mOperation = new OpenSettingsTask(listener, context, requestCommand);
			break;
		default:
			mOperation = null;
			break;
		}

		// an unknown operation type fails here with a NullPointerException
		BaseAuthenticator operation = (BaseAuthenticator) mOperation;
		operation.logState();
		operation.run();
		operation.logState();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// If the process is killed after a start, the system restarts the service and redelivers
		// the last intent.
		return START_REDELIVER_INTENT;
	}
}
