/*
 * Shared base for client operations that talk to ASMs: it builds the final challenge, picks a
 * protocol message by version, resolves the facet ID, discovers ASMs into a shared registry, runs
 * one ASM operation, turns non-success statuses into error replies, and offers matched
 * authenticators to the user. Error replies and the selector screen both go through the messenger
 * in OperationArgs, which is cast to OxygenActivity, so that messenger must be one. Subclasses
 * supply getTag, used as the log tag, and override onResult when a single authenticator is picked
 * without the selector.
 */
package uaf.asm.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.uaf.client.OxygenActivity;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.ui.AuthenticatorInfoMessage;
import com.zennelor.nexsign.client.uaf.client.ui.AuthenticatorSelector;
import com.zennelor.nexsign.spec.uaf.asm.AsmResponse;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.protocol.ChannelBinding;
import com.zennelor.nexsign.spec.uaf.protocol.FinalChallengeParams;
import com.zennelor.nexsign.spec.uaf.protocol.ProtocolMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class AsmOperationHandler implements ResultCallback {
    /**
     * Set by discoverAsms on its first call and reused afterwards; null until then.
     */
    public AuthenticatorRegistry asmRegistry;
    public final OperationArgs args;

    public AsmOperationHandler(OperationArgs operationArgs) {
        // Only the OperationArgs reference is checked here; its context and messenger are checked
        // later, inside discoverAsms, and only when discovery actually runs.
        Preconditions.checkArgument(operationArgs != null, "args is NULL");
        this.args = operationArgs;
    }

    /**
     * Returns the response only when its status is 0; every other status sends an error through
     * sendErrorResponse and returns null, so a null result usually means the error was already
     * reported.
     */
    public final AsmResponse executeAsmOperation(UafAsmOperation operation, String aaid) {
        Log.v(getTag(), "executeAsmOperation(" + operation + ", " + aaid + ") is called");
        AsmResponse response = operation.executeForAaid(aaid);
        // A null response from executeForAaid is only logged, with no error sent to the caller.
        if (response == null) {
            Log.w(getTag(), "There is no AsmResponse as given AAID");
            return null;
        }
        // Status 1, 2 and any unknown value map to client status 255, while status 3 maps to 3;
        // each passes the response's own error code along, so status 2 sends (255, that code).
        switch (response.getStatusCode()) {
            case 0:
                return response;
            case 1:
                Log.w(getTag(), "ASMResponse has StatusCode.UAF_ASM_STATUS_ERROR");
                sendErrorResponse((short) 255, response.getNexsignStatudCode());
                return null;
            case 2:
                Log.w(getTag(), "ASMResponse has StatusCode.UAF_ASM_STATUS_ACCESS_DENIED");
                sendErrorResponse((short) 255, response.getNexsignStatudCode());
                return null;
            case 3:
                Log.w(getTag(), "ASMResponse has StatusCode.UAF_ASM_STATUS_USER_CANCELLED");
                sendErrorResponse((short) 3, response.getNexsignStatudCode());
                return null;
            default:
                Log.w(getTag(), "ASMResponse has unsupported StatusCode");
                sendErrorResponse((short) 255, response.getNexsignStatudCode());
                return null;
        }
    }

    /**
     * Returns the first message in list order whose header version is 1.1 or 1.0, not the highest
     * one; for messages at [1.2, 1.0, 1.1] it returns the 1.0 message, and null when none match.
     */
    public final ProtocolMessage chooseMessage(List<? extends ProtocolMessage> list) {
        Log.v(getTag(), "chooseMessageAsVersion(" + list + ") is called");
        return (ProtocolMessage) Iterables.find(list, new UafV11OrV10Predicate(), null);
    }

    /**
     * Same search but with an exact version match; null if no message carries that version.
     */
    public final ProtocolMessage chooseMessageByVersion(List<? extends ProtocolMessage> list, Version version) {
        Log.v("a0", "chooseMessageAsVersion(" + list + ") is called");
        return (ProtocolMessage) Iterables.find(list, new MatchingVersionPredicate(version), null);
    }

    public final String getValidatedFacetId(Context context, String appId, String facetId, String callerId, Version version) {
        Log.v(getTag(), "getValidatedFacetId(context, " + appId + ", " + facetId + ", " + callerId + ") is called");
        Log.v(getTag(), "Caller: " + callerId);
        // The facet decision is delegated wholly to FacetIdResolver; note that callerId is passed
        // ahead of appId.
        return FacetIdResolver.INSTANCE.determineFacetId(context, callerId, appId, facetId, version);
    }

    public abstract String getTag();

    public final String createFinalChallenge(String appId, String challenge, String facetId, ChannelBinding channelBinding) {
        Log.v(getTag(), "createFinalChallenge(" + appId + ", " + challenge + ", " + facetId + ", " + channelBinding + ") is called");
        FinalChallengeParams params;
        // Builder failures of either exception type give null rather than an exception, so callers
        // must check for null.
        try {
            params = FinalChallengeParams.newBuilder(appId, challenge, facetId, channelBinding).build();
        } catch (IllegalStateException | IllegalArgumentException e) {
            Log.e(getTag(), "FinalChallengeParams.newBuilder(" + appId + ", " + challenge + ", " + facetId + ", " + channelBinding + ") is failed", e);
            return null;
        }
        try {
            // The JSON is taken as UTF-8 bytes and encoded with Guava's URL-safe Base64 alphabet,
            // which keeps the padding characters.
            return BaseEncoding.base64Url().encode(params.toJson().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.w(getTag(), "BaseEncoding.base64Url().encode(fcp) occur UnsupportedEncodingException");
            return null;
        }
    }

    /**
     * Discovery runs under the shared registry's lock, so only one handler performs it at a time;
     * the registry is marked initialized only when at least one AuthenticatorInfo was collected,
     * so a run that finds none is repeated on the next call.
     */
    public final AuthenticatorRegistry discoverAsms() {
        if (this.asmRegistry == null) {
            OperationArgs operationArgs = this.args;
            Context context = operationArgs.context;
            AsmMessenger asmMessenger = operationArgs.messenger;
            AuthenticatorRegistry singletonInstance = AuthenticatorRegistry.SingletonHolder.INSTANCE;
            synchronized (singletonInstance) {
                // Once initialized, the registry is reused as is and its stored context is not
                // replaced.
                if (singletonInstance.initialized) {
                    Log.v("r", "already started");
                } else {
                    Preconditions.checkArgument(context != null, "null context");
                    Preconditions.checkArgument(asmMessenger != null, "null o2Messenger");
                    // The three query results are concatenated in this order, which is also the
                    // order in which GetInfo requests are sent.
                    List uafAsmActivities = AuthenticatorRegistry.queryEmvAsmActivities(context);
                    List asmLibActivities = AuthenticatorRegistry.queryAsmLibActivities(context);
                    List seAsmActivities = AuthenticatorRegistry.querySeAsmActivities(context);
                    ArrayList asmActivities = new ArrayList();
                    asmActivities.addAll(uafAsmActivities);
                    asmActivities.addAll(asmLibActivities);
                    asmActivities.addAll(seAsmActivities);
                    if (asmActivities.isEmpty()) {
                        Log.w("r", "There is no FIDO AsmService");
                    } else {
                        Log.v("r", "Found " + asmActivities.size() + " ASM's");
                        Iterator it = asmActivities.iterator();
                        while (it.hasNext()) {
                            ResolveInfo resolveInfo = (ResolveInfo) it.next();
                            // An entry without activity or application info cannot name a
                            // component, so it is skipped.
                            if (resolveInfo.activityInfo == null || resolveInfo.activityInfo.applicationInfo == null) {
                                Log.w("r", "activityInfo or applicationInfo is NULL");
                            } else {
                                String description = "package : " + resolveInfo.activityInfo.applicationInfo.packageName + ", class : " + resolveInfo.activityInfo.name;
                                Log.v("r", description);
                                // these ASM activities are skipped
                                if ("com.sec.android.fido.uaf.asm.AsmActivity".equals(resolveInfo.activityInfo.name) || "com.samsung.android.authfw.asm.AsmActivity".equals(resolveInfo.activityInfo.name)) {
                                    Log.i("r", description);
                                } else {
                                    ComponentName componentName = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                                    // Each remaining ASM gets a fresh GetInfo request addressed to
                                    // its component with no authenticator index; a null reply is
                                    // logged and that ASM adds nothing to the registry.
                                    UafAsmOperation getInfoOperation = new GetInfoOperation(asmMessenger);
                                    getInfoOperation.component = componentName;
                                    getInfoOperation.authenticatorIndex = null;
                                    AsmResponse response = getInfoOperation.execute();
                                    if (response == null) {
                                        Log.w("r", "Null AsmResponse returned from GetInfo for " + description);
                                    } else {
                                        singletonInstance.handleGetInfoResponse(response, componentName);
                                    }
                                }
                            }
                        }
                    }
                    if (!singletonInstance.authenticatorInfos.isEmpty()) {
                        singletonInstance.initialized = true;
                    }
                    // The context is recorded on every uninitialized run, even when nothing was
                    // found.
                    singletonInstance.context = context;
                }
            }
            this.asmRegistry = singletonInstance;
        }
        return this.asmRegistry;
    }

    public final void sendErrorResponse(short statusCode, Integer errorCode) {
        // A null errorCode throws IllegalArgumentException; otherwise the pair goes to the
        // OxygenActivity first, and the log level follows the status: 0 verbose, 1 or 3 debug,
        // anything else warning.
        Preconditions.checkArgument(errorCode != null, "errMessage is NULL");
        ((OxygenActivity) this.args.messenger).sendErrorCode(statusCode, errorCode);
        if (statusCode == 0) {
            Log.v(getTag(), "" + errorCode);
        } else if (statusCode == 1 || statusCode == 3) {
            Log.d(getTag(), "" + errorCode);
        } else {
            Log.w(getTag(), "" + errorCode);
        }
    }

    @Override
    public void onResult(Integer result) {
        throw new UnsupportedOperationException();
    }

    /**
     * Turns each match group into one AuthenticatorInfoMessage built from its AAIDs in insertion
     * order; a group whose message constructor throws is logged and dropped.
     */
    public final boolean sendAuthenticatorInfos(List<MatchedAuthenticators> list) {
        Log.v(getTag(), "sendAuthenticatorInfosToSelector(" + list + ") is called");
        ArrayList<AuthenticatorInfoMessage> arrayList = new ArrayList<>();
        for (MatchedAuthenticators matchedAuthenticators : list) {
            try {
                LinkedHashSet aaids = new LinkedHashSet<>();
                aaids.addAll(matchedAuthenticators.authenticators.keySet());
                arrayList.add(new AuthenticatorInfoMessage(aaids));
            } catch (IllegalStateException | IllegalArgumentException e) {
                LinkedHashSet aaids = new LinkedHashSet<>();
                aaids.addAll(matchedAuthenticators.authenticators.keySet());
                Log.w(getTag(), "new AuthenticatorInfoMessage(matchedAuthenticators=" + aaids + ") occurred Exception.");
            }
        }
        // No usable group returns false; exactly one skips the UI and calls onResult with 0; two
        // or more open AuthenticatorSelector and return true.
        if (arrayList.isEmpty()) {
            Log.w(getTag(), "infoList is empty.");
            return false;
        } else if (1 == arrayList.size()) {
            Log.v(getTag(), "infoList size is 1");
            onResult(Integer.valueOf(0));
            return true;
        } else {
            OxygenActivity oxygenActivity = (OxygenActivity) this.args.messenger;
            Log.v("OxygenActivity", "Enter showAuthenticatorSelector(" + arrayList + ", " + this + ")");
            // The activity holds this handler as its callback before the selector starts; each
            // message is sent as JSON under "AuthenticatorInfoList" with request code 1.
            oxygenActivity.mClientOperationCallback = this;
            Intent intent = new Intent();
            intent.setClass(oxygenActivity.getApplicationContext(), AuthenticatorSelector.class);
            ArrayList<String> jsonList = new ArrayList<>();
            for (AuthenticatorInfoMessage message : arrayList) {
                jsonList.add(message.toJson());
            }
            intent.putStringArrayListExtra("AuthenticatorInfoList", jsonList);
            oxygenActivity.startActivityForResult(intent, 1);
            return true;
        }
    }
}
