/*
 * Keeps a process-wide registry of the authenticators that ASMs report, keyed by AAID, and turns
 * it into client-facing Authenticator objects. handleGetInfoResponse fills the component and info
 * maps from a GetInfo response. getAvailableAuthenticators reads a snapshot of the info map and
 * fills missing display fields with generated text or a default icon. getKeyIds asks the ASM for
 * registrations lazily, at most once per AAID, and caches the key IDs by app ID. The three static
 * query methods look up ASM activities that accept the UAF ASM JSON type, and the context field
 * must be set before a default icon is needed.
 */
package uaf.asm.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.uaf.R;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.common.message.Authenticator;
import com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.zennelor.nexsign.spec.uaf.asm.AppRegistration;
import com.zennelor.nexsign.spec.uaf.asm.AsmResponse;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.asm.GetInfoOut;
import com.zennelor.nexsign.spec.uaf.asm.GetRegistrationsOut;
import com.zennelor.nexsign.spec.uaf.util.AuthenticatorValidator;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link AuthenticatorRegistry} is a singleton for managing AuthenticatorInfos.
 */
public final class AuthenticatorRegistry {
  private static final String TAG = "r";

  /**
   * {@link SingletonHolder} uses Java's guarantee for thread safe initialization.
   */
  public static final class SingletonHolder {
    /**
     * Created when SingletonHolder is first loaded, which happens on the first getInstance call,
     * so every caller shares this one instance.
     */
    public static final AuthenticatorRegistry INSTANCE = new AuthenticatorRegistry();
  }

  public static AuthenticatorRegistry getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * Volatile, so a write from one thread is seen by readers on other threads.
   */
  public volatile boolean initialized = false;

  /**
   * Maps each AAID to the ASM component whose GetInfo response reported it. It is written
   * alongside authenticatorInfos, so both maps share the same keys.
   */
  public final ConcurrentHashMap<String, ComponentName> componentNames =
      new ConcurrentHashMap<String, ComponentName>();
  /**
   * Per-AAID cache of key IDs grouped by app ID, filled lazily by loadKeyIdsFromAsm. getKeyIds
   * never reloads an AAID that is already present here.
   */
  public final ConcurrentHashMap<String, KeyIdCache> keyIdsByAaid =
      new ConcurrentHashMap<String, KeyIdCache>();
  /**
   * Holds the latest valid AuthenticatorInfo per AAID; a later GetInfo response with the same AAID
   * replaces the earlier entry.
   */
  public final ConcurrentHashMap<String, AuthenticatorInfo> authenticatorInfos =
      new ConcurrentHashMap<String, AuthenticatorInfo>();

  /**
   * Must be assigned before getDefaultIconDataUri runs, because that method reads resources
   * through this context.
   */
  public Context context;

  /**
   * Returns the activities that resolve an explicit intent with the UAF ASM JSON MIME type, or an
   * empty list when no PackageManager is available. A null context fails with a
   * NullPointerException from checkNotNull.
   */
  public static List queryEmvAsmActivities(Context context) {
    final Context checkedContext = Preconditions.checkNotNull(context, "context is null");
    final PackageManager packageManager = checkedContext.getPackageManager();
    if (packageManager == null) {
      Log.w(TAG, "context.getPackageManager() returned null");
      return new ArrayList<>();
    }
    final Intent intent = new Intent();
    intent.setComponent(new ComponentName("com.gieseckedevrient.emvfidouafasmlib.fidouafasm1.ui",
        "com.gieseckedevrient.emvfidouafasmlib.fidouafasm1.ui.ASMOperationActivity"));
    intent.setType("application/fido.uaf_asm+json");
    // setClassName replaces the component set just above, so the query resolves the named activity
    // class inside the caller's own package.
    intent.setClassName(checkedContext,
        "com.gieseckedevrient.emvfidouafasmlib.fidouafasm1.ui.ASMOperationActivity");
    Log.d(TAG, "Call queryIntentActivities(" + intent + ")");
    // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, as startActivity
    // would require.
    return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
  }

  /**
   * Performs the same lookup as queryEmvAsmActivities, aimed at the library ASM activity; an empty
   * result means no matching activity resolves.
   */
  public static List queryAsmLibActivities(Context context) {
    final Context checkedContext = Preconditions.checkNotNull(context, "context is null");
    final PackageManager packageManager = checkedContext.getPackageManager();
    if (packageManager == null) {
      Log.w(TAG, "context.getPackageManager() returned null");
      return new ArrayList<>();
    }
    final Intent intent = new Intent();
    intent.setComponent(new ComponentName("com.zennelor.nexsign.client.uaf.asm",
        "com.zennelor.nexsign.client.uaf.asm.AsmLibActivity"));
    intent.setType("application/fido.uaf_asm+json");
    intent.setClassName(checkedContext, "com.zennelor.nexsign.client.uaf.asm.AsmLibActivity");
    Log.d(TAG, "Call queryIntentActivities(" + intent + ")");
    return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
  }

  /**
   * Performs the same lookup again, for the AsmLibActivity under the se.asm package.
   */
  public static List querySeAsmActivities(Context context) {
    final Context checkedContext = Preconditions.checkNotNull(context, "context is null");
    final PackageManager packageManager = checkedContext.getPackageManager();
    if (packageManager == null) {
      Log.w(TAG, "context.getPackageManager() returned null");
      return new ArrayList<>();
    }
    final Intent intent = new Intent();
    intent.setComponent(new ComponentName("com.zennelor.nexsign.client.uaf.se.asm",
        "com.zennelor.nexsign.client.uaf.se.asm.AsmLibActivity"));
    intent.setType("application/fido.uaf_asm+json");
    intent.setClassName(checkedContext, "com.zennelor.nexsign.client.uaf.se.asm.AsmLibActivity");
    Log.d(TAG, "Call queryIntentActivities(" + intent + ")");
    return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
  }

    /**
     * Returns a list of {@link Authenticator} objects which is not filtered.
     *
     * @return a list of {@link Authenticator} objects
     */
    public final ArrayList<Authenticator> getAvailableAuthenticators() {
        Log.v(TAG, "Enter getAvailableAuthenticators()");

        final ArrayList<Authenticator> ret = new ArrayList<Authenticator>();
        // Copies the current values, so puts from handleGetInfoResponse during the loop cannot
        // change the set being walked.
        final List<AuthenticatorInfo> copyAuthenticatorInfo =
            ImmutableList.copyOf(authenticatorInfos.values());
        for (final AuthenticatorInfo authenticatorInfo : copyAuthenticatorInfo) {
            if (authenticatorInfo == null) {
                Log.w(TAG, "authenticatorInfo is NULL");
                continue;
            }
            final String description = authenticatorInfo.getDescription();
            final String icon = authenticatorInfo.getIcon();
            final String title = authenticatorInfo.getTitle();
            final String tcDisplayContentType = authenticatorInfo.getTcDisplayContentType();
            final List<DisplayPngCharacteristicsDescriptor> tcDisplayPngCharacteristicList =
                authenticatorInfo.getTcDisplayPngCharacteristicList();
            Authenticator authenticator = null;
            try {
                // Each missing optional field gets a fallback. The title comes from
                // describeUserVerification and the description from describeSecureDisplay. The
                // content type and PNG list become empty, and the icon becomes the default
                // launcher icon as a data URI.
                authenticator = Authenticator.newBuilder(
                    title != null ? title : describeUserVerification(authenticatorInfo),
                    authenticatorInfo.getAaid(),
                    description != null ? description : describeSecureDisplay(authenticatorInfo),
                    authenticatorInfo.getAsmVersionList(),
                    authenticatorInfo.getAssertionScheme(),
                    authenticatorInfo.getAuthenticationAlgorithm(),
                    authenticatorInfo.getAttestationTypeList(),
                    authenticatorInfo.getUserVerification(),
                    authenticatorInfo.getKeyProtection(),
                    authenticatorInfo.getMatcherProtection(),
                    authenticatorInfo.getAttachmentHint(),
                    authenticatorInfo.isSecondFactorOnly(),
                    authenticatorInfo.getTcDisplay(),
                    tcDisplayContentType != null ? tcDisplayContentType : "",
                    tcDisplayPngCharacteristicList != null ? tcDisplayPngCharacteristicList
                        : new ArrayList<DisplayPngCharacteristicsDescriptor>(),
                    icon != null ? icon : getDefaultIconDataUri(),
                    authenticatorInfo.getSupportedExtensionIdList())
                    .build();
            } catch (final IllegalArgumentException | IllegalStateException e) {
                // A builder rejection drops only this authenticator; the rest of the snapshot is
                // still returned.
                Log.w(TAG, "UafMessage.fromJson(" + authenticatorInfo
                    + ") is failed. IllegalArgumentException");
                authenticator = null;
            }
            if (authenticator != null) {
                ret.add(authenticator);
            }
        }
        return ret;
    }

  /**
   * Builds a label from the user-verification value and the AAID, e.g. 2 with AAID abc gives
   * "Fingerprint (abc)". Only the exact listed values have names, so a combined value such as 3
   * falls to the default branch.
   */
  public static String describeUserVerification(AuthenticatorInfo info) {
    StringBuilder builder = new StringBuilder();

    switch (info.getUserVerification()) {
      case 1:
        builder.append("Presence");
        break;

      case 2:
        builder.append("Fingerprint");
        break;

      case 4:
        builder.append("Passcode");
        break;

      case 8:
        builder.append("Voiceprint");
        break;

      case 16:
        builder.append("Faceprint");
        break;

      case 32:
        builder.append("Location");
        break;

      case 64:
        builder.append("Eyeprint");
        break;

      case 128:
        builder.append("Pattern");
        break;

      case 256:
        builder.append("Handprint");
        break;

      case 512:
        builder.append("None");
        break;

      case 1024:
        builder.append("All");
        break;

      default:
        // unknown methods are shown as "null"
        builder.append((String) null);
        break;
    }

    builder.append(" (").append(info.getAaid()).append(")");
    return builder.toString();
  }

  /**
   * Returns "[aaid] Provides secure display." when tcDisplay is exactly 1, and the
   * no-secure-display text for any other value.
   */
  public static String describeSecureDisplay(AuthenticatorInfo info) {
    String ret = "[" + info.getAaid() + "] ";

    if (1 == info.getTcDisplay()) {
      ret += "Provides secure display.";
    } else {
      ret += "Provides no secure display";
    }

    return ret;
  }

  /**
   * Decodes the launcher icon, re-encodes it as PNG in base64 and returns it as a data URI. It
   * returns an empty string when decoding yields no bitmap.
   */
  public final String getDefaultIconDataUri() {
    final Bitmap bitmap =
        BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    if (bitmap == null) {
      Log.w(TAG, "BitmapFactory.decodeResource(defaultIcon) return NULL");
      return "";
    }
    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    // PNG is lossless, so the quality argument 100 does not change the output.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
    return "data:image/png;base64,"
        + BaseEncoding.base64().encode(byteArrayOutputStream.toByteArray());
  }

  /**
   * Returns the key IDs cached for appId under aaid, loading every registration for aaid from the
   * ASM on the first call for that AAID. A null argument, a failed load or an unknown app ID each
   * yield an empty list.
   */
  public final List<String> getKeyIds(final String appId, final String aaid,
      final AsmMessenger messenger) {
    Log.v(TAG, "Enter getKeyIds(appId=" + appId + ",aaid=" + aaid + ")");

    if (messenger == null || appId == null || aaid == null) {
      Log.w(TAG, "Arguments are invalid." + "(messenger=" + messenger + ", appid=" + appId
          + ", aaid=" + aaid + ")");
      return Collections.emptyList();
    }

    // Only a missing AAID triggers a load. After a successful load, or one that returned an empty
    // list, later calls are served from the cache. A failed load caches nothing, so the next call
    // tries again.
    if (!keyIdsByAaid.containsKey(aaid)) {
      if (!loadKeyIdsFromAsm(aaid, messenger)) {
        Log.d(
            TAG,
            "loadKeyIdsFromAsm(aaid=" + aaid + ",appId=" + appId + ", messenger=" + messenger
                + ") returned false.");
        return Collections.emptyList();
      }
    }

    KeyIdCache keyIdCache = keyIdsByAaid.get(aaid);

    List<String> ret = null;
    if (!keyIdCache.entries.containsKey(appId)) {
      ret = Collections.emptyList();
    } else {
      // The list returned is the one stored in the cache entry, not a copy.
      ret = (List<String>) keyIdCache.entries.get(appId);
    }

    if (ret.isEmpty()) {
      return Collections.emptyList();
    }
    return ret;
  }

  /**
   * Runs a GetRegistrations request for aaid and merges its app registrations into keyIdsByAaid.
   * It returns true only when the response has status 0, parses, and lists at least one
   * registration.
   */
  private boolean loadKeyIdsFromAsm(String aaid, final AsmMessenger messenger) {
    Log.v(TAG, "Enter loadKeyIdsFromAsm(aaid=" + aaid + ",messenger=" + messenger + ")");

    boolean ret = false;
    final AsmResponse asmResponse = new GetRegistrationsOperation(messenger).executeForAaid(aaid);
    // The do-while(false) block lets each failure break out with ret still false; only reaching
    // the end of the block sets it true.
    do {
      if (asmResponse == null) {
        Log.w(TAG, "Response execute is NULL." + "(aaid=" + aaid + ")");
        break;
      }

      short statusCode = asmResponse.getStatusCode();
      switch (statusCode) {
        case 0: {
          // ok, nothing to do.
          break;
        }
        case 1: {
          Log.w(TAG, "ASMResponse has StatusCode.UAF_ASM_STATUS_ERROR");
          return false;
        }
        default: {
          Log.w(TAG, "ASMResponse has unsupported StatusCode." + "(StatusCode="
              + asmResponse.getStatusCode() + ")");
          return false;
        }
      }

      GetRegistrationsOut getRegistrationsOut = null;
      try {
        getRegistrationsOut = GetRegistrationsOut.fromJson(asmResponse.getResponseData());
      } catch (final IllegalArgumentException | IllegalStateException e) {
        // UafMessage.fromJson() can occur IllegalArgumentException.
        Log.w(
            TAG,
            "GetRegistrationsOut.fromJson(asmResponse=" + asmResponse.getResponseData()
                + ") occurred IllegalStateException.");
        getRegistrationsOut = null;
      }
      // getRegistrationsOut is null when GetRegistrationsOut.fromJson() throws.
      if (getRegistrationsOut == null) {
        break;
      }

      List<AppRegistration> appRegistrationList = getRegistrationsOut.getAppRegistrationList();
      if (appRegistrationList.isEmpty()) {
        // An empty registration list still caches an empty KeyIdCache, so getKeyIds returns empty
        // this time and will not query again for this AAID.
        keyIdsByAaid.put(aaid, new KeyIdCache());
        Log.w(TAG, "Response getAppRegistrationList is NULL.");

        break;
      }

      for (AppRegistration appRegistration : appRegistrationList) {
        // The first registration for an AAID with no cache creates that cache; later registrations
        // merge into it.
        if (keyIdsByAaid.containsKey(aaid)) {
          KeyIdCache cache = keyIdsByAaid.get(aaid);

          String appId = appRegistration.getAppId();
          // The key ID list is copied, so addAll grows a list owned by the cache. For example,
          // with A→[k1] cached, a registration (A,[k2]) gives A→[k1,k2], and (B,[k3]) adds B→[k3].
          List<String> keyIdList = new ArrayList<String>(appRegistration.getKeyIdList());
          // If appId mapping is exist, add keyId to end of list. otherwise create appId and put KeyIdList.
          List<String> existingList = null;
          if (!cache.entries.containsKey(appId)) {
            cache.entries.put(appId, keyIdList);
          } else {
            existingList = (List<String>) cache.entries.get(appId);
            existingList.addAll(keyIdList);
          }
        } else {
          keyIdsByAaid.put(aaid, new KeyIdCache(appRegistration.getAppId(),
              new ArrayList<String>(appRegistration.getKeyIdList())));
        }
      }

      ret = true;
    } while (false);

    return ret;
  }

  /**
   * Records each valid authenticator from a GetInfo response against the ASM component that
   * answered. A non-zero status or an unparseable body leaves the maps unchanged, and asmResponse
   * must not be null.
   */
  public final void handleGetInfoResponse(final AsmResponse asmResponse,
      final ComponentName componentName) {
    short statusCode = asmResponse.getStatusCode();
    if (statusCode != 0) {
      if (statusCode == 1) {
        Log.w(TAG, "ASMResponse has StatusCode.UAF_ASM_STATUS_ERROR");
      } else {
        Log.w(TAG, "ASMResponse has unsupported StatusCode " + asmResponse.getStatusCode());
      }
      return;
    }

    GetInfoOut getInfoOut;
    try {
      getInfoOut = GetInfoOut.fromJson(asmResponse.getResponseData());
    } catch (final IllegalArgumentException | IllegalStateException e) {
      Log.w(TAG, "GetInfoOut.fromJson(" + asmResponse.getResponseData() + ") is failed", e);
      return;
    }

    // Invalid entries are skipped one at a time, so one bad authenticator does not discard the
    // others in the same response.
    for (AuthenticatorInfo info : getInfoOut.getAuthenticatorList()) {
      if (!AuthenticatorValidator.isValidAuthenticator(info)) {
        Log.e(TAG, "AuthenticatorInfo(" + info + ") is invalid.");
        continue;
      }
      // Both maps are keyed by AAID, so an AAID reported later by a different ASM is remapped to
      // that ASM.
      componentNames.put(info.getAaid(), componentName);
      authenticatorInfos.put(info.getAaid(), info);
    }
    Log.v(TAG, "Map of AAID and ComponentName of ASM: " + componentNames);
  }

  @Override
  public final String toString() {
    StringBuilder ret = new StringBuilder();
    for (AuthenticatorInfo aInfo : authenticatorInfos.values()) {
      ret.append(componentNames.get(aInfo.getAaid()));
      ret.append(aInfo);
      ret.append("\n");
    }
    return ret.toString();
  }
}
