/*
 * Decides whether one authenticator satisfies a server's match criteria, and which of a request's
 * transactions it can display. match first checks that the criteria are well formed for their
 * kind: criteria with an AAID list may set no other matching field except attachment hint and
 * extensions, while criteria without one need algorithm and assertion-scheme lists and no key ID
 * list. It then compares the AAID, or the vendor ID and each bitmask and list field in turn,
 * stopping at the first mismatch, and ends with the required-extension check. match and
 * checkExtensions share state through the authenticatorInfo and matchCriteria fields, so
 * checkExtensions depends on match having set them, and concurrent calls on one instance would
 * overwrite each other's fields.
 */
package uaf.asm.client;

import com.google.common.collect.Iterables;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.common.Transaction;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;
import com.zennelor.nexsign.spec.uaf.protocol.MatchCriteria;
import com.zennelor.nexsign.spec.uaf.util.AuthenticatorValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements matching logic defined by FIDO Alliance.
 */
public final class AuthenticatorMatcher2
{

	/**
	 * Set by match and read by checkExtensions.
	 */
	public AuthenticatorInfo authenticatorInfo;
	public MatchCriteria matchCriteria;
	/**
	 * Rebuilt by matchTransaction for callers to read afterwards; an early return on an empty
	 * content type leaves the previous list in place.
	 */
	public ArrayList matchedTransactions;

	/**
	 * Null and empty lists are treated alike throughout matching.
	 */
	public static boolean isNullOrEmpty(List list)
	{
		return list == null || list.isEmpty();
	}

	/**
	 * Returns false only when a criteria extension marked failIfUnknown has an ID the
	 * authenticator does not list; unflagged extensions are ignored, and criteria with no
	 * extensions always pass.
	 */
	public boolean checkExtensions()
	{
		List<Extension> extensionList = matchCriteria.getExtensionList();
		if (isNullOrEmpty(extensionList)) {
			return true;
		}

		List<String> extensionIdList = authenticatorInfo.getSupportedExtensionIdList();
		// When the authenticator lists no extensions, only extensions marked failIfUnknown cause
		// a mismatch.
		if (isNullOrEmpty(extensionIdList)) {
			Log.d("y0", "authenticator extensionIdList is null or empty");
			extensionIdList = new ArrayList<String>();
		}

		for (Extension mc_extension : extensionList) {

			if (mc_extension.getFailIfUnknown()) {

				if (!extensionIdList.contains(mc_extension.getId()))
				{
					Log.d("y0", "authenticator does not contain "+mc_extension.getId());
					return false;

				}


			} 
			else {
				Log.d("y0", "getFailIfUnknown is false");
			}
		}

		return true;
	}

	public AuthenticatorMatcher2(){}


	/**
	 * Checks that authenticator information meets the match criteria.
	 *
	 * @param authenticatorInfo is ASM(Authenticator Specific Module) information defined by FIDO Alliance.
	 * @param matchCriteria is the information requested by FIDO Server.
	 * @return If the result is matched, return true, otherwise false.
	 */
	public boolean match(AuthenticatorInfo authenticatorInfo, MatchCriteria matchCriteria) {
		Log.v("y0", "Enter match(" + authenticatorInfo + ", " + matchCriteria + ")");
		// Stored in fields because checkExtensions reads them instead of taking parameters.
		this.authenticatorInfo = authenticatorInfo;
		this.matchCriteria = matchCriteria;

		boolean isVendorId = false;
		List<String> aaidList = matchCriteria.getAaidList();
		if ((aaidList != null) && (!aaidList.isEmpty())) {
			isVendorId = true;
		}
		boolean result = false;

		boolean mc = false;
		if (!AuthenticatorValidator.isValidMatchCriteria(this.matchCriteria)) {
			Log.w("y0", "mMatchCriteria(" + this.matchCriteria + ") is invalid.");
			mc = false;
		} else if (isVendorId) {
			// With an AAID list, the criteria are accepted only when every field tested here is
			// null; key ID list, attachment hint and extensions are not tested.
			if ((matchCriteria.getVendorIdList() == null) && (matchCriteria.getUserVerification() == null) && (matchCriteria.getKeyProtection() == null) && (matchCriteria.getMatcherProtection() == null) && (matchCriteria.getTcDisplay() == null) && (matchCriteria.getAttestationTypeList() == null) && (matchCriteria.getAuthenticationAlgorithmList() == null) && (matchCriteria.getAssertionSchemeList() == null)) {
				mc = true;
			} else {
				mc = false;
			}
		} else if ((matchCriteria.getKeyIdList() == null) && (matchCriteria.getAuthenticationAlgorithmList() != null) && (matchCriteria.getAssertionSchemeList() != null)) {
			// Without an AAID list, the criteria need both algorithm and assertion-scheme lists
			// and no key ID list.
			mc = true;
		} else {
			mc = false;
		}
		if (!mc) {
			Log.w("y0", "matchCriteria is invalid");
			result = false;
		} else if (isVendorId) {
			if (isNullOrEmpty(matchCriteria.getAaidList())) {
				result = true;
			} else {
				// The list entry must equal the AAID fully upper- or lower-cased; for example AAID
				// "abcd#0001" matches "ABCD#0001" or "abcd#0001" but not "Abcd#0001".
				boolean match = matchCriteria.getAaidList().contains(authenticatorInfo.getAaid().toUpperCase());
				result = (match |= matchCriteria.getAaidList().contains(authenticatorInfo.getAaid().toLowerCase()));
			}

			// EXTRA CHECK (getAttachmentHint)
			if (result && matchCriteria.getAttachmentHint() != null) {
				int authenticatorAttachmentHint = authenticatorInfo.getAttachmentHint();
				// Passes when the two masks share a bit; for example 0x3 against 0x2 gives 0x2 and
				// passes, while 0x1 against 0x2 gives 0 and fails.
				if ((matchCriteria.getAttachmentHint().intValue() & authenticatorAttachmentHint) == 0) {
					result = false;
				}
			}
			if (result) {
				result = result && checkExtensions();
			}
		} 
		else {
			if (isNullOrEmpty(matchCriteria.getVendorIdList())) {
				result = true;
			} else {
				// The vendor ID is the AAID's first four characters, for example "ABCD" from
				// "ABCD#0001"; an AAID shorter than four characters throws
				// StringIndexOutOfBoundsException.
				result = matchCriteria.getVendorIdList().contains(authenticatorInfo.getAaid().substring(0, 4));
			}
			if (result) {
				// values carrying the 0x400 flag only match exactly
				if (matchCriteria.getUserVerification() != null) {
					Integer authenticatorUserVerification = authenticatorInfo.getUserVerification();
					// Equal values always match; otherwise, when neither value has the 0x400 bit,
					// one shared bit is enough, for example 0x2 against 0x6 matches and 0x2
					// against 0x4 does not.
					if (authenticatorUserVerification.equals(matchCriteria.getUserVerification())) {
						result = true;
					}
					else if (((authenticatorUserVerification.intValue() & 0x400) != 0) || ((matchCriteria.getUserVerification().intValue() & 0x400) != 0)) {
						result = false;
					} else {
						result = (matchCriteria.getUserVerification().intValue() & authenticatorUserVerification.intValue()) != 0;
					}
				}

				if (result) {
					// Key protection, matcher protection, attachment hint and TC display each pass
					// when the criteria field is null or shares at least one bit with the
					// authenticator's value.
					if (matchCriteria.getKeyProtection() != null) {
						short authenticatorKeyProtection = authenticatorInfo.getKeyProtection();
						if ((matchCriteria.getKeyProtection().shortValue() & authenticatorKeyProtection) == 0) {
							result = false;
						}
					}
					
					if (result) {
						result = true;
						if (matchCriteria.getMatcherProtection() != null) {
							short authenticatorMatcherProtection = authenticatorInfo.getMatcherProtection();
							if ((matchCriteria.getMatcherProtection().shortValue() & authenticatorMatcherProtection) == 0) {
								result = false;
							}
						}
						if (result) {
							result = true;
							if (matchCriteria.getAttachmentHint() != null) {
								int authenticatorAttachmentHint = authenticatorInfo.getAttachmentHint();
								if ((matchCriteria.getAttachmentHint().intValue() & authenticatorAttachmentHint) == 0) {
									result = false;
								}
							}
							if (result)
							{
								result = true;
								if (matchCriteria.getTcDisplay() != null) {
									short authenticatorTcDisplay = authenticatorInfo.getTcDisplay();
									if ((matchCriteria.getTcDisplay().shortValue() & authenticatorTcDisplay) == 0) {
										result = false;
									}
								}
								if (result)
								{
									if (isNullOrEmpty(matchCriteria.getAuthenticationAlgorithmList())) {
										result = true;
									} else {
										// The algorithm is boxed to Short so the contains lookup
										// compares against the list's Short elements.
										result = matchCriteria.getAuthenticationAlgorithmList().contains(Short.valueOf(authenticatorInfo.getAuthenticationAlgorithm()));
									}
									if (result) {
										if (isNullOrEmpty(matchCriteria.getAssertionSchemeList())) {
											result = true;
										} else {
											result = matchCriteria.getAssertionSchemeList().contains(authenticatorInfo.getAssertionScheme());
										}
										if (result) {
											// Passes when at least one criteria attestation type
											// is among the authenticator's; an authenticator that
											// lists none fails.
											if (isNullOrEmpty(matchCriteria.getAttestationTypeList())) {
												result = true;
											} else
											{
												result = false;
												List<Short> authenticatorAttestationTypes = authenticatorInfo.getAttestationTypeList();
												if (isNullOrEmpty(authenticatorAttestationTypes)) {
													Log.d("y0", "authenticator attestationTypes is null or empty");
													result = false;
												} else {
													for (Short mc_attestationType : matchCriteria.getAttestationTypeList())
													{
														if (authenticatorAttestationTypes.contains(mc_attestationType))
														{
															result = true;
															break;
														}
													}
												}
											}
											if (result) {
												// Extensions are checked last, only after every
												// other field has matched.
												result = result && checkExtensions();
											}
										} 
									} 
								} 
							} 
						}
					} 
				} 
			} 
		}

		Log.v("y0", "Exit match() return " + (result ? "true" : "false"));
		return result;
	}

	/**
	 * Determine the Authenticator, which includes matchedTransactions, that conforms to matchCriteria.
	 * matchedTransactions are a set of UAF transactions.
	 *
	 * @param authenticatorInfo is ASM(Authenticator Specific Module) information defined by FIDO Alliance.
	 * @param transactions is a UAF transactions.
	 * @return If the Authenticator includes matchedTransactions, return true, otherwise false.
	 */
	public boolean matchTransaction(AuthenticatorInfo authenticatorInfo, ArrayList transactions)
	{
		Log.v("y0", "Enter matchTransaction(" + authenticatorInfo + ", " + transactions + ")");

		boolean result = false;

		// An empty content type returns false before matchedTransactions is reset.
		String transactionContentType = authenticatorInfo.getTcDisplayContentType();
		if (transactionContentType.isEmpty())
		{
			Log.v("y0", "tcDisplayContentType is EMPTIED");
			return result;
		}
		else
		{
			final List tcDisplayPngCharacteristics = authenticatorInfo.getTcDisplayPngCharacteristicList();
			matchedTransactions = new ArrayList();

			// A transaction is kept when its content type equals the authenticator's exactly; for
			// example an authenticator with "text/plain" keeps only "text/plain" transactions, and
			// PNG ones also need one of its PNG characteristics to pass DisplayPngFilter.
			for (Transaction transaction : (ArrayList<Transaction>) transactions) {

				String transactionToString = transaction.getContentType();

				if (transactionContentType.equals(transaction.getContentType())) {
					if (transactionToString.equals("image/png")) { 
						if (Iterables.any(tcDisplayPngCharacteristics, new DisplayPngFilter(transaction))) {
							matchedTransactions.add(transaction);
						}
					} else {
						matchedTransactions.add(transaction);
					}
				}
			}
		}

		// True only when at least one transaction was kept.
		if (!matchedTransactions.isEmpty())
		{
			result = true;
		}

		Log.v("y0", "Exit matchTransaction() return " + (result ? "true" : "false"));
		return result;
	}
	

}
