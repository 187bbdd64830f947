/*
 * Holds a fetched trusted facets list with optional freshness limits. isValid treats it as stale
 * once the fetch time plus the max age in seconds, or the expiry date, lies in the past. Example:
 * fetched at time T with max age 60, it stays valid until T plus 60000 ms. A max age requires
 * mFetchedDate to be set.
 */
package uaf.asm.client;

import com.zennelor.nexsign.spec.uaf.protocol.TrustedFacetsList;

import java.util.Date;

public final class TrustedFacetResponse {
	public final TrustedFacetsList mFacets;
	public Date mFetchedDate;
	public Date mExpires;
	public Integer mMaxAge;

	public TrustedFacetResponse(TrustedFacetsList trustedFacetsList) {
		mFacets = trustedFacetsList;
		mFetchedDate = null;
		mExpires = null;
		mMaxAge = null;
	}
	
	public final boolean isValid() {
		if (mMaxAge != null) {
			Date now = new Date(System.currentTimeMillis());
			long maxAgeTime = mFetchedDate.getTime() + mMaxAge * 1000L;
			Date maxAgeDate = new Date(maxAgeTime);
			if (maxAgeDate.before(now)) {
				return false;
			}
		}
		
		if (mExpires != null) {
			Date now = new Date(System.currentTimeMillis());
			if (mExpires.before(now)) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	public final String toString() {
		return "TrustedFacetResponse{" + mFacets.toString() + "mFetchedDate=" + mFetchedDate + "mMaxAge=" + mMaxAge + "mExpires="
				+ mExpires + "}";
	}
}
