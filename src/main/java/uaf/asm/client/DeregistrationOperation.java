/*
 * Handles a UAF deregistration message. It validates the arguments and parses the JSON protocol
 * message. It then walks every available authenticator, sends deregister commands for matching
 * entries and purges cached key ids in the shared registry. Each authenticator gets the 1.1
 * request when it advertises 1.1 and the list has one, otherwise the 1.0 request. Failed commands
 * are collected and reported once after the loop, while invalid arguments, an unusable list, a
 * missing hash or an unsupported request shape stop the run at once.
 */
package uaf.asm.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.uaf.client.OxygenActivity;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.common.message.Authenticator;
import com.zennelor.nexsign.spec.uaf.asm.DeregisterIn;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.protocol.ChannelBinding;
import com.zennelor.nexsign.spec.uaf.protocol.DeregisterAuthenticator;
import com.zennelor.nexsign.spec.uaf.protocol.DeregistrationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.DeregistrationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;

public final class DeregistrationOperation extends AsmOperationHandler {
    /**
     * Filled by run during argument checks and read for the rest of that call; it stays null if
     * parsing fails.
     */
    public DeregistrationRequestList deregistrationRequests;

    public DeregistrationOperation(OperationArgs operationArgs) {
        super(operationArgs);
    }

    @Override
    public final String getTag() {
        return "a0";
    }

    @Override
    public final void run() {
        String TAG = "a0";
        Log.v(TAG, "Run Deregistration(" + this.args + ")");
        Log.v(TAG, "Run validateArgs(" + this.args + ")");
        // Set only when every check below passes; each failure path just logs and leaves it false,
        // so a single error response follows.
        boolean isValidArgs = false;
        OperationArgs operationArgs = this.args;
        if (operationArgs == null || !operationArgs.isValid()) {
            StringBuilder sb = new StringBuilder("Invalid OperationArgs: ");
            sb.append(operationArgs);
            Log.e(TAG, sb.toString());
        } else {
            String uafMessage = operationArgs.uafMessage;
            if (uafMessage == null || operationArgs.channelBindings == null) {
                Log.e(TAG, "OperationArgs is invalid");
            } else {
                UafMessage messageFromJson = UafMessage.fromJson(uafMessage);
                // The operation type must be exactly "Dereg"; any other type is logged as a
                // warning and treated as invalid arguments.
                if (!messageFromJson.getOperationType().equals("Dereg")) {
                    Log.w(TAG, "args.getOperationType() is NOT 'DEREG'");
                } else {
                    try {
                        this.deregistrationRequests = DeregistrationRequestList.fromJson(messageFromJson.getUafProtocolMessage());
                        try {
                            // The parsed binding is discarded; parsing only verifies that the JSON
                            // is well formed.
                            ChannelBinding.fromJson(this.args.channelBindings);
                            isValidArgs = true;
                        } catch (IllegalArgumentException | IllegalStateException e) {
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("ChannelBinding.fromJson(");
                            sb2.append(this.args.channelBindings);
                            sb2.append(") is failed");
                            Log.e(TAG, sb2.toString(), e);
                        }
                    } catch (IllegalArgumentException | IllegalStateException e2) {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("DeregistrationRequestList.fromJson(");
                        sb3.append(messageFromJson.getUafProtocolMessage());
                        sb3.append(") is failed");
                        Log.e(TAG, sb3.toString(), e2);
                    }
                }
            }
        }
        if (!isValidArgs) {
            StringBuilder sb4 = new StringBuilder("Occurred an error : ");
            int errorCode = 197123;
            sb4.append(Integer.toHexString(errorCode));
            Log.e(TAG, sb4.toString());
            sendErrorResponse((short) 6, errorCode);
            return;
        }
        // A null from chooseMessage means no request in the list is usable, which is reported with
        // result code 4.
        if (chooseMessage(this.deregistrationRequests.getDeregistrationRequestList()) == null) {
            StringBuilder sb5 = new StringBuilder("Occurred an error : ");
            int errorCode = 196614;
            sb5.append(Integer.toHexString(errorCode));
            Log.e(TAG, sb5.toString());
            sendErrorResponse((short) 4, errorCode);
        } else {
            // Stays true unless a deregister command returns null; one failing authenticator does
            // not stop the others.
            boolean isSuccess = true;
            Iterator it = discoverAsms().getAvailableAuthenticators().iterator();
            while (true) {
                boolean supportsVersion11 = false;
                if (!it.hasNext()) {
                    break;
                }
                Authenticator authenticator = (Authenticator) it.next();
                // True when any listed version equals 1.1; for example, an authenticator listing
                // 1.0 and 1.1 gets the 1.1 request if the list has one.
                for (Version next : authenticator.getSupportedUafVersionList()) {
                    supportsVersion11 |= next.equals(Version.newBuilder(1, 1).build());
                }
                // An authenticator that supports 1.1 first tries the 1.1 request; any
                // authenticator falls back to the 1.0 request when that gives nothing.
                DeregistrationRequest deregistrationRequest = supportsVersion11 ? (DeregistrationRequest) chooseMessageByVersion(this.deregistrationRequests.getDeregistrationRequestList(), Version.newBuilder(1, 1).build()) : null;
                if (deregistrationRequest == null) {
                    deregistrationRequest = (DeregistrationRequest) chooseMessageByVersion(this.deregistrationRequests.getDeregistrationRequestList(), Version.newBuilder(1, 0).build());
                }
                // Authenticators that support no version present in the request list are skipped.
                if (deregistrationRequest == null) {
                    continue;
                }
                // Starts as the request's app id and becomes the caller's key-hash facet only when
                // the app id is empty.
                String appId = deregistrationRequest.getOperationHeader().getAppId();
                if (appId == null || appId.isEmpty()) {
                    // Without an app id the caller's facet id is derived from its signing certificate
                    Context context = this.args.context;
                    String packageName = this.args.callerPackageName;
                    String signatureHash = null;
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                        MessageDigest digest = MessageDigest.getInstance("SHA1");
                        digest.update(packageInfo.signatures[0].toByteArray());
                        // The facet is the unpadded Base64 of the SHA-1 digest after the
                        // apk-key-hash prefix; the 20-byte digest encodes to 27 characters.
                        String encoded = BaseEncoding.base64().omitPadding().encode(digest.digest());
                        if (encoded != null) {
                            signatureHash = "android:apk-key-hash:".concat(encoded);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.w(TAG, "PackageManager.getPackageInfo() occur NameNotFoundException");
                    } catch (NoSuchAlgorithmException e) {
                        // the hash stays unknown and is reported below
                    }
                    if (signatureHash == null) {
                        Log.e(TAG, "getHashOfSignature failed");
                        // A missing hash ends the whole run with result code 255, even if earlier
                        // authenticators were already deregistered.
                        sendErrorResponse((short) 255, 197140);
                        return;
                    }
                    appId = signatureHash;
                }
                // Only the first entry decides the request's shape. A non-empty AAID means
                // per-AAID deregistration; otherwise an empty key id asks for everything to be
                // deregistered on 1.1 authenticators.
                if (!((DeregisterAuthenticator) deregistrationRequest.getDeregAuthenticatorList().get(0)).getAaid().isEmpty()) {
                    Iterator it2 = deregistrationRequest.getDeregAuthenticatorList().iterator();
                    while (it2.hasNext()) {
                        DeregisterAuthenticator deregisterAuthenticator = (DeregisterAuthenticator) it2.next();
                        // contains is a substring test, so an entry matches when the current
                        // authenticator's AAID appears anywhere inside the entry's AAID.
                        if (deregisterAuthenticator.getAaid().contains(authenticator.getAaid())) {
                            // An empty key id drops every cached key for that AAID; otherwise only
                            // that key id is removed from the list kept under the resolved app id.
                            if (deregisterAuthenticator.getKeyID().isEmpty()) {
                                AuthenticatorRegistry registry = AuthenticatorRegistry.SingletonHolder.INSTANCE;
                                String aaid = deregisterAuthenticator.getAaid();
                                Log.v("r", "Enter purgeKeyIdAll(aaid=" + aaid + ")");
                                registry.keyIdsByAaid.remove(aaid);
                            } else {
                                AuthenticatorRegistry registry = AuthenticatorRegistry.SingletonHolder.INSTANCE;
                                String aaid = deregisterAuthenticator.getAaid();
                                String keyID = deregisterAuthenticator.getKeyID();
                                Log.v("r", "Enter purgeKeyId(appId=" + appId + ",aaid=" + aaid + ",keyId=" + keyID + ")");
                                // An AAID or app id missing from the cache is only logged; the
                                // deregister command below is still sent.
                                if (!registry.keyIdsByAaid.containsKey(aaid)) {
                                    Log.v("r", "Not found key id.(aaid=" + aaid + ")");
                                } else {
                                    KeyIdCache keyIdCache = (KeyIdCache) registry.keyIdsByAaid.get(aaid);
                                    if (keyIdCache.entries.containsKey(appId)) {
                                        ((List) keyIdCache.entries.get(appId)).remove(keyID);
                                    }
                                    Log.v("r", "Purged the key id.(appId=" + appId + ",aaid=" + aaid + ",keyId=" + keyID);
                                }
                            }
                            // The command carries the resolved app id and the entry's key id,
                            // which is empty in the purge-all case, and goes to the authenticator
                            // named by the entry's AAID.
                            DeregisterOperation deregisterOperation = new DeregisterOperation(DeregisterIn.newBuilder(appId, deregisterAuthenticator.getKeyID()).build(), this.args.messenger);
                            if (executeAsmOperation(deregisterOperation, deregisterAuthenticator.getAaid()) == null) {
                                isSuccess = false;
                            }
                        }
                    }
                } else if (((DeregisterAuthenticator) deregistrationRequest.getDeregAuthenticatorList().get(0)).getKeyID().isEmpty() && supportsVersion11) {
                    // An empty key id asks the authenticator to drop all keys for the app id, and
                    // the registry cache for its AAID is cleared to match.
                    DeregisterIn deregisterIn = DeregisterIn.newBuilder(appId, "").build();
                    DeregisterOperation deregisterOperation2 = new DeregisterOperation(deregisterIn, this.args.messenger);
                    AuthenticatorRegistry registry = AuthenticatorRegistry.SingletonHolder.INSTANCE;
                    String aaid = authenticator.getAaid();
                    Log.v("r", "Enter purgeKeyIdAll(aaid=" + aaid + ")");
                    registry.keyIdsByAaid.remove(aaid);
                    if (executeAsmOperation(deregisterOperation2, authenticator.getAaid()) == null) {
                        isSuccess = false;
                    }
                } else {
                    // Any other shape, such as a key id without an AAID, aborts the run with
                    // result code 6.
                    StringBuilder sb7 = new StringBuilder("Occurred an error : ");
                    int errorCode = 197137;
                    sb7.append(Integer.toHexString(errorCode));
                    Log.e(TAG, sb7.toString());
                    sendErrorResponse((short) 6, errorCode);
                    return;
                }
            }
            if (isSuccess) {
                // A null protocol response signals success; the messenger is cast to the activity
                // type, so it must be one.
                OxygenActivity oxygenActivity = (OxygenActivity) this.args.messenger;
                oxygenActivity.sendProtocolResponse((String) null);
                return;
            }
            // Reached when at least one deregister command returned null; the error is reported
            // once, after all authenticators were tried.
            StringBuilder sb6 = new StringBuilder("Occurred an error : ");
            int errorCode = 197138;
            sb6.append(Integer.toHexString(errorCode));
            Log.e(TAG, sb6.toString());
            sendErrorResponse((short) 6, errorCode);
        }
    }
}
