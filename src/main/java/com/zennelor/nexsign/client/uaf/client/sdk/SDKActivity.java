/*
 * Runs one FIDO UAF client request (registration, authentication, deregistration, policy check or
 * discovery) that arrives in the launching intent, as an invisible activity. onCreate parses the
 * request and either starts a discover operation or begins deregistration right away.
 * onActivityResult then drives everything else by request code. It merges discovery results,
 * checks each candidate authenticator against the policy one at a time, groups the ones that pass,
 * and lets the user pick a group when needed. It then narrows the request to the chosen AAIDs
 * through the filter methods and runs it, sometimes in two passes split by the installed client
 * package. The public fields carry state between these callbacks, so the order of the steps
 * matters.
 */
package com.zennelor.nexsign.client.uaf.client.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Window;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.uaf.R;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.common.message.ErrorCode;
import com.zennelor.nexsign.client.uaf.client.sdk.operation.Operation;
import com.zennelor.nexsign.client.uaf.client.sdk.operation.Operations;
import com.zennelor.nexsign.client.uaf.client.sdk.ui.AuthenticatorInfoMessage;
import com.zennelor.nexsign.client.uaf.client.sdk.ui.AuthenticatorSelector;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationResponse;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationResponseList;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticatorSignAssertion;
import com.zennelor.nexsign.spec.uaf.protocol.ChannelBinding;
import com.zennelor.nexsign.spec.uaf.protocol.DeregisterAuthenticator;
import com.zennelor.nexsign.spec.uaf.protocol.DeregistrationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.DeregistrationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.MatchCriteria;
import com.zennelor.nexsign.spec.uaf.protocol.OperationHeader;
import com.zennelor.nexsign.spec.uaf.protocol.Policy;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponse;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponseList;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;
import com.zennelor.nexsign.spec.uaf.v1tlv.RegAssertion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import uaf.asm.client.SameAuthenticatorsPredicate;
import uaf.asm.client.AaidPredicate;
import uaf.asm.client.SessionState;
import uaf.asm.client.AuthenticatorAppSelector;
import uaf.asm.client.FidoOperation;
import uaf.asm.client.AuthenticatorMatcher2;
import uaf.asm.client.AuthenticatorAppInfo;
import uaf.asm.client.MatchCriteriaPredicate;
import uaf.asm.client.UafV10OrV11Predicate;
import uaf.asm.client.OrderedCache;
import uaf.asm.client.ActivityMatchPredicate;

/**
 * Every field is public and mutable, and the result callbacks read values written by earlier
 * callbacks. For example, selectedInfos, currentIndex and passedInfos are only valid after the
 * discover result has been handled.
 */
public class SDKActivity extends Activity
{
    private static final String TAG = "SDKActivity";
    // message
    private static final String RESULT_MESSAGE = "message";
    /**
     * These are the extra keys shared by the incoming intent, the result intents this activity
     * builds, and the intents returned by child operations. ERROR_CODE is always written and read
     * as a short.
     */
    private static final String UAF_INTENT_TYPE = "UAFIntentType";
    private static final String DISCOVERY_DATA = "discoveryData";
    private static final String ERROR_CODE = "errorCode";
    private static final String AUTHENTICATOR_INFO_LIST = "AuthenticatorInfoList";
    private static final String AUTHENTICATOR_INFO_SELECTED_INDEX = "AuthenticatorInfoSelectedIndex";
    private static final String COMPONENT_NAME = "componentName";
    // A key for intent to decide whether show only one choice or not.
    private static final String FORCE_TO_SHOW_EVERY_AUTHENTICATORS = "next_policy";
    /**
     * This intent action is queried when several authenticator groups must be offered to the user.
     * A resolved activity is used only if it belongs to this application's own package.
     */
    private static final String SDSCLIENT_CLIENT_ACTION_HSM = "com.zennelor.nexsign.client.uaf.FIDO_AUTHENTICATOR_SELECTOR";
    /**
     * This value is read once in onCreate into the requestCode field and handed back to the result
     * listener unchanged.
     */
    private final static String REQUEST_CODE = "requestCode";

    /**
     * Holds "Reg", "Auth", "Dereg", "CHECK_POLICY", "DISCOVER" or another type string. It selects
     * the branch in onCreate, startOperation, startGroup and startOperationForSet, and the merge
     * kind in finishWithMessage.
     */
    public String operationType;
    /**
     * Holds the original request, and is parsed in onCreate only when the intent carries no type
     * extra. The filter methods take it as JSON each time and build new messages, so this field
     * itself is never narrowed.
     */
    public UafMessage uafMessage;
    /**
     * This flag is true when the "next_policy" extra is set. For authentication it sorts groups so
     * user-verifying ones come first, skips the selector, and moves to the next group after a
     * failed one.
     */
    public boolean nextPolicy;

    /**
     * Used as the index given to each AuthenticatorInfo built by toAuthenticatorInfo. It counts up
     * across both discover passes, so infos get 0, 1, 2 and so on in conversion order.
     */
    public int convertedCount = 0;
    /**
     * Position in selectedInfos of the authenticator whose policy check is running. It is -1 until
     * a discover result resets it to 0, and its value is ORed into the check's request code.
     */
    public int currentIndex = -1;
    /**
     * Index into matchedGroups of the group last started during the authentication walk. It is
     * only advanced after a failed single-group result.
     */
    public int groupIndex = 0;

    /**
     * Discovery kept from a 21472 result. It is the fallback source of versions and vendor when
     * the following discover returns no data.
     */
    public DiscoveryData discoveryData;
    /**
     * AuthenticatorInfo objects converted from the kept discovery. Later discover results skip any
     * AAID already listed here.
     */
    public ArrayList discoveredInfos = null;
    /**
     * Candidates whose AAID matched some policy criterion. They are checked one by one via
     * currentIndex, and they are the only source the filter methods look AAIDs up in.
     */
    public ArrayList selectedInfos = null;
    /**
     * Candidates whose individual policy check returned error code 0. The group building in the
     * 9024 case runs only on these.
     */
    public ArrayList passedInfos = null;
    /**
     * AAIDs that do not contain FidoOperation.sdsClientPackage. This list is rebuilt when
     * startDeregistration or startOperationForSet gets non-null input, and reused unchanged by
     * their null-input second pass.
     */
    public ArrayList otherAaids;
    /**
     * The policy of the first registration or authentication request whose version passes
     * UafV10OrV11Predicate. It stays null for other operation types, and then no candidate is ever
     * selected.
     */
    public Policy policy = null;
    /**
     * Set when every AAID of a chosen group contains the client package. In that case the first
     * pass is the whole operation and the 4401 result finishes at once.
     */
    public boolean allSelected = false;
    /**
     * Created in onCreate for Auth, Reg and Dereg. Both filter methods call it for each looked-up
     * authenticator and criterion.
     */
    public AuthenticatorMatcher2 policyMatcher;
    /**
     * Holds the OrderedCache groups built in the 9024 case, possibly sorted. The selector's
     * returned index and groupIndex both point into this list.
     */
    public ArrayList matchedGroups;
    /**
     * Error code of the first deregistration pass. When the second pass also fails, the activity
     * finishes with that second error and this field is reset to 0.
     */
    public short lastError = 0;
    /**
     * Request code from the launching intent, passed to the result listener. startOperation
     * declares a local of the same name, which leaves this field untouched.
     */
    public int requestCode = 0;
    /**
     * Protocol message of the first pass of a split set operation. When it is set,
     * finishWithMessage merges it with the second pass, and a failed registration second pass
     * deregisters what it holds.
     */
    public String pendingResponse;

    /**
     * Builds the result from the authenticator's fields, using convertedCount as its index. Three
     * calls in a row produce indices 0, 1 and 2.
     */
    public final AuthenticatorInfo toAuthenticatorInfo(final Authenticator authenticator) {
        AuthenticatorInfo result;

        // Each supported version is copied by major and minor number into the spec Version type. A
        // null list gives an empty version list rather than null.
        List<com.zennelor.nexsign.spec.uaf.common.Version> authenticatorVersion = new ArrayList<>();
        if (null != authenticator.getSupportedUafVersionList()) {
            for (Version supportedUAFVersion : authenticator.getSupportedUafVersionList()) {
                authenticatorVersion.add(
                        com.zennelor.nexsign.spec.uaf.common.Version.newBuilder(
                                supportedUAFVersion.getMajor(),
                                supportedUAFVersion.getMinor()
                        ).build()
                );
            }
        }

        // PNG characteristics are copied only for the "image/png" content type. A null content
        // type takes the other branch.
        if ("image/png".equals(authenticator.getTcDisplayContentType())) {
            // Each PNG characteristic descriptor is copied field by field into the spec descriptor
            // type, keeping the list order.
            List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristicList =
                    authenticator.getTcDisplayPNGCharacteristicList();
            List<com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor> oxyPNGCharacteristicList
                    = new ArrayList<>();
            for (DisplayPngCharacteristicsDescriptor image : tcDisplayPNGCharacteristicList) {
                oxyPNGCharacteristicList.add(
                        com.zennelor.nexsign.spec.common
                                .metadata.statement.DisplayPngCharacteristicsDescriptor.newBuilder(
                                image.getWidth(),
                                image.getHeight(),
                                image.getBitDepth(),
                                image.getColourType(),
                                image.getCompression(),
                                image.getFilter(),
                                image.getInterlace()
                        ).build()
                );
            }
            // This branch sets the PNG characteristic list. The else branch builds the same object
            // without it, so non-PNG display types carry no such list.
            result = AuthenticatorInfo.newBuilder(
                    convertedCount,
                    authenticatorVersion,
                    false,
                    false,
                    authenticator.getAaid(),
                    authenticator.getAssertionScheme(),
                    authenticator.getAuthenticationAlgorithm(),
                    authenticator.getAttestationTypeList(),
                    authenticator.getUserVerification(),
                    authenticator.getKeyProtection(),
                    authenticator.getMatcherProtection(),
                    authenticator.getAttachmentHint(),
                    false,
                    false,
                    authenticator.getSupportedExtensionIdList(),
                    authenticator.getTcDisplay()
            ).setTcDisplayContentType(authenticator.getTcDisplayContentType())
                    .setTcDisplayPngCharacteristicList(oxyPNGCharacteristicList)
                    .setTitle(authenticator.getTitle())
                    .setDescription(authenticator.getDescription())
                    .setIcon(authenticator.getIcon())
                    .build(false);
        } else {
            result = AuthenticatorInfo.newBuilder(
                    convertedCount,
                    authenticatorVersion,
                    false,
                    false,
                    authenticator.getAaid(),
                    authenticator.getAssertionScheme(),
                    authenticator.getAuthenticationAlgorithm(),
                    authenticator.getAttestationTypeList(),
                    authenticator.getUserVerification(),
                    authenticator.getKeyProtection(),
                    authenticator.getMatcherProtection(),
                    authenticator.getAttachmentHint(),
                    false,
                    false,
                    authenticator.getSupportedExtensionIdList(),
                    authenticator.getTcDisplay()
            ).setTcDisplayContentType(authenticator.getTcDisplayContentType())
                    .setTitle(authenticator.getTitle())
                    .setDescription(authenticator.getDescription())
                    .setIcon(authenticator.getIcon())
                    .build(false);
        }
        // The count goes up only after the build, so the info just built holds the value from
        // before the increment.
        convertedCount++;
        return result;
    }

    /**
     * Builds the DISCOVER_RESULT intent returned for a DISCOVER request. Despite its name, aaids
     * holds AuthenticatorInfo objects, and each one is turned back into a client message
     * Authenticator. The discovery JSON, together with NO_ERROR, a fixed component name and the
     * type, is put into the extras.
     */
    public static Intent buildDiscoverIntent(
            final ArrayList aaids,
            final List supportedUAFVersions, // supportedUAFVersionList
            final String clientVendor,
            final Version clientVersion
    ) {
        ArrayList<com.zennelor.nexsign.client.uaf.client.common.message.Authenticator>
                clientAuthenticatorList = new ArrayList<>();
        // These are raw casts. An element that is not an AuthenticatorInfo fails with
        // ClassCastException while the loop iterates.
        for (AuthenticatorInfo aaid : (ArrayList<AuthenticatorInfo>) aaids) {
            com.zennelor.nexsign.client.uaf.client
                    .common.message.Authenticator.Builder authBuilder =
                    com.zennelor.nexsign.client.uaf.client.common.message.Authenticator.newBuilder(
                            aaid.getTitle(),
                            aaid.getAaid(),
                            aaid.getDescription(),
                            aaid.getAsmVersionList(),
                            aaid.getAssertionScheme(),
                            aaid.getAuthenticationAlgorithm(),
                            aaid.getAttestationTypeList(),
                            aaid.getUserVerification(),
                            aaid.getKeyProtection(),
                            aaid.getMatcherProtection(),
                            aaid.getAttachmentHint(),
                            aaid.isSecondFactorOnly(),
                            aaid.getTcDisplay(),
                            aaid.getTcDisplayContentType(),
                            aaid.getTcDisplayPngCharacteristicList(),
                            aaid.getIcon(),
                            aaid.getSupportedExtensionIdList()
                    );
            // Each converted authenticator keeps the position of its source info. The caller puts
            // new discoveries first and kept ones after them.
            clientAuthenticatorList.add(authBuilder.build(false));
        }

        // The client's supported versions are copied one by one into the spec Version type,
        // keeping their order.
        ArrayList<com.zennelor.nexsign.spec.uaf.common.Version> clientVersions = new ArrayList<>();
        for (Version oxygenVersion : (List<Version>) supportedUAFVersions) {
            com.zennelor.nexsign.spec.uaf.common.Version uafVersion =
                    com.zennelor.nexsign.spec.uaf.common.Version.newBuilder(
                            oxygenVersion.getMajor(),
                            oxygenVersion.getMinor()
                    ).build();
            clientVersions.add(uafVersion);
        }

        // The discovery data combines the converted versions, the vendor, the client version and
        // the authenticator list. It is serialized with toJson into the DISCOVERY_DATA extra.
        com.zennelor.nexsign.client.uaf.client.common.message.DiscoveryData discoveryData =
                com.zennelor.nexsign.client.uaf.client.common.
                        message.DiscoveryData.newBuilder(
                                clientVersions,
                                clientVendor,
                                com.zennelor.nexsign.spec.uaf.common.Version.newBuilder(
                                        clientVersion.getMajor(),
                                        clientVersion.getMinor()
                                ).build(),
                                clientAuthenticatorList
                        ).build(false);
        Intent resultIntent = new Intent();
        resultIntent.putExtra(ERROR_CODE, ErrorCode.NO_ERROR);
        // The component is a fixed package and class pair, stored as the string that
        // ComponentName.toString produces.
        resultIntent.putExtra(
                COMPONENT_NAME,
                (new ComponentName(
                        "com.zennelor.nexsign.client.uaf.client",
                        "OxygenActivity"
                )).toString()
        );
        resultIntent.putExtra(UAF_INTENT_TYPE, "DISCOVER_RESULT");
        resultIntent.putExtra(DISCOVERY_DATA, discoveryData.toJson());
        return resultIntent;
    }

    /**
     * Returns null when uafRequest or aaids is null. If no request keeps any entry, it returns the
     * original message re-serialized. Otherwise the message holds only the requests that kept
     * entries, each with its header and only the kept authenticators.
     */
    public static String filterDeregistrationRequest(
            String uafRequest, boolean isFidoAuthenticator, final String... aaids
    ) {
        List<DeregistrationRequest> resultDeregistrationRequests = new ArrayList<>();
        String resultMessage = null;

        if (uafRequest != null && aaids != null) {
            UafMessage uafMessage = UafMessage.fromJson(uafRequest);
            DeregistrationRequestList deregistrationRequestList = DeregistrationRequestList
                    .fromJson(uafMessage.getUafProtocolMessage());
            List<DeregistrationRequest> deregistrationRequests = deregistrationRequestList
                    .getDeregistrationRequestList();

            // The loop walks an array copy of the list. Only local variables are reassigned inside
            // it, never the list being iterated.
            for (DeregistrationRequest deregistrationRequest
                    : deregistrationRequests.toArray(
                    new DeregistrationRequest[deregistrationRequests.size()]
            )
            ) {
                // This list stays null until an entry is kept, so requests with no kept entry are
                // left out of the result.
                List<DeregisterAuthenticator> findDeregisterAuthenticator = null;

                for (DeregisterAuthenticator deregisterAuthenticator
                        : deregistrationRequest.getDeregAuthenticatorList()) {

                    // An entry is kept if its AAID equals one of the given AAIDs, or if both its
                    // AAID and key ID are empty. Example: with aaids {"X"}, the entries ("X",k1),
                    // ("Y",k2), ("","") keep the first and third. Both break statements make sure
                    // an entry is added at most once.
                    for (String aaid : aaids) {
                        if (deregisterAuthenticator.getAaid().equals(aaid)) {
                            if (findDeregisterAuthenticator == null) {
                                findDeregisterAuthenticator = new ArrayList<>();
                            }
                            findDeregisterAuthenticator.add(deregisterAuthenticator);
                            break;
                        }

                        // The empty-entry test sits inside the AAID loop, so an empty aaids array
                        // keeps nothing. Both getKeyID and getAaid must return non-null values.
                        if (deregisterAuthenticator.getKeyID().isEmpty()
                                && deregisterAuthenticator.getAaid().isEmpty()
                        ) {
                            if (findDeregisterAuthenticator == null) {
                                findDeregisterAuthenticator = new ArrayList<>();
                            }
                            findDeregisterAuthenticator.add(deregisterAuthenticator);
                            break;
                        }
                    }
                }
                if (findDeregisterAuthenticator != null) {
                    DeregistrationRequest oneRequest =
                            DeregistrationRequest.newBuilder(
                                    deregistrationRequest.getOperationHeader(),
                                    findDeregisterAuthenticator
                            ).build();
                    resultDeregistrationRequests.add(oneRequest);

                    // The list and message are rebuilt from every request kept so far. The last
                    // rebuild therefore holds all of them.
                    deregistrationRequestList = DeregistrationRequestList
                            .newBuilder(resultDeregistrationRequests)
                            .build();
                    // Additional data is carried from the message being replaced. That is the
                    // parsed original the first time and the rebuilt message after that.
                    uafMessage = UafMessage.newBuilder(deregistrationRequestList.toJson())
                            .setAdditionalData(uafMessage.getAdditionalData())
                            .build();
                }
                // When isFidoAuthenticator is true and this request's protocol version is 1.0, the
                // loop ends after it, whether or not it kept anything. Requests [1.0, 1.1] then
                // yield at most the first one.
                if (deregistrationRequest.getOperationHeader()
                        .getUpv().getMajor() == 1 &&
                        deregistrationRequest.getOperationHeader()
                                .getUpv().getMinor() == 0) {
                    if (isFidoAuthenticator)
                        break;
                }
            }
            resultMessage = uafMessage.toJson();
        }
        return resultMessage;
    }

    /**
     * Treats null and an empty list the same way. The criteria comparison relies on this to make
     * missing AAID or key ID lists count as no match.
     */
    public static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Returns true when some criterion in some prior group matches some new criterion on both a
     * non-empty AAID list and a non-empty key ID list. The lists must be equal element by element
     * in the same order. Example: a prior {aaids [A], keys [k]} against a new {aaids [A], keys
     * [k]} gives true, while a new {aaids [A], keys []} gives false.
     */
    public static boolean hasCommonCriteria(
            ArrayList priorGroups,
            ArrayList newCriterias
    ) {
        boolean result = false;

        // With no prior groups, the first new group is never treated as a duplicate.
        if( isNullOrEmpty( priorGroups ) || isNullOrEmpty( newCriterias ) ) {
            return false;
        }

        for( List singleGroup : (ArrayList<List>) priorGroups ) {
            for( MatchCriteria singleCriteria : (List<MatchCriteria>) singleGroup ) {
                for( MatchCriteria newCriteria : (ArrayList<MatchCriteria>) newCriterias ) {
                    List<String> singlegroupAaids = singleCriteria.getAaidList();
                    List<String> newCriteriaAaids = newCriteria.getAaidList();

                    boolean isCommonAaid = false;
                    if( isNullOrEmpty( singlegroupAaids ) || isNullOrEmpty( newCriteriaAaids ) ) {
                        isCommonAaid = false;
                    } else {
                        // Iterables.elementsEqual needs the same size and order, so [A,B] and
                        // [B,A] do not count as common.
                        isCommonAaid = Iterables.elementsEqual( singlegroupAaids, newCriteriaAaids );
                    }
                    if( isCommonAaid ) {
                        List<String> singleCriteriaKeyIds = singleCriteria.getKeyIdList();
                        List<String> newCriteriaKeyIds = newCriteria.getKeyIdList();

                        boolean isCommonKeyId = false;
                        if( isNullOrEmpty( singleCriteriaKeyIds ) || isNullOrEmpty( newCriteriaKeyIds ) ) {
                            isCommonKeyId = false;
                        } else {
                            isCommonKeyId = Iterables.elementsEqual( singleCriteriaKeyIds, newCriteriaKeyIds );
                        }
                        if( isCommonKeyId ) {
                            return true;
                        }
                    }
                }
            }
        }
        // The only true result is the early return above, so reaching this line means no pair
        // shared both lists.
        return result;
    }

    /**
     * Narrows the first authentication request's policy to the given AAIDs. The AAIDs are looked
     * up in selectedInfos and tested with policyMatcher, so both must already be set. Returns null
     * when either argument is null.
     */
    public final String filterAuthenticationRequest( String uafRequest, final String... aaids ) {
        List<AuthenticationRequest> resultAuthenticationRequests = new ArrayList<>();

        String resultMessage = null;

        if( uafRequest != null && aaids != null ) {
            UafMessage uafMessage = UafMessage.fromJson( uafRequest );

            // only 1 request
            AuthenticationRequestList authenticationRequestList
                    = AuthenticationRequestList.fromJson( uafMessage.getUafProtocolMessage() );
            // Only the first request is read. The rebuilt list below contains just this one
            // request.
            AuthenticationRequest authenticationRequest = authenticationRequestList.getAuthenticationRequestList().get( 0 );
            Policy policy = authenticationRequest.getPolicy();
            List<List<MatchCriteria>> accepted = policy.getAcceptedGroups();
            // This list collects disallowed entries across all accepted groups and becomes the
            // result policy's disallowed list. It stays null if nothing matched.
            List<MatchCriteria> disallowed = null;

            ArrayList<List<MatchCriteria>> resultAccepted = new ArrayList<>();

            // Each accepted group becomes at most one result group, made only of criteria that
            // kept at least one AAID.
            for( List<MatchCriteria> listElement : accepted ) {
                if( listElement.isEmpty() ) {
                    Log.v( TAG, "listElement is empty" );
                    continue;
                }


                // filter 1 - matched ?
                ArrayList<MatchCriteria> singleGroup = null;
                for( MatchCriteria matchCriteria : listElement ) {
                    ArrayList<String> matchedAaids = new ArrayList<>();
                    // Every given AAID is looked up in selectedInfos. An AAID missing there adds
                    // null, which is then passed to match.
                    ArrayList filteredOxygenInfo = selectedInfos;

                    ArrayList<AuthenticatorInfo> filteredAuthenticatorInfoList = new ArrayList<>();
                    for( String aaid : aaids ) {
                        AuthenticatorInfo findInfo =
                                (AuthenticatorInfo) Iterables.find( filteredOxygenInfo, new AaidPredicate( aaid ), null );
                        filteredAuthenticatorInfoList.add( findInfo );
                    }
                    // Iterables.filter is lazy, so match runs for each element when the loop below
                    // walks the view.
                    Iterable<AuthenticatorInfo> filter = Iterables.filter(
                            filteredAuthenticatorInfoList,
                            new Predicate<AuthenticatorInfo>() {
                                @Override
                                public boolean apply(AuthenticatorInfo info) {
                                    // match decides whether the authenticator satisfies this
                                    // criterion. The resulting criterion keeps only the matched
                                    // AAIDs and the original key IDs.
                                    return policyMatcher.match(info, matchCriteria);
                                }
                            } );

                    for( AuthenticatorInfo info : filter ) {
                        matchedAaids.add( info.getAaid() );
                    }

                    // A criterion with no matched AAID is dropped. Example: a criterion {aaids
                    // [A,B], keys [k]} with A given and matching becomes {aaids [A], keys [k]}.
                    // Only these two fields are set on the new criterion.
                    if( !matchedAaids.isEmpty() ) {
                        MatchCriteria resultMatchCriteria
                                = MatchCriteria.newBuilder()
                                .setAaidList( matchedAaids )
                                .setKeyIDList( matchCriteria.getKeyIdList() )
                                .build();
                        if( singleGroup == null ) {
                            singleGroup = new ArrayList<>();
                        }
                        singleGroup.add( resultMatchCriteria );
                    }
                }

                // filter 2 - disallow ?
                List<MatchCriteria> listElementDisallowed = policy.getDisallowedList();
                if( listElementDisallowed != null ) {
                    for( MatchCriteria element : listElementDisallowed ) {
                        List<String> aaidList = element.getAaidList();
                        List<String> vendorIdList = element.getVendorIdList();
                        // For each given AAID an entry matches in one of three ways. If the entry
                        // has an AAID list, the AAID must be in it. If it has only a vendor ID
                        // list, the vendor ID must be in it. If it has neither, it always matches.
                        // A matching entry is added once per matching AAID.
                        for( int i = 0; i < aaids.length; i++ ) {
                            boolean match = false;
                            if( aaidList != null && !aaidList.isEmpty() ) {
                                if( aaidList.contains( aaids[i] ) ) {
                                    match = true;
                                }
                            } else if( vendorIdList != null && !vendorIdList.isEmpty() ) {
                                // The vendor ID is the first four characters, so "ABCD#0001" gives
                                // "ABCD". An AAID shorter than four characters makes substring
                                // throw.
                                String vendorId = aaids[i].substring( 0, 4 );
                                if( vendorIdList.contains( vendorId ) ) {
                                    match = true;
                                }
                            } else {
                                match = true;
                            }

                            if( match ) {
                                if( disallowed == null ) {
                                    disallowed = new ArrayList<>();
                                }
                                disallowed.add( element );
                            }
                        }
                    }
                }

                // Check duplication of criteria (aaid, keyid)
                if( singleGroup != null ) {
                    // A group is skipped when a group already kept shares a criterion with equal
                    // AAID and key ID lists. The registration filter has no such check.
                    if( hasCommonCriteria( resultAccepted, singleGroup ) == false ) {
                        resultAccepted.add( singleGroup );
                    }
                }
            }
            // The result policy may have no accepted groups, and its disallowed list may be null.
            Policy resultPolicy = Policy.newBuilder( resultAccepted )
                    .setDisallowedList( disallowed )
                    .build();

            // The header, challenge and transactions are copied unchanged, and only the policy is
            // replaced.
            AuthenticationRequest resultAuthenticationRequest
                    = AuthenticationRequest.newBuilder(
                    authenticationRequest.getOperationHeader(),
                    authenticationRequest.getServerChallenge(),
                    resultPolicy
            ).setTransactionList( authenticationRequest.getTransactionList() ).build();
            resultAuthenticationRequests.add( resultAuthenticationRequest );

            AuthenticationRequestList resultAuthenticationRequestList
                    = AuthenticationRequestList.newBuilder( resultAuthenticationRequests ).build();
            // The new message wraps the single-request list and keeps the original additional
            // data.
            uafMessage = UafMessage.newBuilder( resultAuthenticationRequestList.toJson() )
                    .setAdditionalData( uafMessage.getAdditionalData() )
                    .build();

            resultMessage = uafMessage.toJson();
        }
        return resultMessage;
    }

    /**
     * Posts delivery to the UI thread. It passes the field requestCode rather than the activity's
     * request code, then clears the static listener. Later calls are then skipped by the callers'
     * non-null checks.
     */
    public final void deliverResult( final int resultCode, final Intent intent ) {
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                UafClient.resultListener.onOperationResult( requestCode, resultCode, intent );
                UafClient.resultListener = null;
            }
        });
    }

    /**
     * In the second pass of a split operation, pendingResponse holds the first response. This
     * merges the assertions of both first responses into one, keeping the first-pass header and
     * fcParams. Example: one first-pass assertion and two second-pass assertions give three, with
     * the first-pass one first. A null message cancels.
     */
    public final void finishWithMessage( Intent intent ) {
        String message = intent.getStringExtra(RESULT_MESSAGE);
        if( pendingResponse != null ) {
            UafMessage response = UafMessage.fromJson( message );
            // Only "Reg" merges registration assertions. Every other type is merged as an
            // authentication response.
            if( operationType.equals( "Reg" ) ) {
                List<RegistrationResponse> previousRegistrationResponseList = RegistrationResponseList.fromJson( pendingResponse ).getRegistrationResponseList();
                String protocolMessage = response.getUafProtocolMessage();
                List<RegistrationResponse> lastRegistrationResponseList = RegistrationResponseList.fromJson( protocolMessage ).getRegistrationResponseList();

                // Only the first response of each list is merged. Any further responses are left
                // out of the merged list.
                RegistrationResponse previous = previousRegistrationResponseList.get( 0 );
                RegistrationResponse last = lastRegistrationResponseList.get( 0 );

                List<AuthenticatorRegistrationAssertion> previousAssertions = previous.getAuthRegAssertionList();
                List<AuthenticatorRegistrationAssertion> lastAssertions = last.getAuthRegAssertionList();

                ArrayList<AuthenticatorRegistrationAssertion> mergedAssertions = new ArrayList<>();
                mergedAssertions.addAll( previousAssertions );
                mergedAssertions.addAll( lastAssertions );

                ArrayList<RegistrationResponse> mergedRegistrationResponse = new ArrayList<>();
                RegistrationResponse mergedResponse = RegistrationResponse.newBuilder(
                        previous.getOperationHeader(),
                        previous.getFcParams(),
                        mergedAssertions
                ).build();
                mergedRegistrationResponse.add( mergedResponse );

                RegistrationResponseList mergedRegistrationResponseList
                        = RegistrationResponseList.newBuilder( mergedRegistrationResponse ).build();
                message = mergedRegistrationResponseList.toJson();
            } else {
                List<AuthenticationResponse> previousAuthenticationResponseList
                        = AuthenticationResponseList.fromJson( pendingResponse ).getAuthenticationResponseList();
                String protocolMessage = response.getUafProtocolMessage();
                List<AuthenticationResponse> lastAuthenticationResponseList = AuthenticationResponseList.fromJson( protocolMessage ).getAuthenticationResponseList();

                AuthenticationResponse previous = previousAuthenticationResponseList.get( 0 );
                AuthenticationResponse last = lastAuthenticationResponseList.get( 0 );

                List<AuthenticatorSignAssertion> previousAssertions = previous.getAuthSignAssertionList();
                List<AuthenticatorSignAssertion> lastAssertions = last.getAuthSignAssertionList();

                ArrayList<AuthenticatorSignAssertion> mergedAssertions = new ArrayList<>();
                mergedAssertions.addAll( previousAssertions );
                mergedAssertions.addAll( lastAssertions );

                ArrayList<AuthenticationResponse> mergedAuthenticationResponse = new ArrayList<>();
                AuthenticationResponse mergedResponse = AuthenticationResponse.newBuilder(
                        previous.getOperationHeader(),
                        previous.getFcParams(),
                        mergedAssertions
                ).build();
                mergedAuthenticationResponse.add( mergedResponse );

                AuthenticationResponseList mergedAuthenticationResponseList
                        = AuthenticationResponseList.newBuilder( mergedAuthenticationResponse ).build();
                message = mergedAuthenticationResponseList.toJson();
            }

            // The merged protocol message is wrapped in a new UafMessage with no additional data
            // set.
            UafMessage resultUafMessage = UafMessage.newBuilder( message ).build();
            message = resultUafMessage.toJson();
        }


        // The message is null only when the result intent lacks the message extra and no
        // first-pass response is pending.
        if( message == null ) {
            setResult(RESULT_CANCELED);
            if (UafClient.resultListener != null) {
                deliverResult(RESULT_CANCELED, intent);
            }
        } else {
            // The success intent copies the type and component extras from the operation's intent
            // and carries NO_ERROR.
            Intent resultIntent = new Intent();
            resultIntent.putExtra(ERROR_CODE, ErrorCode.NO_ERROR);
            resultIntent.putExtra(RESULT_MESSAGE, message);
            resultIntent.putExtra(UAF_INTENT_TYPE, intent.getStringExtra(UAF_INTENT_TYPE));
            resultIntent.putExtra(COMPONENT_NAME, intent.getStringExtra(COMPONENT_NAME));
            setResult(RESULT_OK, resultIntent);

            // 결과 전달
            if (UafClient.resultListener != null) {
                deliverResult(RESULT_OK, resultIntent);
            }
        }
        // Finishing without a transition keeps the activity invisible as it closes, matching
        // onCreate and onPause.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Sets a canceled result with the error code and finishes. The type and component extras are
     * copied only when present, and the status code only when it is non-null and at least 0. The
     * -1 default from getIntExtra is therefore left out. The listener is not called here, so
     * callers deliver to it themselves.
     */
    public final void finishWithError(Intent intent, short errorCode, Integer statusCode) {
        if( intent == null ) {
            setResult(RESULT_CANCELED);
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(ERROR_CODE, errorCode);
            if (intent.getStringExtra(UAF_INTENT_TYPE) != null) {
                resultIntent.putExtra(UAF_INTENT_TYPE, intent.getStringExtra(UAF_INTENT_TYPE));
            }
            if (intent.getStringExtra(COMPONENT_NAME) != null) {
                resultIntent.putExtra(COMPONENT_NAME, intent.getStringExtra(COMPONENT_NAME));
            }

            if (statusCode != null && statusCode >= 0) {
                resultIntent.putExtra("nexsignStatusCode", statusCode);
            }

            setResult(RESULT_CANCELED, resultIntent);
        }
        finish();
        overridePendingTransition( 0, 0);
    }

    /**
     * Builds the canceled result from explicit values instead of an intent. Unlike
     * finishWithError, it delivers to the listener itself before finishing.
     */
    public final void finishWithStatus(String uafIntentType, String componentName, short errorCode, Integer statusCode) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(ERROR_CODE, errorCode);
        if( uafIntentType != null )
            resultIntent.putExtra(UAF_INTENT_TYPE, uafIntentType);
        if( componentName != null )
            resultIntent.putExtra(COMPONENT_NAME, componentName);
        if (statusCode != null && statusCode >= 0)
            resultIntent.putExtra("nexsignStatusCode", statusCode);
        setResult(RESULT_CANCELED, resultIntent);

        // 결과 전달
        if (UafClient.resultListener != null) {
            deliverResult(RESULT_CANCELED, resultIntent);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Starts the policy check for one candidate. The request code 0x2340 | currentIndex routes the
     * result to case 9024 and carries the index in its low four bits. For example, index 2 gives
     * 0x2342 (9026), which masks back to 9024 and index 2. Types other than Reg and Auth return
     * without starting anything.
     */
    public final void startOperation(final AuthenticatorInfo selectedInfo) {
        String aaid = selectedInfo.getAaid();

        int requestCode = 0x2340 | currentIndex;
        String message = null;
        switch (operationType) {
            case "Reg":
                message = filterRegistrationRequest( uafMessage.toJson(), aaid );
                break;
            case "Auth":
                message = filterAuthenticationRequest( uafMessage.toJson(), aaid );
                break;
            default:
                return;
        }
        UafClient.checkPolicy(this, requestCode, message);
    }

    /**
     * With a request, splits its AAIDs into those containing the client package and the rest. The
     * client ones run first with the client disabled, using request code 4448, or 4449 when other
     * AAIDs remain. If there are no client ones, the rest run with the client enabled. A 4449
     * result calls this again with null, which reuses otherAaids under request code 4448.
     */
    public final void startDeregistration(DeregistrationRequest deregistrationRequest) {
        // -----------------------------------------------------
        // Authenticators of the SDS client are deregistered first,
        // the other ones follow in a second operation.
        // -----------------------------------------------------
        ChannelBinding binding = ChannelBinding.newBuilder().build();

        ArrayList<String> aaids = null;
        boolean isFidoAuthenticator = false;
        if( deregistrationRequest != null ) {
            aaids = new ArrayList<>();
            List<DeregisterAuthenticator> deregistAuthenticators = deregistrationRequest.getDeregAuthenticatorList();

            otherAaids = new ArrayList<>();
            // Resolves the installed authenticator app the same way onCreate does. The context is
            // set before selectInstalledApp, and selectedApp is read after it.
            if (FidoOperation.sdsClientPackage == null) {
                AuthenticatorAppSelector.context = SDKActivity.this;
                AuthenticatorAppSelector authenticatorAppSelector = AuthenticatorAppSelector.InstanceHolder.INSTANCE;
                authenticatorAppSelector.selectInstalledApp();
                AuthenticatorAppSelector.context = SDKActivity.this;
                AuthenticatorAppInfo selectedApp = authenticatorAppSelector.selectedApp;
                FidoOperation.packageName = selectedApp.packageName;
                FidoOperation.classNameSuffix = selectedApp.classNameSuffix;
                AuthenticatorAppSelector.context = SDKActivity.this;
                FidoOperation.sdsClientPackage = selectedApp.sdsClientPackage;
            }
            for (DeregisterAuthenticator deregistAuthenticator : deregistAuthenticators) {
                // Membership is a substring test on the AAID, not an equality test.
                if (deregistAuthenticator.getAaid().contains(FidoOperation.sdsClientPackage)) {
                    aaids.add(deregistAuthenticator.getAaid());
                    isFidoAuthenticator = true;
                } else {
                    otherAaids.add(deregistAuthenticator.getAaid());
                }
            }
        }

        // Falls back to the other AAIDs. In the null-input call, this makes the second pass use
        // the list saved by the first call.
        if (aaids == null || aaids.isEmpty()) {
            aaids = otherAaids;
        }

        // Skipped only when there is no request and otherAaids was never set.
        if( aaids != null ) {
            String[] aaidArray = aaids.toArray(new String[aaids.size()]);
            // Filtering always starts from the original message, so each pass keeps just its own
            // AAIDs.
            String message = filterDeregistrationRequest( uafMessage.toJson(), isFidoAuthenticator, aaidArray );
            UafMessage deregistUafMessage = UafMessage.fromJson( message );
            Operation operation = Operations.newProcessUafOperationInternal(
                    SDKActivity.this,
                    deregistUafMessage,
                    binding.toJson()
            ).setRequestCode( 4448 );
            if (isFidoAuthenticator) {
                operation.setSdsClientEnabled(false);
                if (!otherAaids.isEmpty())
                    operation.setRequestCode( 4449 );
            } else {
                operation.setSdsClientEnabled(true);
            }
            operation.execute();
        }
    }

    /**
     * Starts the group chosen by the user or by the authentication walk. A null index returns
     * without action and leaves the activity open. Groups with more than one authenticator go to
     * startOperationForSet. A single one runs directly with request code 4384, with the client
     * disabled when its AAID contains the client package.
     */
    public final void startGroup(final Integer groupIndex) {
        if( groupIndex == null )
            return;

        // matchedGroups is filled in the 9024 case, so this must run after the policy checks.
        OrderedCache cache = (OrderedCache) matchedGroups.get( groupIndex );

        LinkedHashSet<AuthenticatorInfo> authenticatorInfoSet = new LinkedHashSet<>();
        authenticatorInfoSet.addAll( cache.entries.keySet() );

        if( authenticatorInfoSet.size() > 1 ) {
            /// generate new message for procedure
            startOperationForSet( authenticatorInfoSet );
        } else {
            // Groups with no entries are never kept, so this set holds exactly one authenticator
            // and the loop takes its AAID.
            String aaid = "";

            for( AuthenticatorInfo element : authenticatorInfoSet ) {
                aaid = element.getAaid();
            }
            ChannelBinding binding = ChannelBinding.newBuilder().build();

            // For types other than Reg and Auth, the message is run unfiltered.
            String message = uafMessage.toJson();
            switch(operationType) {
                case "Reg":
                    message = filterRegistrationRequest( message, aaid );
                    break;
                case "Auth":
                    message = filterAuthenticationRequest( message, aaid );
                    break;
                default:
                    break;
            }

            Operation operation = Operations.newProcessUafOperationInternal(
                    SDKActivity.this,
                    UafMessage.fromJson(message),
                    binding.toJson()
            )
            .setRequestCode(4384);

            if( aaid.contains( FidoOperation.sdsClientPackage ) ) {
                operation.setSdsClientEnabled(false);
            } else {
                operation.setSdsClientEnabled(true);
            }
            operation.execute();
        }
    }

    /**
     * Works like filterAuthenticationRequest, with four differences. New criteria carry only the
     * matched AAIDs and no key IDs, and every group with a match is kept without a duplicate
     * check. The username is copied, and no transaction list is set. Returns null when either
     * argument is null.
     */
    public final String filterRegistrationRequest( String uafRequest, final String... aaids ) {
        List<RegistrationRequest> resultRegistrationRequests = new ArrayList<>();

        String resultMessage = null;

        if( uafRequest != null && aaids != null ) {
            UafMessage uafMessage = UafMessage.fromJson( uafRequest );

            // only 1 request
            RegistrationRequestList registrationRequestList
                    = RegistrationRequestList.fromJson( uafMessage.getUafProtocolMessage() );
            // Only the first registration request is read, and the result list holds just its
            // rebuilt form.
            RegistrationRequest registrationRequest = registrationRequestList.getRegistrationRequestList().get( 0 );
            Policy policy = registrationRequest.getPolicy();
            List<List<MatchCriteria>> accepted = policy.getAcceptedGroups();
            List<MatchCriteria> disallowed = null;

            ArrayList<List<MatchCriteria>> resultAccepted = new ArrayList<>();
            for( List<MatchCriteria> listElement : accepted ) {
                if( listElement.isEmpty() ) {
                    Log.v( TAG, "listElement is empty" );
                    continue;
                }


                // filter 1
                List<MatchCriteria> singleGroup = null;
                for( final MatchCriteria matchCriteria : listElement ) {
                    ArrayList<String> matchedAaids = new ArrayList<>();
                    // AAIDs are looked up in selectedInfos. An AAID not found there adds null,
                    // which is then passed to match.
                    ArrayList filteredOxygenInfo = selectedInfos;

                    ArrayList<AuthenticatorInfo> filteredAuthenticatorInfoList = new ArrayList<>();

                    for( String aaid : aaids ) {
                        AuthenticatorInfo findInfo =
                                (AuthenticatorInfo) Iterables.find( filteredOxygenInfo, new AaidPredicate( aaid ), null );
                        filteredAuthenticatorInfoList.add( findInfo );
                    }
                    Iterable<AuthenticatorInfo> filter = Iterables.filter(
                            filteredAuthenticatorInfoList,
                            new Predicate<AuthenticatorInfo>() {
                                @Override
                                public boolean apply(AuthenticatorInfo info) {
                                    return policyMatcher.match(info, matchCriteria);
                                }
                            } );

                    for( AuthenticatorInfo info : filter ) {
                        matchedAaids.add( info.getAaid() );
                    }

                    // For example, a criterion {aaids [A,B], keys [k]} with A matching becomes
                    // {aaids [A]}, because the key IDs are not carried over here.
                    if( !matchedAaids.isEmpty() ) {
                        MatchCriteria resultMatchCriteria
                                = MatchCriteria.newBuilder()
                                .setAaidList( matchedAaids )
                                .build();
                        if( singleGroup == null ) {
                            singleGroup = new ArrayList<>();
                        }
                        singleGroup.add( resultMatchCriteria );
                    }
                }

                // filter 2 - disallow ?
                List<MatchCriteria> listElementDisallowed = policy.getDisallowedList();
                if( listElementDisallowed != null ) {
                    for( MatchCriteria element : listElementDisallowed ) {
                        List<String> aaidList = element.getAaidList();
                        List<String> vendorIdList = element.getVendorIdList();
                        // For each given AAID, an entry with an AAID list, then one with only a
                        // vendor ID list, then one with neither, is tested as in the
                        // authentication filter. A match adds the entry once per matching AAID.
                        for( int i = 0; i < aaids.length; i++ ) {
                            boolean match = false;
                            if( aaidList != null && !aaidList.isEmpty() ) {
                                if( aaidList.contains( aaids[i] ) ) {
                                    match = true;
                                }
                            } else if( vendorIdList != null && !vendorIdList.isEmpty() ) {
                                // The vendor ID is the AAID's first four characters. Shorter AAIDs
                                // make substring throw.
                                String vendorId = aaids[i].substring( 0, 4 );
                                if( vendorIdList.contains( vendorId ) ) {
                                    match = true;
                                }
                            } else {
                                match = true;
                            }

                            if( match ) {
                                if( disallowed == null ) {
                                    disallowed = new ArrayList<>();
                                }
                                disallowed.add( element );
                            }
                        }
                    }
                }

                // Identical groups can both end up in the result, because no common-criteria check
                // is applied.
                if( singleGroup != null )
                    resultAccepted.add( singleGroup );

            }

            Policy resultPolicy = Policy.newBuilder( resultAccepted )
                    .setDisallowedList( disallowed )
                    .build();

            // The header, challenge and username come from the original request, and only the
            // policy is replaced.
            RegistrationRequest resultRegistrationRequest
                    = RegistrationRequest.newBuilder(
                    registrationRequest.getOperationHeader(),
                    registrationRequest.getServerChallenge(),
                    registrationRequest.getUsername(),
                    resultPolicy
            ).build();
            resultRegistrationRequests.add( resultRegistrationRequest );

            RegistrationRequestList resultRegistrationRequestList
                    = RegistrationRequestList.newBuilder( resultRegistrationRequests ).build();
            uafMessage = UafMessage.newBuilder( resultRegistrationRequestList.toJson() )
                    .setAdditionalData( uafMessage.getAdditionalData() )
                    .build();

            resultMessage = uafMessage.toJson();
        }
        return resultMessage;
    }

    /**
     * Makes the activity transparent and untitled, reads the extras, resolves the authenticator
     * app once, and starts the operation-specific step. No window content is set, so the activity
     * only hosts child operations and their results.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application's theme is applied first and the transparent style laid over it with
        // force set to true, so the style wins on conflicts.
        setTheme(getApplicationInfo().theme);
        getTheme().applyStyle(R.style.SdkBackgroundTransparent, true);
        // requestWindowFeature must come before any content is set.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        overridePendingTransition(0, 0);

        final Intent intent = getIntent();

        String message = intent.getStringExtra(RESULT_MESSAGE);
        // The force flag defaults to false when the extra is missing.
        nextPolicy = intent.getBooleanExtra(FORCE_TO_SHOW_EVERY_AUTHENTICATORS, false);
        requestCode = intent.getIntExtra(REQUEST_CODE, 0);

        // Resolve the installed authenticator app once
        if (FidoOperation.sdsClientPackage == null) {
            // The selected app's package, class suffix and client package go into static
            // FidoOperation fields. Later activities in the same process therefore skip this
            // block.
            AuthenticatorAppSelector.context = SDKActivity.this;
            AuthenticatorAppSelector authenticatorAppSelector = AuthenticatorAppSelector.InstanceHolder.INSTANCE;
            authenticatorAppSelector.selectInstalledApp();
            AuthenticatorAppSelector.context = SDKActivity.this;
            AuthenticatorAppInfo selectedApp = authenticatorAppSelector.selectedApp;
            FidoOperation.packageName = selectedApp.packageName;
            FidoOperation.classNameSuffix = selectedApp.classNameSuffix;
            AuthenticatorAppSelector.context = SDKActivity.this;
            FidoOperation.sdsClientPackage = selectedApp.sdsClientPackage;
        }

        // Operation type
        operationType = intent.getStringExtra(UAF_INTENT_TYPE);
        // The message is parsed only when the type extra is absent, and its own operation type is
        // then used.
        if( operationType == null ) {
            uafMessage = UafMessage.fromJson( message );
            operationType = uafMessage.getOperationType();
        }

        switch( operationType ) {
            case "Auth":
                String uafProtocolMessage = uafMessage.getUafProtocolMessage();
                AuthenticationRequestList authenticationRequestList
                        = AuthenticationRequestList.fromJson( uafProtocolMessage );
                List<AuthenticationRequest> authenticationRequests
                        = authenticationRequestList.getAuthenticationRequestList();
                // Takes the first request that passes UafV10OrV11Predicate, or null when none
                // does. Its policy is kept for the later matching steps.
                AuthenticationRequest authenticationRequest =
                        (AuthenticationRequest) Iterables.find(
                                authenticationRequests,
                                new UafV10OrV11Predicate(),
                                null
                        );
                policy = authenticationRequest.getPolicy();

                // The matcher exists before discover starts, so the filters can use it once
                // results arrive.
                policyMatcher = new AuthenticatorMatcher2();
                // Step #1. Call discover.
                Operations.newDiscover( SDKActivity.this ).setRequestCode(21456).setSdsClientEnabled(true).execute();
                break;
            // Deregistration needs no discovery or policy matching and starts directly on the
            // version-matched request.
            case "Dereg":
                uafProtocolMessage = uafMessage.getUafProtocolMessage();
                DeregistrationRequestList deregistrationRequestList
                        = DeregistrationRequestList.fromJson( uafProtocolMessage );
                List<DeregistrationRequest> deregistrationRequests =
                        deregistrationRequestList.getDeregistrationRequestList();
                DeregistrationRequest deregistrationRequest = (DeregistrationRequest) Iterables.find(
                        deregistrationRequests, new UafV10OrV11Predicate(),null);

                // The matcher is created here as well, though the deregistration path does not
                // call either filter.
                policyMatcher = new AuthenticatorMatcher2();
                startDeregistration(deregistrationRequest);
                break;
            case "Reg":
                uafProtocolMessage = uafMessage.getUafProtocolMessage();
                RegistrationRequestList registrationRequestList
                        = RegistrationRequestList.fromJson( uafProtocolMessage );
                List <RegistrationRequest> registrationRequests
                        = registrationRequestList.getRegistrationRequestList();
                RegistrationRequest registrationRequest = (RegistrationRequest) Iterables.find(
                        registrationRequests, new UafV10OrV11Predicate(), null
                );
                policy = registrationRequest.getPolicy();

                policyMatcher = new AuthenticatorMatcher2();
                // Step #1. Call discover.
                Operations.newDiscover( SDKActivity.this ).setRequestCode(21456).setSdsClientEnabled(true).execute();
                break;
            case "CHECK_POLICY":
                // The raw message goes straight to the policy check under request code 9040, and
                // its result is passed through unchanged.
                UafClient.checkPolicy(this, 9040, message);
                break;
            case "DISCOVER":
                // A plain discover uses the same request code as the other operations. The 21456
                // case tells them apart by operationType.
                Operations.newDiscover( SDKActivity.this ).setRequestCode(21456).setSdsClientEnabled(true).execute();
                break;
            default:
                Operations.newDiscover( SDKActivity.this ).setRequestCode(21456).setSdsClientEnabled(true).execute();
                Operations.newDiscover( SDKActivity.this ).setRequestCode(21456).setSdsClientEnabled(true).execute();
                break;
        }
    }

    /**
     * Splits the set like startDeregistration. Client-package AAIDs run first with request code
     * 4401 and the client disabled, and the rest run with 4400. Example: with set {C, O} where C
     * contains the package, the first pass uses [C] under 4401, and the 4401 result calls this
     * with null to run [O] under 4400.
     */
    public final void startOperationForSet( LinkedHashSet authenticatorInfoSet ) {
        ArrayList<String> aaids = new ArrayList<>();

        boolean isFidoAuthenticator = false;
        if( authenticatorInfoSet != null ) {
            // otherAaids is replaced only for a non-null set. The null call from the second pass
            // reads the list saved by the first call.
            otherAaids = new ArrayList<>();

            Iterator it = authenticatorInfoSet.iterator();
            while( it.hasNext() ) {
                AuthenticatorInfo info = (AuthenticatorInfo) it.next();
                if( info.getAaid().contains( FidoOperation.sdsClientPackage ) ) {
                    aaids.add( info.getAaid() );
                    isFidoAuthenticator = true;
                } else {
                    otherAaids.add(info.getAaid());
                }
            }
        }

        // With a null set, aaids stays empty and the first branch is taken, so the size comparison
        // is never reached with null.
        if(aaids.isEmpty()){
            aaids = otherAaids;
        } else if(aaids.size() == authenticatorInfoSet.size()) {
            allSelected = true;
        }

        // Filtering starts from the original request each time, so each pass carries only its own
        // AAIDs.
        String message = uafMessage.toJson();
        ChannelBinding binding = ChannelBinding.newBuilder().build();

        switch( operationType ) {
            case "Reg":
                message = filterRegistrationRequest( message, aaids.toArray( new String[aaids.size()] ) );
                break;
            case "Auth":
                message = filterAuthenticationRequest( message, aaids.toArray( new String[aaids.size()] ) );
                break;
            case "Dereg":
                message = filterDeregistrationRequest( message, isFidoAuthenticator, aaids.toArray( new String[aaids.size()] ) );
                break;
            default:
                return;
        }

        // 4400 is 0x1130, and 4401 masks to the same case with low nibble 1.
        Operation operation = Operations.newProcessUafOperationInternal(
                SDKActivity.this,
                UafMessage.fromJson(message),
                binding.toJson()
        ).setRequestCode( 4400 );
        if (isFidoAuthenticator) {
            operation.setSdsClientEnabled(false);
            // Request code 4401 tells the result handler a second pass follows, unless allSelected
            // shows nothing is left.
            operation.setRequestCode(4401);
        } else {
            operation.setSdsClientEnabled(true);
        }
        operation.execute();
    }

    /**
     * Routes on requestCode & 0xfff0 so the low four bits can carry a candidate index or a pass
     * marker. Example: 4401 & 0xfff0 is 4400. Cases that break fall through to the finish at the
     * end, while cases that return leave the activity open for the next step.
     */
    @Override
    public final void onActivityResult( int requestCode, int resultCode, Intent intent ) {
        switch( requestCode & 0xfff0 ) {
            case 4384: {
                // Result of the operation for a single group
                if( resultCode != RESULT_OK ) {
                    // In the authentication walk, groupIndex is incremented before the size test.
                    // With three groups, a failure in group 0 starts group 1, and a failure in
                    // group 2 ends with cancel.
                    if (nextPolicy && operationType.equals("Auth") && ++groupIndex < matchedGroups.size()) {
                        startGroup(groupIndex);
                        return;
                    }
                    // The child's intent is passed on unchanged as the canceled result.
                    setResult(RESULT_CANCELED, intent);
                    if (UafClient.resultListener != null) {
                        deliverResult(RESULT_CANCELED, intent);
                    }
                } else {
                    setResult(RESULT_OK, intent);
                    if (UafClient.resultListener != null) {
                        deliverResult(RESULT_OK, intent);
                    }
                }
                break;
            }
            case 4400: {
                // Result of the operation for a set of authenticators
                short errorCode;
                // A null intent counts as NO_SUITABLE_AUTHENTICATOR, and a missing extra counts as
                // UNKNOWN. Only error code 0 is success.
                if (intent == null) {
                    errorCode = ErrorCode.NO_SUITABLE_AUTHENTICATOR;
                } else {
                    errorCode = intent.getShortExtra(ERROR_CODE, ErrorCode.UNKNOWN);
                }
                if (errorCode != 0) {
                    // If a registration first pass succeeded and the second failed, the keys the
                    // first pass registered are deregistered. Each assertion is decoded to get the
                    // AAID and key ID from its KRD. They are sent as a Dereg request with the
                    // original version and app ID.
                    if( pendingResponse != null && operationType.equals("Reg") ) {
                        // Deregister what the first part of the registration created
                        UafMessage regResponse = UafMessage.newBuilder(pendingResponse).build();
                        RegistrationRequest registrationRequest = (RegistrationRequest) Iterables.find(
                                RegistrationRequestList.fromJson(uafMessage.getUafProtocolMessage())
                                        .getRegistrationRequestList(),
                                new UafV10OrV11Predicate(),
                                null
                        );
                        RegistrationResponseList registrationResponseList =
                                RegistrationResponseList.fromJson(regResponse.getUafProtocolMessage());
                        List<AuthenticatorRegistrationAssertion> assertionList = null;

                        ArrayList<DeregisterAuthenticator> deregisterAuthenticators = new ArrayList<>();
                        boolean isFidoAuthenticator = false;
                        for (RegistrationResponse response :
                                registrationResponseList.getRegistrationResponseList()) {
                            assertionList = response.getAuthRegAssertionList();
                            for (AuthenticatorRegistrationAssertion assertion :
                                    assertionList) {
                                // Guava's base64Url decoding throws IllegalArgumentException on
                                // invalid input, which is not caught here. Only an
                                // IllegalStateException from RegAssertion skips an assertion.
                                byte[] decodedBytes = BaseEncoding.base64Url().decode(assertion.getAssertion());
                                RegAssertion regAssertion = null;
                                try {
                                    regAssertion = new RegAssertion(decodedBytes);
                                } catch (IllegalStateException e) {
                                    Log.w(TAG, "new RegAssertion(" + Arrays.toString(decodedBytes) + ") is failed", e);
                                    continue;
                                }
                                String aaid = regAssertion.getKrd().getAaid();
                                String keyID = regAssertion.getKrd().getEncodedKeyId();
                                // Any AAID containing the client package turns the client off for
                                // the cleanup operation.
                                if (aaid.contains(FidoOperation.sdsClientPackage)) {
                                    isFidoAuthenticator = true;
                                }
                                deregisterAuthenticators.add(DeregisterAuthenticator.newBuilder(aaid, keyID).build());
                            }
                        }
                        // The header reuses the protocol version and app ID of the version-matched
                        // registration request, with type "Dereg".
                        OperationHeader operationHeader = OperationHeader.newBuilder(registrationRequest
                                .getOperationHeader().getUpv(), "Dereg")
                                .setAppId(registrationRequest.getOperationHeader().getAppId())
                                .build();
                        DeregistrationRequest dregRequest = DeregistrationRequest
                                .newBuilder(operationHeader, deregisterAuthenticators)
                                .build();
                        ArrayList<DeregistrationRequest> dregRequests = new ArrayList<>();
                        dregRequests.add(dregRequest);

                        DeregistrationRequestList dregRequestList = DeregistrationRequestList
                                .newBuilder(dregRequests)
                                .build();
                        Operation operation = Operations.newProcessUafOperationInternal(
                                SDKActivity.this,
                                UafMessage.newBuilder(dregRequestList.toJson())
                                        .build(),
                                ChannelBinding.newBuilder().build().toJson()
                        );

                        // No request code is set on the cleanup operation here, and its result is
                        // not awaited before the error finish below.
                        operation.setSdsClientEnabled(!isFidoAuthenticator);
                        operation.execute();
                    }
                    if (UafClient.resultListener != null) {
                        deliverResult(RESULT_CANCELED, intent);
                    }
                    // The status extra is read with default -1, which finishWithError leaves out.
                    // A null intent passes a null status.
                    finishWithError(intent, errorCode, intent == null ? null : (Integer) intent.getIntExtra("nexsignStatusCode", -1));
                    return;
                }

                // When every authenticator in the set belonged to the installed client there is no
                // second pass.
                if (allSelected) {
                    finishWithMessage(intent);
                    return;
                }
                // The low nibble tells the passes apart. A value of 0 finishes with the result
                // (merged if a first pass is pending). A value of 1 keeps the first response and
                // runs the remaining AAIDs. Any other value cancels.
                switch (requestCode & 0xf) {
                    case 0:
                        finishWithMessage(intent);
                        return;
                    case 1:
                        // Keep the first response and run the remaining authenticators
                        pendingResponse = UafMessage.fromJson(intent.getStringExtra(RESULT_MESSAGE)).getUafProtocolMessage();
                        // Passing null makes startOperationForSet reuse otherAaids from the first
                        // pass.
                        startOperationForSet(null);
                        return;
                    default:
                        setResult(RESULT_CANCELED);
                        if (UafClient.resultListener != null) {
                            deliverResult(RESULT_CANCELED, intent);
                        }
                        break;
                }
                break;
            }
            case 4432: {
                // Result of the authenticator selector
                if( resultCode != RESULT_OK ) {
                    // A selector that does not return RESULT_OK is treated as a user cancel and
                    // finished with status.
                    finishWithStatus(
                            null,
                            null, ErrorCode.USER_CANCELLED, 262147
                    );
                    return;
                }

                if( intent == null || intent.getExtras() == null ) {
                    finishWithStatus(
                            null,
                            null, ErrorCode.UNKNOWN, 262227
                    );
                    return;
                }

                // The selected index is read as an Integer. A missing key gives null, which
                // startGroup ignores without finishing.
                Integer groupIndex = (Integer) intent.getExtras().get( AUTHENTICATOR_INFO_SELECTED_INDEX );
                startGroup( groupIndex );
                return;
            }
            case 4448: {
                // Result of a deregistration
                short errorCode;
                // Error codes come from the same sources as in the set case, with a null intent
                // counting as NO_SUITABLE_AUTHENTICATOR.
                if (intent == null) {
                    errorCode = ErrorCode.NO_SUITABLE_AUTHENTICATOR;
                } else {
                    errorCode = intent.getShortExtra(ERROR_CODE, ErrorCode.UNKNOWN);
                }
                // This reports failure only when both passes failed. Example: the first pass
                // (4449) fails with error E, so lastError becomes E and the second pass starts. If
                // that pass also fails, the activity finishes with its error. If it succeeds, the
                // success path below runs.
                if (lastError != 0 && errorCode != 0) {
                    lastError = 0;
                    finishWithError( intent, errorCode, intent == null ? null : (Integer) intent.getIntExtra("nexsignStatusCode", -1));
                    return;
                }

                if (errorCode != 0) {
                    lastError = errorCode;
                }
                switch (requestCode & 0xf) {
                    case 0:
                        // Error code 0 implies a non-null intent, because a null intent was mapped
                        // to a non-zero code. The extras can therefore be copied safely here.
                        if( errorCode == 0 ) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra(ERROR_CODE, ErrorCode.NO_ERROR);
                            resultIntent.putExtra(UAF_INTENT_TYPE, intent.getStringExtra(UAF_INTENT_TYPE));
                            resultIntent.putExtra(COMPONENT_NAME, intent.getStringExtra(COMPONENT_NAME));
                            setResult(RESULT_OK, resultIntent);

                            if (UafClient.resultListener != null) {
                                // The listener gets the child's intent, while setResult gets the
                                // rebuilt one.
                                deliverResult(RESULT_OK, intent);
                            }
                        } else {
                            Integer nexsignStatusCode = null;
                            if (intent != null)
                                nexsignStatusCode = (Integer) intent.getIntExtra("nexsignStatusCode", -1);

                            // 결과 전달
                            if (UafClient.resultListener != null) {
                                // With a listener, the activity finishes directly after delivery
                                // and no result intent is set.
                                deliverResult(RESULT_CANCELED, intent);
                                finish();
                                overridePendingTransition(0, 0);
                            } else {
                                finishWithError(intent, errorCode, nexsignStatusCode);
                            }
                            return;
                        }
                        break;
                    case 1:
                        // A null request makes startDeregistration run the saved otherAaids as the
                        // 4448 pass.
                        startDeregistration(null);
                        return;
                    default:
                        setResult(RESULT_CANCELED);
                        if (UafClient.resultListener != null) {
                            deliverResult(RESULT_CANCELED, intent);
                        }
                        break;
                }
                break;
            }
            case 9024: {
                // Result of the policy check for one authenticator
                short errorCode;
                // A null intent counts as NO_SUITABLE_AUTHENTICATOR, so the UNTRUSTED_FACET_ID
                // branch always has an intent.
                if (intent == null) {
                    errorCode = ErrorCode.NO_SUITABLE_AUTHENTICATOR;
                } else {
                    errorCode = intent.getShortExtra(ERROR_CODE, ErrorCode.UNKNOWN);
                }
                if (errorCode == ErrorCode.UNTRUSTED_FACET_ID) {
                    Integer nexsignStatusCode = (Integer) intent.getIntExtra("nexsignStatusCode", -1);
                    finishWithStatus(
                            "UAF_OPERATION_RESULT",
                            intent.getStringExtra(COMPONENT_NAME),
                            errorCode,
                            nexsignStatusCode);
                    return;
                }
                if (errorCode == 0) {
                    // The low four bits of the request code hold currentIndex as it was when the
                    // check started, so they select the checked candidate.
                    passedInfos.add(selectedInfos.get(requestCode & 0x0000000f));
                }
                // Candidates are checked one after another, and this handler starts the next check
                // until every selected candidate has had one.
                currentIndex++;
                if (currentIndex < selectedInfos.size()) {
                    startOperation((AuthenticatorInfo) selectedInfos.get(currentIndex));
                    return;
                }
                // When no candidate passed, the activity finishes with NO_SUITABLE_AUTHENTICATOR.
                // If the last check returned no intent, it finishes with USER_CANCELLED instead.
                if (passedInfos == null || passedInfos.isEmpty()) {
                    if( intent == null ) {
                        finishWithStatus("UAF_OPERATION_RESULT", "", ErrorCode.USER_CANCELLED, 262228);
                        return;
                    }
                    String componentName = intent.getStringExtra(COMPONENT_NAME);
                    Integer code = 262149;

                    if( componentName == null ) componentName = "";
                    finishWithStatus("UAF_OPERATION_RESULT", componentName, ErrorCode.NO_SUITABLE_AUTHENTICATOR, code);
                    return;
                }

                // A single SessionState is shared by every criterion lookup in this grouping pass.
                SessionState session = new SessionState();
                ImmutableList<AuthenticatorInfo> candidates = ImmutableList.copyOf( passedInfos );
                Policy policy = this.policy;

                Log.v( "t0", "getAvailableAuthenticators(" + candidates + ", " + policy + ")" );
                // These checks throw NullPointerException with the given message when the policy
                // was never set.
                Preconditions.checkNotNull(candidates, "candidates is NULL");
                Preconditions.checkNotNull(policy, "policy is NULL");

                List<List<MatchCriteria>> acceptedGroups = policy.getAcceptedGroups();

                Log.v( "t0", "matchAcceptedAuthenticators(" + candidates + ", " + acceptedGroups + ") is called" );

                ArrayList<OrderedCache> listGroup = new ArrayList<>();
                // Each non-empty accepted group becomes an OrderedCache. For each criterion, the
                // first passed candidate that matches is recorded. A group with no recorded
                // entries, or one that SameAuthenticatorsPredicate finds equal to a group already
                // kept, is left out.
                for( List<MatchCriteria> listElement : acceptedGroups ) {
                    if( listElement.isEmpty() ) {
                        Log.v( "t0", "listElement is empty" );
                        continue;
                    }
                    OrderedCache orderedCache = new OrderedCache();

                    for( MatchCriteria matchCriteria : listElement ) {
                        AuthenticatorInfo authenticatorInfo
                                = Iterables.find( candidates, new MatchCriteriaPredicate( session, matchCriteria ), null );
                        if( authenticatorInfo == null ) {
                            Log.v( "t0", "No matched authenticator with " + matchCriteria );
                        } else {
                            orderedCache.entries.put(authenticatorInfo, authenticatorInfo.getAaid());
                        }
                    }

                    boolean sameMatch = Iterables.any(
                            new ArrayList<>( listGroup ),
                            new SameAuthenticatorsPredicate( listGroup, orderedCache )
                    );
                    if( !sameMatch ) {
                        if (orderedCache.entries.size() > 0) {
                            listGroup.add(orderedCache);
                        }
                    }
                }

                matchedGroups = listGroup;
                // No group with a match means no suitable authenticator, and the activity finishes
                // with status here.
                if( listGroup.isEmpty() ) {
                    String componentName = intent.getStringExtra(COMPONENT_NAME);
                    Integer code = 262149;

                    if( componentName == null ) componentName = "";
                    finishWithStatus("UAF_OPERATION_RESULT", componentName, ErrorCode.NO_SUITABLE_AUTHENTICATOR, code);
                    return;
                }
                if( nextPolicy ) {
                    // Collections.sort is stable, so groups that compare equal keep their policy
                    // order.
                    Collections.sort(matchedGroups, new UserVerificationComparator());
                }

                // One message per group is built in matchedGroups order, so the selector's
                // returned index points straight into matchedGroups.
                List<AuthenticatorInfoMessage> authenticatorInfoMessages = new ArrayList<>();

                for (int i = 0; i < matchedGroups.size(); i++) {
                    OrderedCache entry = (OrderedCache) matchedGroups.get(i);
                    LinkedHashSet<AuthenticatorInfo> authenticatorInfoSet = new LinkedHashSet<>();
                    authenticatorInfoSet.addAll( entry.entries.keySet() );
                    AuthenticatorInfoMessage authenticatorInfoMessage
                            = new AuthenticatorInfoMessage( authenticatorInfoSet );
                    authenticatorInfoMessages.add(authenticatorInfoMessage);
                }

                // Several groups: let the user choose, unless authentication walks through them in order
                if (authenticatorInfoMessages.size() > 1 &&
                        !
                        (
                            operationType.equals( "Auth" ) &&
                            nextPolicy
                        )
                ) {
                    Intent selectorIntent = new Intent();

                    Context context = getApplicationContext();
                    Preconditions.checkNotNull( context, "context is null" );
                    PackageManager pm = context.getPackageManager();

                    List<ResolveInfo> authenticators;

                    // Without a package manager, the empty list leads to the built-in selector.
                    if (pm == null) {
                        Log.w( TAG, "context.getPackageManager() returned null" );
                        // 디폴트 액티비티로 보냄
                        authenticators = new ArrayList<>();
                    } else {
                        Intent selectorQueryIntent = new Intent();

                        selectorQueryIntent.setAction(SDSCLIENT_CLIENT_ACTION_HSM);

                        Log.d( TAG, "Call queryIntentActivities(" + selectorQueryIntent + ")" );
                        // MATCH_DEFAULT_ONLY limits the query to activities that accept the
                        // default category.
                        authenticators = pm.queryIntentActivities(
                                selectorQueryIntent, PackageManager.MATCH_DEFAULT_ONLY
                        );
                    }
                    boolean defaultActivity = true;
                    if (authenticators != null && !authenticators.isEmpty()) {
                        // The first resolved activity whose package equals this application's
                        // package, ignoring case, becomes the target. Activities from other
                        // packages are ignored.
                        for (ResolveInfo authenticator : authenticators) {
                            String applicationName = authenticator.activityInfo.applicationInfo.packageName;
                            if (getApplicationInfo().packageName.equalsIgnoreCase( applicationName )) {
                                selectorIntent.setComponent( new ComponentName(getApplicationContext(), authenticator.activityInfo.name));
                                defaultActivity = false;
                                break;
                            }
                        }
                    }

                    if (defaultActivity) {
                        // The built-in AuthenticatorSelector is used when no activity from this
                        // package handles the action.
                        selectorIntent.setClass(getApplicationContext(), AuthenticatorSelector.class);
                    }

                    ArrayList<String> messsages = new ArrayList<>();

                    for( AuthenticatorInfoMessage message : (ArrayList<AuthenticatorInfoMessage>)authenticatorInfoMessages ) {
                        messsages.add( message.toJson() );
                    }

                    selectorIntent.putStringArrayListExtra(
                            AUTHENTICATOR_INFO_LIST, messsages
                    );

                    // 4432 is 0x1150, and its result returns to the selector case above with the
                    // chosen index.
                    startActivityForResult(
                            selectorIntent,
                            4432
                    );
                    return;
                }
                // Reached with exactly one group, or during the authentication walk. Either way,
                // groupIndex starts at its initial value of 0.
                startGroup( 0 );
                return;
            }
            case 9040:
                // Result of CHECK_POLICY
                setResult(resultCode, intent);
                if (UafClient.resultListener != null) {
                    deliverResult(resultCode, intent);
                }
                finish();
                return;
            case 21456: {
                // Result of discover
                Integer resultCodeValue = -1;
                if (intent != null) {
                    resultCodeValue = intent.getIntExtra("nexsignStatusCode", -1);
                }
                if (!resultCodeValue.equals(-1)) {
                    // The status code is compared in hexadecimal string form against two fixed
                    // values. Either one ends the operation with UNKNOWN and that status code.
                    if (Integer.toHexString(resultCodeValue).equals("30070") ||
                            Integer.toHexString(resultCodeValue).equals("20070")
                    ) {
                        finishWithError(
                                intent,
                                ErrorCode.UNKNOWN,
                                resultCodeValue
                        );
                        return;
                    }
                }

                ArrayList resultInfo = new ArrayList();

                DiscoveryData newDiscoveryData = UafClient.getDiscoverResponse(intent);
                // Discovery fails only when this result has no data and no discovery was kept
                // earlier.
                if (newDiscoveryData == null && discoveryData == null) {
                    finishWithStatus(
                            "DISCOVER",
                            (new ComponentName(
                                    "com.zennelor.nexsign.client.uaf.client",
                                    "OxygenActivity"
                            )).toString(),
                            ErrorCode.UNKNOWN,
                            262912
                    );
                    return;
                }

                List<Authenticator> availableAuthenticatorsFromDiscoveryData;
                boolean contains;
                if (newDiscoveryData != null) {
                    availableAuthenticatorsFromDiscoveryData =
                            newDiscoveryData.getAvailableAuthenticatorList();

                    // Only authenticators whose AAID is not already among the kept infos are
                    // converted. Example: kept [A,B] and new [B,C] give resultInfo [C].
                    for (Authenticator tmpAuthenticator : availableAuthenticatorsFromDiscoveryData) {
                        contains = false;

                        if (discoveredInfos != null) {
                            for (AuthenticatorInfo finalInfo : (ArrayList<AuthenticatorInfo>) discoveredInfos) {
                                if (finalInfo.getAaid().equals(tmpAuthenticator.getAaid())) {
                                    contains = true;
                                    break;
                                }
                            }
                        }

                        if (!contains) {
                            resultInfo.add(
                                    toAuthenticatorInfo(tmpAuthenticator)
                            );
                        }
                    }
                }
                // A discovery request returns the new infos followed by the kept ones. Versions
                // and vendor come from the new data, or from the kept data when there is none.
                if ("DISCOVER".equals(operationType)) {
                    if (discoveredInfos != null) {
                        resultInfo.addAll(discoveredInfos);
                    }
                    Intent resultIntent;
                    if( newDiscoveryData == null ) {
                        resultIntent = buildDiscoverIntent(
                                resultInfo,
                                discoveryData.getSupportedUAFVersionList(),
                                discoveryData.getClientVendor(),
                                discoveryData.getClientVersion()
                        );
                    } else {
                        resultIntent = buildDiscoverIntent(
                                resultInfo,
                                newDiscoveryData.getSupportedUAFVersionList(),
                                newDiscoveryData.getClientVendor(),
                                newDiscoveryData.getClientVersion()
                        );
                    }
                    setResult(RESULT_OK, resultIntent);

                    // 결과 전달
                    if (UafClient.resultListener != null) {
                        deliverResult(RESULT_OK, resultIntent);
                    }
                    finish();
                    overridePendingTransition(0, 0);
                    return;
                }

                // Matching runs over the kept infos followed by the new ones.
                ArrayList matchedInfo = new ArrayList();
                selectedInfos = new ArrayList();

                if (discoveredInfos != null) {
                    matchedInfo.addAll( discoveredInfos );
                }
                matchedInfo.addAll( resultInfo );

                List<String> matchedAaidList = null;
                // For each criterion in each non-empty accepted group, the first info that
                // ActivityMatchPredicate accepts adds its AAID. Without a policy the list stays
                // null and nothing gets selected.
                if( policy != null ) {
                    List<List<MatchCriteria>> matchCriteriaGroups = policy.getAcceptedGroups();

                    if( matchCriteriaGroups != null && !matchCriteriaGroups.isEmpty() ) {
                        List<String> matchedAaids = new ArrayList<>();
                        for( List<MatchCriteria> singleGroup : matchCriteriaGroups ) {
                            if( singleGroup.isEmpty() ) {
                                continue;
                            }

                            for( MatchCriteria matchCriteria : singleGroup ) {
                                AuthenticatorInfo findInfo = (AuthenticatorInfo) Iterables.find(matchedInfo, new ActivityMatchPredicate(SDKActivity.this, matchCriteria), null );
                                if (findInfo != null ) {
                                    matchedAaids.add( findInfo.getAaid() );
                                }
                            }
                        }
                        // A HashSet removes repeated AAIDs, and the list takes the set's iteration
                        // order, which is not the order of insertion.
                        Set<String> s = new HashSet<String>();
                        s.addAll (matchedAaids);
                        matchedAaids.clear();
                        matchedAaids.addAll(s);
                        matchedAaidList = matchedAaids;
                    }
                }

                // Kept infos are selected only when their AAID contains the client package and is
                // in the matched list. New infos are selected whenever their AAID is in the list.
                // Kept infos go first, ordered by the matched list.
                if (matchedAaidList != null) {
                    if (discoveredInfos != null) {
                        for( String element : matchedAaidList ) {
                            for( AuthenticatorInfo info : (ArrayList<AuthenticatorInfo>) discoveredInfos ) {
                                String aaid = info.getAaid();

                                if( aaid.contains( FidoOperation.sdsClientPackage ) ) {
                                    if( element.equals( aaid ) ) {
                                        selectedInfos.add( info );
                                    }
                                }
                            }
                        }
                    }

                    for( String element : matchedAaidList ) {
                        for( AuthenticatorInfo info : (ArrayList<AuthenticatorInfo>) resultInfo ) {
                            if( element.equals( info.getAaid() ) ) {
                                selectedInfos.add( info );
                            }
                        }
                    }
                    // This resets the check walk. passedInfos is reused between runs, but emptied
                    // first.
                    currentIndex = 0;
                    if (passedInfos == null) {
                        passedInfos = new ArrayList();
                    } else {
                        passedInfos.clear();
                    }
                }
                // An empty selection ends with NO_SUITABLE_AUTHENTICATOR. This also covers a
                // missing policy.
                if (selectedInfos.isEmpty()) {
                    finishWithError(intent, ErrorCode.NO_SUITABLE_AUTHENTICATOR, 262149);
                    return;
                }
                // Starts the chain of policy checks that the 9024 case continues.
                startOperation((AuthenticatorInfo) selectedInfos.get(currentIndex));
                return;
            }
            // Keeps this discovery and converts every authenticator it lists, then discovers again
            // under 21456, which merges only the AAIDs not kept here. A null result clears
            // discoveryData but leaves discoveredInfos as it was.
            case 21472: {
                // Keep this discover result and discover again
                DiscoveryData newDiscoveryData = UafClient.getDiscoverResponse(intent);
                discoveryData = newDiscoveryData;
                if (newDiscoveryData != null) {
                    List<Authenticator> availableAuthenticators = newDiscoveryData.getAvailableAuthenticatorList();
                    discoveredInfos = new ArrayList();
                    for (Authenticator authenticator : availableAuthenticators) {
                        discoveredInfos.add(toAuthenticatorInfo(authenticator));
                    }
                }
                Operations.newDiscover( SDKActivity.this ).setRequestCode(21456).setSdsClientEnabled(true).execute();
                return;
            }
            // Request codes not listed here are ignored, and the activity stays open.
            default:
                return;
        }
        // Cases that end with break finish here without a transition.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Suppresses the exit transition so the activity stays invisible when paused.
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }


    /**
     * Sort by UV
     */
    public static final class UserVerificationComparator
            implements Comparator, Serializable
    {
        /**
         * Groups with any authenticator that has user verification bit 2 set come first. Groups
         * that agree on this compare as equal.
         */
        @Override
        public final int compare(final Object o1, final Object o2) {
            OrderedCache cache1 = (OrderedCache) o1;
            OrderedCache cache2 = (OrderedCache) o2;

            // The result starts at 1 if cache2 has an authenticator with user verification bit 2
            // set, and 1 is then subtracted if cache1 has one. Example: cache1 yes and cache2 no
            // gives -1, so cache1 sorts first. Both yes gives 0.
            LinkedHashSet<AuthenticatorInfo> authenticatorInfoSet = new LinkedHashSet<>();
            authenticatorInfoSet.addAll( cache2.entries.keySet() );

            int result = 0;
            for( AuthenticatorInfo element : authenticatorInfoSet ) {
                // The mask keeps only bit 2. A value of 6 (binary 110) has it set, while 5 (binary
                // 101) does not.
                if( ( element.getUserVerification() & 2 ) == 2 ) {
                    result = 1;
                    break;
                }
            }
            LinkedHashSet<AuthenticatorInfo> authenticatorInfoSet1 = new LinkedHashSet<>();
            authenticatorInfoSet1.addAll( cache1.entries.keySet() );
            for( AuthenticatorInfo element : authenticatorInfoSet1 ) {
                if( ( element.getUserVerification() & 2 ) == 2 ) {
                    result -= 1;
                    break;
                }
            }
            return result;

        }
    }
}
