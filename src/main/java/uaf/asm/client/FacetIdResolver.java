/*
 * Resolves the facet ID for a UAF request and checks it against the appId, returning null on any
 * failure. The candidate IDs come from the origin when the caller holds the ACT_AS_WEB_BROWSER
 * permission, or otherwise from SHA-1 hashes of the caller's signing certificates. An empty appId
 * accepts the first candidate, and an apk-key-hash appId must be one of the candidates. An https
 * appId is settled by host match for a single https candidate, or else by a trusted facets list.
 * That list is fetched with limited redirects, cached per appId in the shared trustedFacetsCache,
 * filtered and intersected with the candidates.
 */
package uaf.asm.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.webkit.URLUtil;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.common.http.RetrofitClient;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.protocol.TrustedFacets;
import com.zennelor.nexsign.spec.uaf.protocol.TrustedFacetsList;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.CacheControl;
import okhttp3.Response;

public final class FacetIdResolver {

	public static final FacetIdResolver INSTANCE = new FacetIdResolver();
	/**
	 * Shared across calls through INSTANCE: maps an appId to the TrustedFacetResponse fetched for
	 * it, and is filled only when a response carries a max-age.
	 */
	public final KeyMapHolder trustedFacetsCache = new KeyMapHolder();
	public final DomainUtils appIdentityHelper = new DomainUtils();

	/**
	 * Context, callerPackageName and version must be non-null, and the package name non-empty, or
	 * the method returns null before doing any work.
	 */
	public String determineFacetId(Context context, String callerPackageName, String appId, String origin, Version version) {
		String tag = "k1";

		if (context == null) {
			Log.w(tag, "context is null.");
			return null;
		}
		if (callerPackageName == null || callerPackageName.isEmpty()) {
			Log.w(tag, "context is invalid.");
			return null;
		}
		if (version == null) {
			Log.w(tag, "uafMessageVersion is null.");
			return null;
		}
		Log.v(tag, "determineFacetId is called."
				+ "(context=" + context.toString() + ", callerPackageName=" + callerPackageName
				+ ", appId=" + appId + ", origin=" + origin + ", uafMessageVersion=" + version.toString() + ")");

		// Resolve facet id from origin or application signature.
		Set<String> facetIds = null;

		// A non-empty origin means a browser-style caller; the origin is accepted as the only
		// candidate only when the package holds the ACT_AS_WEB_BROWSER permission.
		if (origin != null && !origin.isEmpty()) {
			PackageManager packageManager = context.getPackageManager();
			Log.v("s1", "checkPermissionOfRequestingApp() is called");
			boolean permitted;
			if (packageManager == null) {
				Log.w("s1", "packageManager is null.");
				permitted = false;
			} else if (packageManager.checkPermission("org.fidoalliance.uaf.permissions.ACT_AS_WEB_BROWSER",
					callerPackageName) != PackageManager.PERMISSION_DENIED) {
				permitted = true;
			} else {
				Log.w("s1", callerPackageName
						.concat(" doesn't have permission org.fidoalliance.uaf.permissions.ACT_AS_WEB_BROWSER"));
				permitted = false;
			}
			// When permission is missing, facetIds stays null, and the empty check further down
			// returns null.
			if (permitted) {
				facetIds = new HashSet<String>();
				facetIds.add(origin);
			} else {
				Log.d(tag, "checkPermissionOfRequestingApp() is failed");
			}
		} else { // If true, Origin has no value for native operation
					// invoked from apk. Therefore, sign-key-hash is
					// regarded as the callerFacetId.
			PackageManager packageManager = context.getPackageManager();
			Log.v("s1", "getHashOfSignature() is called");
			// The set starts empty, so a missing PackageManager or an unknown package leaves no
			// candidates, and the method then returns null.
			facetIds = new HashSet<String>();
			if (packageManager == null) {
				Log.w("s1", "packageManager is null.");
			} else {
				try {
					PackageInfo packageInfo = packageManager.getPackageInfo(callerPackageName,
							PackageManager.GET_SIGNATURES);
					for (Signature signature : packageInfo.signatures) {
						MessageDigest messageDigest;
						try {
							messageDigest = MessageDigest.getInstance("SHA1");
						} catch (NoSuchAlgorithmException e) {
							Log.w("s1", "MessageDigest.getInstance(SHA1) occur NoSuchAlgorithmException");
							continue;
						}
						messageDigest.update(signature.toByteArray());
						// A SHA-1 digest is 20 bytes, which is 28 base64 characters with one '='
						// pad; omitting padding gives 27 characters after the prefix.
						String keyHash = BaseEncoding.base64().omitPadding().encode(messageDigest.digest());
						Log.v("s1", "Encoded message digest is " + keyHash);
						facetIds.add("android:apk-key-hash:" + keyHash);
					}
				} catch (PackageManager.NameNotFoundException e) {
					Log.w("s1", "PackageManager.getPackageInfo() occur NameNotFoundException");
				}
			}
		}

		// Null means the permission was denied for an origin; empty means no signature hash could
		// be made.
		if (facetIds == null || facetIds.isEmpty()) {
			Log.w(tag, "callerFacetId is empty.");
			return null;
		}

		// Facet-id validation will be done only in case of appId (trusted
		// facets) and single facet id for a call
		if (appId == null || appId.isEmpty()) {
			// With several signatures the set holds several hashes, and which one HashSet
			// iteration yields first is unspecified.
			return facetIds.iterator().next();
		}
		if (!URLUtil.isHttpsUrl(appId)) {
			if (!appId.startsWith("android:apk-key-hash:")) {
				return null;
			}
			// For example, appId "android:apk-key-hash:X" is returned unchanged only if X hashes
			// one of the caller's own certificates; any other non-https appId gives null.
			return facetIds.contains(appId) ? appId : null;
		}

		// Resolve host name
		String host;
		try {
			host = new URL(appId).getHost();
		} catch (MalformedURLException e) {
			Log.v(tag, "The constructor of URL(" + appId + ") occur MalformedURLException.");
			host = "";
		}
		if (host.isEmpty()) {
			Log.w(tag, "Host name is empty.(appid=" + appId + ")");
			return null;
		}

		// Check if host name matches to the host of single provided
		// facet id
		if (facetIds.size() == 1) {
			// Only a lone https candidate gets this shortcut; several candidates, or an
			// apk-key-hash candidate, always go on to the trusted facets list.
			String facetId = facetIds.iterator().next();
			if (URLUtil.isHttpsUrl(facetId)) { // If true, callerFacetId
												// and appId both are not
												// type of APK sign
												// hash.
				String compareHost;
				try {
					compareHost = new URL(facetId).getHost();
				} catch (MalformedURLException e) {
					Log.v(tag, "The constructor of URL(" + facetId + ") occur MalformedURLException.");
					compareHost = "";
				}
				if (host.equalsIgnoreCase(compareHost)) {
					return facetId;
				}
			}
		}

		// If the facet id is not found, check if the host name is
		// defined in trusted facets json

		// Get trusted-facets json file, from the cache or from the appId
		Log.v("r1", "getTrustedFacetsList is called");
		// redirectionCount counts redirect replies, and requestAppId is the URL actually fetched,
		// which moves to each Location header while appId stays the cache key.
		int redirectionCount = 0;
		String requestAppId = appId;
		TrustedFacetsList trustedFacetsList;
		while (true) {
			// Each pass, redirects included, first checks the cache under the original appId, and
			// a valid cached list ends the loop without any network call.
			TrustedFacetResponse cachedFacets = (TrustedFacetResponse) trustedFacetsCache.map.get(appId);
			if (cachedFacets != null && cachedFacets.isValid()) {
				trustedFacetsList = cachedFacets.mFacets;
			} else {
				trustedFacetsList = null;
			}
			if (trustedFacetsList != null) {
				Log.d("r1", "Got trustedFacetsList from cached facet list.");
				break;
			}

			String trustedFacetsListString;
			try {
				Log.d("r1", "Requested trusted facets list.(appId=" + appId + ")");
				// The reply is requested with the trusted-apps media type; the redirect and cache
				// checks below read RetrofitClient.getResponse() and getHeaders() after this call,
				// relying on them to describe it.
				trustedFacetsListString = RetrofitClient.get(requestAppId, "application/fido.trusted-apps+json");
				Log.d("r1", "Received  trusted facets list.(appId=" + appId + ", trustedFacetsListString="
						+ trustedFacetsListString + ")");
			} catch (IllegalArgumentException e) {
				Log.w("r1", "RestClient occurs IllegalArgumentException.(tempAppId=" + appId + ")");
				break;
			}
			// An empty body ends the loop with trustedFacetsList still null, so the method returns
			// null.
			if (trustedFacetsListString.equals("")) {
				Log.w("r1", "trustedFacetsListString is empty.");
				break;
			}

			// A redirection is accepted only when authorized, at most five times
			if (RetrofitClient.getResponse() != null && RetrofitClient.getResponse().isRedirect()) {
				Map headers = RetrofitClient.getHeaders();
				if (headers.isEmpty()) {
					Log.w("r1", "headers is empty.(tempAppId=" + appId + ")");
					break;
				}
				// A redirect is followed only when the server sets FIDO-AppID-Redirect-Authorized
				// to exactly "true" and supplies a non-empty Location.
				String redirectionHeader = (String) headers.get("FIDO-AppID-Redirect-Authorized");
				if (redirectionHeader == null || !redirectionHeader.equals("true")) {
					Log.w("r1", "redirectionHeader is invalid.(tempAppId=" + appId + ")");
					break;
				}
				Object location = RetrofitClient.getHeaders().get("Location");
				String tempAppId = location != null ? location.toString() : null;
				if (tempAppId == null || tempAppId.isEmpty()) {
					Log.w("r1", "tempAppId is invalid.(tempAppId=" + appId + ")");
					break;
				}
				requestAppId = tempAppId;
				// Trace: redirect replies raise the count to 1, 2, 3 and 4 and loop again; the
				// fifth makes it 5, skips the continue, and the check below ends the loop, so at
				// most four redirects are followed.
				if (5 > ++redirectionCount) {
					continue;
				}
			}
			if (5 == redirectionCount) {
				Log.w("r1", ".(The redirection count has been reached maximum.(sRedirectionMaxCount=5, AppId="
						+ appId + ")");
				break;
			}

			Log.v("r1", "validateTrustedFacetsList(" + trustedFacetsListString + ") is called");
			if (!trustedFacetsListString.isEmpty()) {
				TrustedFacetsList parsedList = null;
				boolean parseFailed = false;
				try {
					// Malformed JSON leaves trustedFacetsList null, which ends the loop at the
					// null check below.
					parsedList = TrustedFacetsList.fromJson(trustedFacetsListString);
				} catch (IllegalArgumentException | IllegalStateException e) {
					Log.w("r1", "TrustedFacetsList.fromJson(" + trustedFacetsListString + ") is failed", e);
					parseFailed = true;
				}
				if (!parseFailed) {
					ArrayList<TrustedFacets> limitedFacets = new ArrayList<TrustedFacets>();
					for (TrustedFacets facets : parsedList.getTrustedFacetsList()) {
						// Keep at most 100 facet ids per entry
						List<String> idList = 100 >= facets.getIdList().size()
								? facets.getIdList()
								: Lists.newArrayList(Iterables.limit(facets.getIdList(), 100));
						// Each entry is rebuilt with its version and the capped list, so an entry
						// with 250 IDs keeps only its first 100.
						limitedFacets.add(TrustedFacets.newBuilder(facets.getVersion(), idList).build());
					}
					trustedFacetsList = TrustedFacetsList.newBuilder(limitedFacets).build();
				}
			} else {
				Log.w("r1", "trustedFacetsListString is invalid");
			}

			Response response = RetrofitClient.getResponse();
			if (trustedFacetsList == null) {
				Log.v("r1", "trustedFacetsList is null.(" + appId + ")");
				break;
			}
			if (response == null) {
				Log.v("r1", "response is null.(" + appId + ")");
				break;
			}

			// The list is cached only when the response gives a max-age
			CacheControl control = response.cacheControl();
			Integer maxAgeSeconds = null;
			// OkHttp reports -1 when no max-age directive is present; "max-age=3600", for
			// instance, stores 3600 with the current time as fetch date.
			if (control != null && control.maxAgeSeconds() != -1) {
				maxAgeSeconds = control.maxAgeSeconds();
			}
			TrustedFacetResponse cacheEntry = new TrustedFacetResponse(trustedFacetsList);
			Date date = new Date(System.currentTimeMillis());
			if (maxAgeSeconds != null) {
				cacheEntry.mMaxAge = maxAgeSeconds;
				cacheEntry.mFetchedDate = date;
				// Entries matching StaleEntryPredicate are removed before the new one is put, so
				// the map is pruned on each save.
				Iterables.removeIf(trustedFacetsCache.map.entrySet(), new StaleEntryPredicate());
				Log.d("r1", "Saved trustedFacetsList to cached facet list.");
				// The entry is keyed by the original appId, not the redirect target, so a later
				// call with the same appId finds it at the top of the loop.
				trustedFacetsCache.map.put(appId, cacheEntry);
			} else {
				// Without max-age the parsed list is still used for this call, just not cached.
				Log.v("l1", "expirationDate is null.");
			}
			break;
		}

		if (trustedFacetsList == null) {
			Log.w(tag, "trustedFacetsList is null.");
			return null;
		}

		// Select the trusted facets having the UAF version
		// same as message version
		TrustedFacets selectedTrustedFacets = Iterables.find(trustedFacetsList.getTrustedFacetsList(),
				new FacetVersionPredicate(version), null);
		// Iterables.find returns the first entry whose version equals the message version, or the
		// given default null when none does.
		if (selectedTrustedFacets == null) {
			Log.w(tag, "selectedTrustedFacets is null.");
			return null;
		}

		// Validate facet id entries: https ids must share the appId's
		// domain, other ids must be APK sign hashes
		Set<String> validatedFacetIdList = new HashSet<String>();
		for (String facetId : selectedTrustedFacets.getIdList()) {
			if (URLUtil.isHttpsUrl(facetId)) {
				String appIdDomain = DomainUtils.getRegistrableDomain(appId);
				if (appIdDomain == null) {
					continue;
				}
				String facetIdDomain = DomainUtils.getRegistrableDomain(facetId);
				if (facetIdDomain == null || !appIdDomain.equalsIgnoreCase(facetIdDomain)) {
					continue;
				}
			} else if (facetId == null || !facetId.startsWith("android:apk-key-hash:")) {
				continue;
			}
			validatedFacetIdList.add(facetId);
		}
		if (validatedFacetIdList.isEmpty()) {
			Log.w(tag, "validatedFacetIdList is empty.");
			return null;
		}

		// Check intersection between trusted-facets
		// list and facets specified in application
		// signatures
		Set<String> matchedFacetIds = Sets.intersection(validatedFacetIdList, facetIds);
		// Sets.intersection is a view iterated in the order of validatedFacetIdList, so with
		// several matches the returned one follows HashSet order.
		if (matchedFacetIds.isEmpty()) {
			Log.w(tag, "matchedFacetIds is empty.");
			return null;
		}
		return matchedFacetIds.iterator().next();
	}
}
