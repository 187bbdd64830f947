/*
 * Answers a UAF policy check without running any authenticator. run parses the caller's message
 * and stores the request list for its operation type in a field. It then picks one request with
 * chooseMessage and decides whether any discovered authenticator fits that request's policy. Each
 * failure ends with sendErrorResponse, which takes a short status and a longer code, while success
 * sends a protocol response with a null body. Deregistration succeeds as soon as a request can be
 * chosen; authentication and registration first validate the facet and then filter the discovered
 * candidates, succeeding only if at least one match remains.
 */
package uaf.asm.client;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.zennelor.nexsign.client.uaf.client.OxygenActivity;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.common.Transaction;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.DeregistrationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.Policy;
import com.zennelor.nexsign.spec.uaf.protocol.ProtocolMessage;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CheckPolicyOperation2 extends AsmOperationHandler {
    private static final String TAG_CHKPOLICY = "u";

    /**
     * Set during parsing. The strings "Reg", "Auth" and "Dereg" decide which one of the three list
     * fields below gets filled; the other two stay null, and the second switch reads only the
     * filled one.
     */
    public String operationType;
    public RegistrationRequestList registrationRequests;
    public AuthenticationRequestList authenticationRequests;
    public DeregistrationRequestList deregistrationRequests;


    public CheckPolicyOperation2(OperationArgs args) {
        super(args);
    }


    @Override
    public final String getTag() {
        return TAG_CHKPOLICY;
    }

    @Override
    public final void run() {
        // isOk gathers every validation failure so that a single block further down sends the
        // invalid-arguments error. errorLog is set only by the argument checks, because the parse
        // failures log on their own.
        boolean isOk = true;

        String errorLog = null;
        // isValid checks only that context and messenger are non-null, so the message and the
        // caller package name are checked separately here.
        if (args != null && args.isValid()) {
            String uafMessage = args.uafMessage;
            if (uafMessage == null || args.callerPackageName == null) {
                errorLog = "OperationArgs is invalid";
                isOk = false;
            }
            else {
                // fromJson is called inside the try, so a parse failure here is turned into
                // the invalid-arguments response.
                UafMessage message = null;
                try {
                    message = UafMessage.fromJson(uafMessage);
                    operationType = message.getOperationType();
                    switch (operationType) {
                    case "Reg":
                        registrationRequests = RegistrationRequestList.fromJson(message.getUafProtocolMessage());
                        break;
                    case "Auth":
                        authenticationRequests = AuthenticationRequestList.fromJson(message.getUafProtocolMessage());
                        break;
                    case "Dereg":
                        deregistrationRequests = DeregistrationRequestList.fromJson(message.getUafProtocolMessage());
                        break;
                    // An unknown operation type is rejected like malformed input and gets the same
                    // status 6 response.
                    default:
                        Log.w(TAG_CHKPOLICY, "Unsupported operation type on CheckPolicy(" + message.getOperationType() + ")");
                        isOk = false;
                        break;
                    }
                } catch (IllegalArgumentException | IllegalStateException e) {
                    // The log shows the inner protocol message when the outer envelope parsed, and
                    // otherwise the raw input.
                    Log.e(TAG_CHKPOLICY, "uafMessage.getUafProtocolMessage().fromJson(" + (message != null ? message.getUafProtocolMessage() : uafMessage) + ") is failed", e);
                    isOk = false;
                }
            }
        }
        else {
            errorLog = "Invalid OperationArgs: " + args;
            isOk = false;
        }
        if (!isOk) {
            if (errorLog != null) {
                Log.e(TAG_CHKPOLICY, errorLog);
            }

            Log.e(TAG_CHKPOLICY, "Occurred an error : " + Integer.toHexString(197123));
            sendErrorResponse((short) 6, 197123);
            return;
        }


        // These stay null unless the chosen request sets them. transactions is read only from
        // authentication requests, so registration filtering passes null.
        ProtocolMessage firstProtocolMessage = null;
        Policy policy = null;
        List<Transaction> transactions = null;
        switch (operationType) {
        case "Reg": {
            // The cast narrows chooseMessage's result. A null result leaves firstProtocolMessage
            // unset, so the shared status 4 error below is sent.
            RegistrationRequest request = (RegistrationRequest) chooseMessage(registrationRequests.getRegistrationRequestList());
            if (request == null) {
                break;
            }
            firstProtocolMessage = request;
            policy = request.getPolicy();
            break;
        }
        case "Auth": {
            AuthenticationRequest request = (AuthenticationRequest) chooseMessage(authenticationRequests.getAuthenticationRequestList());
            if (request == null) {
                break;
            }
            firstProtocolMessage = request;
            policy = request.getPolicy();
            transactions = request.getTransactionList();
            break;
        }
        case "Dereg": {
            if (chooseMessage(deregistrationRequests.getDeregistrationRequestList()) == null) {
                break;
            }

            // DEREG is answered with success once a request could be chosen.
            ((OxygenActivity) this.args.messenger).sendProtocolResponse((String) null);
            // Returns before facet validation and policy filtering, since deregistration uses
            // neither.
            return;
        }
        default:
            break;
        }

        // No single protocol message could be chosen.
        if (firstProtocolMessage == null) {
            Log.e(TAG_CHKPOLICY, "Occurred an error : " + Integer.toHexString(196614));
            sendErrorResponse((short) 4, 196614);
            return;
        }


        // Sets AppId.
        String appId = firstProtocolMessage.getOperationHeader().getAppId();
        // Gets the validated FacetId.
        String facetId = getValidatedFacetId(args.context, appId, args.origin,
                args.callerPackageName, firstProtocolMessage.getOperationHeader().getUpv());

        // A null facet id ends the check with status 7. This test runs before the empty app id
        // fallback, so validation sees the header's app id exactly as sent.
        if (facetId == null) {
            Log.e(TAG_CHKPOLICY, "Occurred an error : " + Integer.toHexString(196615));
            sendErrorResponse((short) 7, 196615);
            return;
        }
        // A missing or empty app id falls back to the validated facet id, and that value is what
        // the filters below receive as their app id.
        if (appId == null || appId.isEmpty()) {
            appId = facetId;
        }


        ArrayList<MatchedAuthenticators> matchedAuthenticatorsList;
        // Authentication takes its own path. Candidates are pruned first, and a policy without
        // accepted groups falls back to the disallowed list and transaction support alone.
        if (this.operationType.equals("Auth")) {
            Log.v(TAG_CHKPOLICY, "filterAuthenticators(" + policy + ") is called");

            AsmMessenger messenger = args.messenger;
            ArrayList<MatchedAuthenticators> filteredCandidates;
            // Copies the registry's authenticators into a mutable list so that removeIf can change
            // it. ImmutableList.copyOf throws if any element is null.
            List<AuthenticatorInfo> candidates = new ArrayList<>(ImmutableList.copyOf(discoverAsms().authenticatorInfos.values()));
            // Iterables.removeIf drops every candidate for which the predicate returns true, so
            // the predicate built from appId and the messenger selects the authenticators to
            // exclude.
            Iterables.removeIf(candidates, new AuthenticatorMatchPredicate(this, appId, messenger));
            AuthenticatorFilter authenticatorFilter = new AuthenticatorFilter(appId, transactions, messenger);
            // When the policy has accepted groups, normal group matching applies, and
            // getAvailableAuthenticators applies the disallowed list by itself.
            if (!policy.getAcceptedGroups().isEmpty()) {
                filteredCandidates = authenticatorFilter.getAvailableAuthenticators(ImmutableList.copyOf(candidates), policy);
            } else {
                // Without accepted groups, each remaining authenticator forms its own one-entry
                // match; for example, three allowed authenticators give three results.
                List<AuthenticatorInfo> intermediateCandidates = candidates;
                if (policy.getDisallowedList() != null) {
                    intermediateCandidates = authenticatorFilter
                            .removeDisallowedAuthenticators(candidates, policy.getDisallowedList());
                }
                filteredCandidates = new ArrayList<MatchedAuthenticators>();

                Iterator<AuthenticatorInfo> iter = intermediateCandidates.iterator();

                // short match-case. inquired from checkpolicy that have no transactions
                if (transactions == null) {
                    // Each entry gets an empty ResponseInfo, because the check sends no
                    // attestation type or transactions back.
                    while (iter.hasNext()) {
                        AuthenticatorInfo authenticatorInfo = (AuthenticatorInfo) iter.next();
                        MatchedAuthenticators matchedAuthenticators = new MatchedAuthenticators();
                        MatchedAuthenticators.ResponseInfo rinfo = new MatchedAuthenticators.ResponseInfo();
                        matchedAuthenticators.authenticators.put(authenticatorInfo, rinfo);
                        filteredCandidates.add(matchedAuthenticators);
                    }
                }
                // if it isn't short-case
                else
                    while (iter.hasNext()) {
                        AuthenticatorInfo authenticatorInfo = (AuthenticatorInfo) iter.next();
                        ArrayList<Transaction> convertedTransactions = null;
                        // matchTransaction leaves its converted transactions in the shared
                        // matcher. They must be read right after this call, before the next
                        // candidate's call overwrites them.
                        if (authenticatorFilter.matcher.matchTransaction(authenticatorInfo,
                                authenticatorFilter.transactions)) {

                            convertedTransactions = authenticatorFilter.matcher.matchedTransactions;
                            // An empty converted list counts as no support, so that authenticator
                            // is skipped just like one whose match failed.
                            if (convertedTransactions != null && convertedTransactions.isEmpty())
                                convertedTransactions = null;
                        }

                        if (convertedTransactions != null) {
                            MatchedAuthenticators matchedAuthenticators = new MatchedAuthenticators();
                            MatchedAuthenticators.ResponseInfo rinfo = new MatchedAuthenticators.ResponseInfo();
                            matchedAuthenticators.authenticators.put(authenticatorInfo, rinfo);
                            filteredCandidates.add(matchedAuthenticators);
                        }
                    }

            }
            matchedAuthenticatorsList = filteredCandidates;
        }
        else {
            Log.v(TAG_CHKPOLICY, "filterMatchedAuthenticators(" + policy + ") is called");
            // Registration has no transactions, so the filter receives null for them and only the
            // policy's groups and disallowed list decide the result.
            ImmutableList<AuthenticatorInfo> candidates = ImmutableList.copyOf(discoverAsms().authenticatorInfos.values());
            AuthenticatorFilter authenticatorFilter = new AuthenticatorFilter(appId, transactions, this.args.messenger);
            matchedAuthenticatorsList = authenticatorFilter.getAvailableAuthenticators(candidates, policy);
        }


        // Cannot find an authenticator matched to Policy.
        if (matchedAuthenticatorsList.isEmpty()) {
            // An empty list, from either path above, is reported as status 5; any non-empty list
            // ends in the success response with a null body.
            Log.e(TAG_CHKPOLICY, "Occurred an error : " + Integer.toHexString(196613));
            sendErrorResponse((short) 5, 196613);
            return;
        }
        // Sends response.
        else {
            ((OxygenActivity) this.args.messenger).sendProtocolResponse((String) null);
        }
    }
}
