/*
 * Runs a UAF authentication request from the incoming message to the signed response. run parses
 * the caller's message and channel binding, picks one request, validates the facet, derives the
 * final challenge and builds the candidate list, sending an error response and returning at the
 * first failing step. filterMatchedAuthenticators drops authenticators that have no key IDs for
 * the app, then narrows the rest by policy and, when transactions are present, by transaction
 * support. With exactly one candidate, run calls onResult(0) itself; otherwise the list goes to
 * sendAuthenticatorInfos, and onResult takes an index into that same list. onResult reads the
 * fields run sets (appId, authenticationRequest, finalChallenge, matchedAuthenticators), so run
 * must finish its setup first.
 */
package uaf.asm.client;

import android.content.Context;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.zennelor.nexsign.client.uaf.client.OxygenActivity;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.uaf.asm.AsmResponse;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticateIn;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticateOut;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.common.Transaction;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationResponse;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationResponseList;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticatorSignAssertion;
import com.zennelor.nexsign.spec.uaf.protocol.ChannelBinding;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;
import com.zennelor.nexsign.spec.uaf.protocol.OperationHeader;
import com.zennelor.nexsign.spec.uaf.protocol.Policy;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Provides processing logic for operations related to authentication.
 */
public final class AuthenticationOperation extends AsmOperationHandler {

	/**
	 * Taken from the chosen request's header; run replaces a null or empty value with the
	 * validated facet ID. Every key ID lookup in this class and in
	 * UnregisteredAuthenticatorPredicate reads this field.
	 */
	public String appId;
	/**
	 * Set only when the protocol message parses; run picks one request from it.
	 */
	public AuthenticationRequestList authenticationRequestList;
	/**
	 * The one request chosen by chooseMessage; its header supplies the app ID, upv, extensions and
	 * the header echoed in the response.
	 */
	public AuthenticationRequest authenticationRequest;
	/**
	 * Parsed from args.channelBindings and used only to build the final challenge.
	 */
	public ChannelBinding channelBinding;
	/**
	 * Built by createFinalChallenge; it goes into every AuthenticateIn and into the
	 * AuthenticationResponse.
	 */
	public String finalChallenge;
	/**
	 * Holds MatchedAuthenticators entries, each mapping authenticator info to its key IDs and
	 * transactions; onResult indexes into this list.
	 */
	public ArrayList matchedAuthenticators;
	
	/**
	 * Initializes an AuthenticationOperation instance with a FIDO UAF message and Channel Binding.
	 *
	 * @param args is arguments related to an operation. It includes actual UAF message and Channel Binding.
	 */
	public AuthenticationOperation(OperationArgs args) {
		super(args);
	}


	@Override
	public final String getTag()
	{
		// Same literal as the tag used in this class's Log calls.
		return "o";
	}

	
	/**
	 * Returns one single-authenticator MatchedAuthenticators per kept authenticator, except on the
	 * accepted-groups path, whose result comes from AuthenticatorFilter. Key IDs are looked up
	 * under this.appId; the appId argument goes only to the filter.
	 */
	public final ArrayList filterMatchedAuthenticators(Policy policy, String appId, List transactions)
	{
		Log.v("o", "filterMatchedAuthenticators(" + policy + ") is called");
		AsmMessenger hostApp = args.messenger;
		

		Collection authenticatorInfoCollection = discoverAsms().authenticatorInfos.values();
		// ImmutableList.copyOf throws NullPointerException if any discovered info is null; the
		// ArrayList wrap makes the list mutable for removeIf.
		List<AuthenticatorInfo> imInfoList = new ArrayList(ImmutableList.copyOf(authenticatorInfoCollection));
		// Removes every authenticator with no stored key ID for this app; the predicate also
		// removes null elements.
		Iterables.removeIf(imInfoList, new UnregisteredAuthenticatorPredicate(this, hostApp));

		AuthenticatorFilter filter = new AuthenticatorFilter(appId, transactions, hostApp);
		// With accepted groups, the filter does all the matching and the disallowed list and
		// transaction handling below are not applied here.
		if (!policy.getAcceptedGroups().isEmpty()) {
			return filter.getAvailableAuthenticators(ImmutableList.copyOf(imInfoList), policy);
		}
		
				
		// A null disallowed list means nothing is removed.
		if (policy.getDisallowedList() != null) {
			imInfoList = filter.removeDisallowedAuthenticators(imInfoList, policy.getDisallowedList());
		}
		
		ArrayList authenticatorMatchResults = new ArrayList();


		// Without transactions, every remaining authenticator becomes its own entry with null
		// transactions; for example two registered authenticators give a list of two entries.
		if (transactions == null) {
			for (AuthenticatorInfo authenticatorInfo : imInfoList) {
				MatchedAuthenticators matchedAuthenticators = new MatchedAuthenticators();
				
				List<String> keyIds = discoverAsms().getKeyIds(this.appId, authenticatorInfo.getAaid(), hostApp);

				MatchedAuthenticators.ResponseInfo responseInfo = new MatchedAuthenticators.ResponseInfo();
				responseInfo.transactions = null;
				responseInfo.keyIds = keyIds;

				matchedAuthenticators.authenticators.put(authenticatorInfo, responseInfo);
				authenticatorMatchResults.add(matchedAuthenticators);
			}
			return authenticatorMatchResults;
		}
		// With transactions, an authenticator is kept only when the matcher reports a match and
		// its matchedTransactions, read right after that call, is non-empty.
		for (AuthenticatorInfo authenticatorInfo : imInfoList)
		{
			ArrayList matchedTransactions = null;
			if (filter.matcher.matchTransaction(authenticatorInfo, filter.transactions)) {
				List submatchedTransactions = filter.matcher.matchedTransactions;
				if ((submatchedTransactions != null) && (!submatchedTransactions.isEmpty())) {
					matchedTransactions = filter.matcher.matchedTransactions;
				}
			}
			if (matchedTransactions != null) {
				MatchedAuthenticators matchedAuthenticators = new MatchedAuthenticators();

				
				List<String> keyIds = discoverAsms().getKeyIds(this.appId, authenticatorInfo.getAaid(), hostApp);

				MatchedAuthenticators.ResponseInfo responseInfo = new MatchedAuthenticators.ResponseInfo();
				// Only the transactions this authenticator can display are stored, so each ASM
				// call later receives its own subset.
				responseInfo.transactions = matchedTransactions;
				responseInfo.keyIds = keyIds;

				
				matchedAuthenticators.authenticators.put(authenticatorInfo, responseInfo);
				authenticatorMatchResults.add(matchedAuthenticators);
			}
		}

		
		return authenticatorMatchResults;
	}

	/**
	 * Calls the ASM Authenticate operation for each authenticator in the chosen entry, collects
	 * one signed assertion per call and sends them as a single response. A null index gets an
	 * error response and nothing else runs.
	 */
	@Override
	public final void onResult(Integer selectedIndex)
	{
		Log.v("o", "Enter processSelectedAuthenticators(" + selectedIndex + ")");

		if (selectedIndex == null)
		{
			Log.e("o", "Occurred an error : " + Integer.toHexString(196611));
			sendErrorResponse((short)3, 196611);
			return;
		}


		int selectedIndexNumber = selectedIndex.intValue();

		Log.v("o", "executeAsmOperations(" + selectedIndexNumber + ") is called");

		List<AuthenticatorSignAssertion> authenticateOutList = new ArrayList();

		// The index refers to the list built by filterMatchedAuthenticators. Because get throws
		// on an out-of-range index, the else branch below is reached only for a null element.
		MatchedAuthenticators matchedAuthenticators = (MatchedAuthenticators)this.matchedAuthenticators.get(selectedIndexNumber);
		if (matchedAuthenticators != null) {

			// addAll walks the key set in the map's order, so assertions are collected in that
			// order.
			LinkedHashSet<AuthenticatorInfo> authenticatorDiscoverList = new LinkedHashSet();
			authenticatorDiscoverList.addAll(matchedAuthenticators.authenticators.keySet());

			Iterator<AuthenticatorInfo> authenticatorDiscoverIterator = authenticatorDiscoverList.iterator();

			while (authenticatorDiscoverIterator.hasNext()) {
				AuthenticateIn authenticateIn;

				AuthenticatorInfo authenticatorDiscover = (AuthenticatorInfo)authenticatorDiscoverIterator.next();


				// Each authenticator gets its own request built from the appId field and the final
				// challenge.
				AuthenticateIn.Builder authenticateInbuilder = AuthenticateIn.newBuilder(this.appId, finalChallenge);
				
				// The same ResponseInfo is looked up again below for transactions; a missing entry
				// leaves both key IDs and transactions null.
				MatchedAuthenticators.ResponseInfo keyIdInfo = (MatchedAuthenticators.ResponseInfo)matchedAuthenticators.authenticators.get(authenticatorDiscover);
				List<Transaction> tcList = null;

				authenticateInbuilder.setKeyIdList(keyIdInfo == null ? null : keyIdInfo.keyIds);

				MatchedAuthenticators.ResponseInfo transactionInfo = (MatchedAuthenticators.ResponseInfo)matchedAuthenticators.authenticators.get(authenticatorDiscover);
				if (transactionInfo != null) {
					tcList = transactionInfo.transactions;
				}
				authenticateInbuilder.setTransaction(tcList);
				

				authenticateIn = authenticateInbuilder.build();	
				

				AsmMessenger hostApp = args.messenger;

				// The chosen request's header extensions are passed unchanged to every ASM call.
				List<Extension> extensionList = authenticationRequest.getOperationHeader().getExtensionList();

				AuthenticateOperation authenticateOperation = new AuthenticateOperation(authenticateIn, hostApp, extensionList);
				String aaid = authenticatorDiscover.getAaid();

				// A null response, or one that cannot be parsed, discards every assertion
				// collected so far. An empty list is answered with error 255.
				AsmResponse asmAuthenticateResponse = executeAsmOperation(authenticateOperation, aaid);
				
				if (asmAuthenticateResponse == null)
				{
					Log.d("o", "executeAsmOperation(" + authenticateOperation + ", " + aaid + ") return NULL");
					authenticateOutList.clear();
					break;
				}
				AuthenticateOut authenticateOut;
				try
				{
					authenticateOut = AuthenticateOut.fromJson(asmAuthenticateResponse.getResponseData());
				}
				catch (IllegalArgumentException|IllegalStateException e)
				{
					Log.w("o", "AuthenticateOut.fromJson(" + asmAuthenticateResponse.getResponseData() + ") is failed", e);
					authenticateOutList.clear();
					break;
				}
				// Pairs the ASM's assertion scheme and assertion with the extensions the ASM
				// returned.
				authenticateOutList.add(AuthenticatorSignAssertion.newBuilder(authenticateOut.getAssertionScheme(), authenticateOut.getAssertion()).setExtensionList(asmAuthenticateResponse.getExtensionList()).build());
			}
		}
		else
		{
			Log.d("o", "selectedIndex is out of selectedIndex");
		}
		if (authenticateOutList.isEmpty()) {
			sendErrorResponse((short) 255, 197124);
			return;
		}


		OperationHeader operationHeader = authenticationRequest.getOperationHeader();
		String finalChallenge = this.finalChallenge;
		Log.v("o", "generateUafResponse(" + operationHeader + ", " + finalChallenge + ", " + authenticateOutList + ") is called");

		// All assertions go into one AuthenticationResponse carrying the request's header and
		// final challenge, which then becomes the only element of the response list.
		AuthenticationResponse authenticationResponse = AuthenticationResponse.newBuilder(operationHeader, finalChallenge, authenticateOutList).build();

		ArrayList<AuthenticationResponse> authenticationResponses = new ArrayList();
		authenticationResponses.add(authenticationResponse);


		AuthenticationResponseList authenticationResponseList = AuthenticationResponseList.newBuilder(authenticationResponses).build();


		// The response list is serialized to JSON and then embedded as the protocol message of a
		// UafMessage, which is serialized again before sending.
		String protocolMessageString = authenticationResponseList.toJson();



		Log.v("o", "sendResponse(" + protocolMessageString + ") is called");
		
		UafMessage uafMessage = UafMessage.newBuilder(protocolMessageString).build();


		Log.v("o", "Invoke sendProtocolResponse(" + uafMessage + ")");
		
		AsmMessenger hostApp = args.messenger;
		// The messenger is cast to OxygenActivity to send, so this path requires the host to be
		// that activity; any other messenger type throws ClassCastException.
		String uafMessageString = uafMessage.toJson();
	
		((OxygenActivity)hostApp).sendProtocolResponse(uafMessageString);
		return;
	}

	/**
	 * Validates and parses the request, then carries it up to authenticator selection or, with one
	 * candidate, straight into onResult.
	 */
	@Override
	public final void run()
	{
		Log.v("o", "Run Authentication(" + this.args + ")");
		// Becomes true only when the UAF message, its protocol message and the channel bindings
		// all parse; every other path reaches the error response below.
		boolean result = false;

		if ((this.args != null) && (this.args.isValid())) {
			String uafMessage = args.uafMessage;
			// All three values must be present; the caller package name is used later for facet
			// validation.
			if ((uafMessage != null) && (this.args.channelBindings != null) && (this.args.callerPackageName != null)) {

				UafMessage interUafMessage = null;
				try
				{
					interUafMessage = UafMessage.fromJson(uafMessage);
				}
				catch (IllegalArgumentException|IllegalStateException e)
				{
					Log.e("o", "UafMessage.fromJson(" + uafMessage + ") is failed", e);
				}

				if (interUafMessage == null) {
					// result stays false; the error response is sent below.
				}
				else if (interUafMessage.getOperationType().equals("Auth")) {
					try {
						this.authenticationRequestList = AuthenticationRequestList.fromJson(interUafMessage.getUafProtocolMessage());
						try
						{
							this.channelBinding = ChannelBinding.fromJson(this.args.channelBindings);
							result = true;
						}
						catch (IllegalArgumentException|IllegalStateException e)
						{
							Log.e("o", "ChannelBinding.fromJson(" + this.args.channelBindings + ") is failed", e);
						}
					}
					catch (IllegalArgumentException|IllegalStateException e)
					{
						Log.e("o", "AuthenticationRequestList.fromJson(" + interUafMessage.getUafProtocolMessage() + ") is failed", e);
					}
				}
				else {
					Log.w("o", "args.getOperationType() is NOT 'AUTH'");
				}
			}
			else
			{
				Log.e("o", "OperationArgs is invalid");
			}
		}
		else
		{
			Log.e("o", "Invalid OperationArgs: " + this.args);
		}

		if (!result)
		{
			Log.e("o", "Occurred an error : " + Integer.toHexString(197123));
			sendErrorResponse((short)6, 197123);
			return;
		}

		// A null result means no request in the list could be chosen.
		this.authenticationRequest = ((AuthenticationRequest)chooseMessage(this.authenticationRequestList.getAuthenticationRequestList()));
		if (this.authenticationRequest == null)
		{
			Log.e("o", "Occurred an error : " + Integer.toHexString(196614));
			sendErrorResponse((short)4, 196614);
			return;
		}
		Context context = args.context;
		
		this.appId = this.authenticationRequest.getOperationHeader().getAppId();


		// Checks the caller against the app ID, origin, package name and the header's upv; null
		// means the facet is rejected.
		String facetId = getValidatedFacetId(context, this.appId, this.args.origin, this.args.callerPackageName, this.authenticationRequest.getOperationHeader().getUpv());
		
		if (facetId == null)
		{
			Log.e("o", "Occurred an error : " + Integer.toHexString(196615));
			sendErrorResponse((short)7, 196615);
			return;
		}
		// For example, a header without an app ID makes the facet ID serve as the app ID for key
		// ID lookups and the final challenge.
		if ((this.appId == null) || (this.appId.isEmpty())) {
			this.appId = facetId;
		}

		// Combines the app ID, server challenge, facet ID and parsed channel binding.
		this.finalChallenge = createFinalChallenge(this.appId, authenticationRequest.getServerChallenge(), facetId, channelBinding);
		if (this.finalChallenge == null)
		{
			Log.e("o", "Occurred an error : " + Integer.toHexString(197136));
			sendErrorResponse((short)255, 197136);
			return;
		}

		Policy policy = authenticationRequest.getPolicy();

		// A null transaction list sends filterMatchedAuthenticators down its no-transaction path.
		this.matchedAuthenticators = filterMatchedAuthenticators(policy, this.appId, authenticationRequest.getTransactionList());



		if (this.matchedAuthenticators.isEmpty())
		{
			Log.e("o", "Occurred an error : " + Integer.toHexString(196613));
			sendErrorResponse((short)5, 196613);
			return;
		}

		// With one candidate no selection is shown; onResult runs directly on this thread with
		// index 0.
		if (1 == this.matchedAuthenticators.size())
		{
			Log.v("o", "mMatchedAuthenticatorsList size is 1");
			onResult(Integer.valueOf(0));
			return;
		}
		// A false return is answered with the same error as having no candidates.
		if (!sendAuthenticatorInfos(this.matchedAuthenticators))
		{
			Log.e("o", "Occurred an error : " + Integer.toHexString(196613));
			sendErrorResponse((short)5, 196613);
		}
	}
}
