/*
 * Runs a UAF registration in two stages. run parses and checks the request, builds the final
 * challenge and finds the authenticator groups the policy allows. onResult then registers every
 * authenticator of the chosen group and sends one combined response. The fields carry state from
 * run to onResult, so onResult depends on run having set them. With exactly one matching group,
 * run calls onResult(0) directly; with several, the list is handed to sendAuthenticatorInfos for
 * selection.
 */
package uaf.asm.client;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.zennelor.nexsign.client.uaf.client.OxygenActivity;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.zennelor.nexsign.spec.uaf.asm.AsmResponse;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.asm.RegisterIn;
import com.zennelor.nexsign.spec.uaf.asm.RegisterOut;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.zennelor.nexsign.spec.uaf.protocol.ChannelBinding;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;
import com.zennelor.nexsign.spec.uaf.protocol.OperationHeader;
import com.zennelor.nexsign.spec.uaf.protocol.Policy;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponse;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponseList;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public final class RegistrationOperation2 extends AsmOperationHandler {
    private static final String TAG_CHKPOLICY_REG = "c1";

    /**
     * Filled by run in this order and read by onResult. matchedAuthenticators is indexed by the
     * selection that onResult receives.
     */
    public RegistrationRequestList registrationRequests;
    public RegistrationRequest registrationRequest;
    public String appId;
    public ChannelBinding channelBinding;
    public String serverChallenge;
    public ArrayList<MatchedAuthenticators> matchedAuthenticators;


    public RegistrationOperation2(OperationArgs args) {
        super(args);
    }


    @Override
    public final String getTag() {
        return TAG_CHKPOLICY_REG;
    }

    @Override
    public final void onResult(Integer selectedIndex) {
        Log.v(TAG_CHKPOLICY_REG, "Enter processSelectedAuthenticators(" + selectedIndex + ")");
        // A null index means no selection was made and yields status 3 without contacting any
        // authenticator.
        if (selectedIndex == null) {
            // Error occurred.
            Log.e(TAG_CHKPOLICY_REG, "Occurred an error : " + Integer.toHexString(196611));
            sendErrorResponse((short) 3, 196611);
            return;
        }

        int index = selectedIndex;
        Log.v(TAG_CHKPOLICY_REG, "executeAsmOperations( selectedIndex: " + index + ") is called");
        HashMap<String, AsmResponse> asmResultByAaid = new HashMap<>();
        MatchedAuthenticators selected = this.matchedAuthenticators.get(index);
        if (selected != null) {
            // The LinkedHashSet keeps the order in which the group's map returns its keys, so
            // registrations run in that sequence.
            LinkedHashSet<AuthenticatorInfo> authenticatorInfos = new LinkedHashSet<>();
            authenticatorInfos.addAll(selected.authenticators.keySet());

            // Gets extensions from the operation header.
            List<Extension> rawExtensions = this.registrationRequest.getOperationHeader().getExtensionList();
            for (AuthenticatorInfo authenticatorInfo : authenticatorInfos) {
                MatchedAuthenticators.ResponseInfo responseInfo =
                        (MatchedAuthenticators.ResponseInfo) selected.authenticators.get(authenticatorInfo);
                // A missing ResponseInfo passes a null attestation type into RegisterIn.
                Short attestationType = responseInfo == null ? null : responseInfo.attestationType;
                RegisterIn registerIn = RegisterIn.newBuilder(this.appId, this.registrationRequest.getUsername(),
                        this.serverChallenge, attestationType).build();
                // Each authenticator gets its own RegistrationOperation with the same app id,
                // username, final challenge and header extensions; only the attestation type can
                // differ.
                RegistrationOperation command = new RegistrationOperation(registerIn, args.messenger, rawExtensions);
                String aaid = authenticatorInfo.getAaid();
                AsmResponse asmResponse = executeAsmOperation(command, aaid);
                if (asmResponse == null) {
                    // One failed authenticator discards all responses.
                    Log.d(TAG_CHKPOLICY_REG, "executeAsmOperation(" + command + ", " + aaid + ") return NULL");
                    asmResultByAaid.clear();
                    break;
                }
                asmResultByAaid.put(aaid, asmResponse);
            }
        } else {
            Log.d(TAG_CHKPOLICY_REG, "selectedIndex is out of selectedIndex");
        }

        // Empty here means either that no authenticator ran or that one of them failed; both cases
        // end with status 255.
        if (asmResultByAaid.isEmpty()) {
            // Error occurred.
            Log.e(TAG_CHKPOLICY_REG, "Occurred an error : " + Integer.toHexString(197124));
            sendErrorResponse((short) 255, 197124);
            return;
        }

        OperationHeader operationHeader = this.registrationRequest.getOperationHeader();
        String serverChallenge = this.serverChallenge;
        Log.v(TAG_CHKPOLICY_REG, "generateUafResponse(" + asmResultByAaid + ", " + operationHeader + ", "
                + serverChallenge + ") is called");
        ArrayList<AuthenticatorRegistrationAssertion> assertions = new ArrayList<>();
        boolean isParsed = true;
        // Responses are keyed by AAID in a HashMap, so assertions follow hash order rather than
        // registration order. Two authenticators with the same AAID keep only the later response.
        for (Map.Entry<String, AsmResponse> entry : asmResultByAaid.entrySet()) {
            String aaid = entry.getKey();
            AsmResponse asmResponse = entry.getValue();
            // The AAID is looked up again among the discovered authenticators so that its
            // tcDisplayPngCharacteristics list can be copied into the assertion.
            List<DisplayPngCharacteristicsDescriptor> tcDisplayPngCharacteristics = ((AuthenticatorInfo) Iterables.find(
                    discoverAsms().authenticatorInfos.values(), new AaidPredicate(aaid), null))
                    .getTcDisplayPngCharacteristicList();
            RegisterOut registerOut;
            try {
                // One unparseable ASM response stops the loop and drops every assertion, so a
                // partial response is never sent.
                registerOut = RegisterOut.fromJson(asmResponse.getResponseData());
            } catch (IllegalArgumentException | IllegalStateException e) {
                Log.w(TAG_CHKPOLICY_REG, "RegisterOut.fromJson(" + asmResponse.getResponseData() + ") is failed", e);
                isParsed = false;
                break;
            }

            // Purges all key ids stored for this AAID.
            AuthenticatorRegistry keyIdStore = AuthenticatorRegistry.SingletonHolder.INSTANCE;
            Log.v("r", "Enter purgeKeyIdAll(aaid=" + aaid + ")");
            // This runs inside the loop, so AAIDs handled before a later parse failure have
            // already had their stored key ids removed.
            keyIdStore.keyIdsByAaid.remove(aaid);

            AuthenticatorRegistrationAssertion.Builder builder = AuthenticatorRegistrationAssertion.newBuilder(
                    registerOut.getAssertionScheme(), registerOut.getAssertion())
                    .setExtensionList(asmResponse.getExtensionList());
            // The display list is set only when it is non-empty; an authenticator without one
            // leaves that field unset.
            if (!tcDisplayPngCharacteristics.isEmpty()) {
                builder.setTcDisplayPNGCharacteristicList(tcDisplayPngCharacteristics);
            }
            assertions.add(builder.build());
        }

        String uafResponseJson = null;
        if (isParsed) {
            // A single RegistrationResponse carries every assertion and is wrapped in a
            // one-element list as the protocol message.
            RegistrationResponse response = RegistrationResponse.newBuilder(
                    operationHeader,
                    serverChallenge,
                    assertions
            ).build();
            ArrayList<RegistrationResponse> responses = new ArrayList<>();
            responses.add(response);
            RegistrationResponseList responseList = RegistrationResponseList.newBuilder(responses).build();
            uafResponseJson = responseList.toJson();
        }
        // uafResponseJson stays null only when a parse failure cleared isParsed.
        if (uafResponseJson == null) {
            Log.e(TAG_CHKPOLICY_REG, "Occurred an error : " + Integer.toHexString(197124));
            sendErrorResponse((short) 255, 197124);
            return;
        } else {
            Log.v(TAG_CHKPOLICY_REG, "sendResponse(" + uafResponseJson + ") is called");
            // The response list JSON is wrapped in a UafMessage envelope before it is sent.
            UafMessage uafMessage = UafMessage.newBuilder(uafResponseJson).build();
            Log.v(TAG_CHKPOLICY_REG, "Invoke sendProtocolResponse(" + uafMessage + ")");
            ((OxygenActivity) args.messenger).sendProtocolResponse(uafMessage.toJson());
            return;
        }
    }

    @Override
    public final void run() {
        Log.v(TAG_CHKPOLICY_REG, "Run Registration(" + args + ")");

        // 1. Checks the availability of arguments.
        boolean isOk = true;
        // Only the first two checks set errorLog; the parse failures below log on their own and
        // leave it null.
        String errorLog = null;
        if (args == null || !args.isValid()) {
            errorLog = "Invalid OperationArgs: " + args;
            isOk = false;
        }
        else if (args.uafMessage == null || args.channelBindings == null || args.callerPackageName == null) {
            errorLog = "OperationArgs is invalid: " + args;
            isOk = false;
        }
        else {
            // 2. Checks whether a operation type is 'Reg' or not.
            UafMessage uafMessage = null;
            try {
                uafMessage = UafMessage.fromJson(args.uafMessage);
            } catch (IllegalArgumentException | IllegalStateException e) {
                Log.w(TAG_CHKPOLICY_REG, "UafMessage.fromJson(" + args.uafMessage + ") is failed", e);
                isOk = false;
            }

            // isOk guards this dereference, because after a failed parse uafMessage is still null.
            if (isOk && !uafMessage.getOperationType().equals("Reg")) {
                Log.w(TAG_CHKPOLICY_REG, "args.getOperationType() is NOT 'REG'");
                isOk = false;
            }
            else if (isOk) {
                // 3. Gets RegistrationRequest and ChannelBinding.
                try {
                    this.registrationRequests = RegistrationRequestList.fromJson(uafMessage.getUafProtocolMessage());
                } catch (IllegalArgumentException | IllegalStateException e) {
                    Log.e(TAG_CHKPOLICY_REG, "RegistrationRequestList.fromJson(" + uafMessage.getUafProtocolMessage() + ") is failed", e);
                    isOk = false;
                }

                if (isOk) {
                    try {
                        // Channel bindings are parsed only after the request list has succeeded,
                        // and the result feeds createFinalChallenge below.
                        this.channelBinding = ChannelBinding.fromJson(args.channelBindings);
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        Log.e(TAG_CHKPOLICY_REG, "ChannelBinding.fromJson(" + args.channelBindings + ") is failed", e);
                        isOk = false;
                    }
                }
            }
        }
        if (!isOk) {
            if (errorLog != null) {
                Log.e(TAG_CHKPOLICY_REG, errorLog);
            }

            Log.e(TAG_CHKPOLICY_REG, "Occurred an error : " + Integer.toHexString(197123));
            sendErrorResponse((short) 6, 197123);
            return;
        }


        this.registrationRequest = (RegistrationRequest) chooseMessage(this.registrationRequests.getRegistrationRequestList());
        // A null choice means no single registration request could be used, and the run ends with
        // status 4.
        if (this.registrationRequest == null) {
            // Error occurred.
            Log.e(TAG_CHKPOLICY_REG, "Occurred an error : " + Integer.toHexString(196614));
            sendErrorResponse((short) 4, 196614);
            return;
        }

        // Sets AppId.
        this.appId = this.registrationRequest.getOperationHeader().getAppId();
        // Gets the validated FacetId.
        String facetId = getValidatedFacetId(args.context, this.appId, args
                .origin, args.callerPackageName, this.registrationRequest.getOperationHeader().getUpv());
        if (facetId == null) {
            Log.e(TAG_CHKPOLICY_REG, "Occurred an error : " + Integer.toHexString(196615));
            sendErrorResponse((short) 7, 196615);
            return;
        }

        if (this.appId == null || this.appId.isEmpty()) {
            this.appId = facetId;
        }

        // The final challenge is built from the app id, the server challenge, the facet id and the
        // channel binding, so it must come after the app id fallback. A null result aborts with
        // status 255.
        this.serverChallenge = createFinalChallenge(this.appId, this.registrationRequest.getServerChallenge(), facetId, this.channelBinding);
        if (this.serverChallenge == null) {
            Log.e(TAG_CHKPOLICY_REG, "Occurred an error : " + Integer.toHexString(197136));
            sendErrorResponse((short) 255, 197136);
            return;
        }


        Policy policy = this.registrationRequest.getPolicy();

        String appId = this.appId;
        Log.v(TAG_CHKPOLICY_REG, "filterMatchedAuthenticators(" + policy + ") is called");
        ImmutableList<AuthenticatorInfo> candidates = ImmutableList.copyOf(discoverAsms().authenticatorInfos.values());
        // Registration passes null transactions, so only the policy's groups and disallowed list
        // decide the matches.
        AuthenticatorFilter authenticatorFilter = new AuthenticatorFilter(appId, null, this.args.messenger);
        ArrayList<MatchedAuthenticators> matchedAuthenticatorsList = authenticatorFilter.getAvailableAuthenticators(candidates, policy);

        this.matchedAuthenticators = matchedAuthenticatorsList;
        // Cannot find an authenticator matched to Policy.
        if (this.matchedAuthenticators.isEmpty()) {
            Log.e(TAG_CHKPOLICY_REG, "Occurred an error : " + Integer.toHexString(196613));
            sendErrorResponse((short) 5, 196613);
        }
        // The matched Authenticator is only one.
        else if (1 == this.matchedAuthenticators.size()) {
            Log.v(TAG_CHKPOLICY_REG, "mMatchedAuthenticatorsList size is 1");
            // The single group is taken at index 0 with no selection step.
            this.onResult(0);
        }
        // Several matches are handed over for selection.
        else if (!sendAuthenticatorInfos(this.matchedAuthenticators)) {
            // A false return from sendAuthenticatorInfos is reported like finding no match, with
            // status 5.
            Log.e(TAG_CHKPOLICY_REG, "Occurred an error : " + Integer.toHexString(196613));
            sendErrorResponse((short) 5, 196613);
        }
    }
}
