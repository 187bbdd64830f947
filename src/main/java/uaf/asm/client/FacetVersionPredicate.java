/*
 * Guava predicate that matches a TrustedFacets entry whose version equals the given one; a null
 * entry never matches.
 */
package uaf.asm.client;

import com.google.common.base.Predicate;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.protocol.TrustedFacets;

public final class FacetVersionPredicate implements Predicate {
	public final Version version;

	public FacetVersionPredicate(Version version) {
		this.version = version;
	}

	@Override
	public boolean apply(Object o) {
		final TrustedFacets tf = (TrustedFacets) o;
		return tf == null ? false : tf.getVersion().equals(version);
	}
}
