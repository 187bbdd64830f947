/*
 * Hosts a bound Android service whose lifecycle callbacks mostly just log. Destruction also clears
 * the facet-ID cache and empties the authenticator registry. Requests enter through the static
 * dispatchIntent. It maps an action string, and for UAF operations the type inside the parsed
 * message, to one handler object. It then runs that handler synchronously on the caller's thread.
 */
package com.zennelor.nexsign.client.uaf.client;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

import uaf.asm.client.AsmOperationHandler;
import uaf.asm.client.AuthenticationOperation;
import uaf.asm.client.AuthenticatorRegistry;
import uaf.asm.client.CheckPolicyOperation2;
import uaf.asm.client.DeregistrationOperation;
import uaf.asm.client.DiscoveryOperation2;
import uaf.asm.client.FacetIdResolver;
import uaf.asm.client.OperationArgs;
import uaf.asm.client.RegistrationOperation2;
import uaf.asm.client.RegistrationResultTask;

public class OxygenService extends Service {
  public final LocalBinder binder = new LocalBinder();

  public final class LocalBinder extends Binder {
    // Gives the bound client access to the running service
    OxygenService getService() {
      return OxygenService.this;
    }
  }

  @Override
  public final IBinder onBind(Intent intent) {
    Log.v("OxygenService", "Enter onBind(" + intent + ")");
    // Returning the LocalBinder lets OxygenServiceConnection cast the IBinder back and call
    // getService, so binding works only within the same process.
    return binder;
  }

  @Override
  public final void onCreate() {
    Log.v("OxygenService", "Enter onCreate()");
    super.onCreate();
  }

  @Override
  public final boolean onUnbind(Intent intent) {
    Log.v("OxygenService", "Enter onUnbind(" + intent + ")");
    return super.onUnbind(intent);
  }

  @Override
  public final void onRebind(Intent intent) {
    Log.v("OxygenService", "Enter onRebind(" + intent + ")");
    super.onRebind(intent);
  }

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    Log.v("OxygenService", "Enter onStartCommand(" + intent + ", " + flags + ", " + startId + ")");

    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public final void onDestroy() {
    Log.v("OxygenService", "Enter onDestroy()");
    super.onDestroy();

    // Stop all services
    FacetIdResolver facetIdResolver = FacetIdResolver.INSTANCE;
    Log.v("k1", "stop() is called");
    // Clearing this map keeps a later service instance in the same process from reusing facet
    // lists fetched earlier.
    facetIdResolver.trustedFacetsCache.map.clear();

    AuthenticatorRegistry registry = AuthenticatorRegistry.SingletonHolder.INSTANCE;
    Log.v("r", "Enter stop()");
    // The maps and flag are reset under the registry's own lock, so code synchronizing on it never
    // sees a half-cleared state.
    synchronized (registry) {
      registry.componentNames.clear();
      registry.authenticatorInfos.clear();
      registry.keyIdsByAaid.clear();
      registry.initialized = false;
    }
  }

  /**
   * action must not be null, since a String switch throws NullPointerException on null. This
   * method returns only after the handler's run() finishes. An unknown action logs a warning and
   * runs nothing.
   */
  public static void dispatchIntent(String action, OperationArgs args) {
    AsmOperationHandler operationHandler;
    switch (action) {
      case "UAF_OPERATION": {
        // args is checked only for this action; the other actions hand it to their handlers
        // unchecked.
        Preconditions.checkArgument(args != null, "input args is NULL");
        final UafMessage uafMessage;
        try {
          uafMessage = UafMessage.fromJson(args.uafMessage);
        } catch (IllegalArgumentException | IllegalStateException e) {
          throw new IllegalArgumentException("UafMessage.fromJson(" + args.uafMessage + ") is failed", e);
        }

        final String operationType = uafMessage.getOperationType();
        // Matching is case-sensitive, so "reg" reaches default and throws.
        switch (operationType) {
          case "Reg":
            operationHandler = new RegistrationOperation2(args);
            break;
          case "Auth":
            operationHandler = new AuthenticationOperation(args);
            break;
          case "Dereg":
            operationHandler = new DeregistrationOperation(args);
            break;
          default:
            throw new IllegalArgumentException("Unknown Operation");
        }
      }
      break;

      case "DISCOVER":
        operationHandler = new DiscoveryOperation2(args);
        break;

      case "UAF_OPERATION_COMPLETION_STATUS":
        operationHandler = new RegistrationResultTask(args);
        break;

      case "CHECK_POLICY":
        operationHandler = new CheckPolicyOperation2(args);
        break;

      default:
        Log.w("OxygenService", "Unsupported UAF Intent Type: ".concat(action));
        return;
    }

    Log.v(operationHandler.getTag(), "Enter execute()");
    operationHandler.run();
    Log.v(operationHandler.getTag(), "Exit execute()");
  }
}
