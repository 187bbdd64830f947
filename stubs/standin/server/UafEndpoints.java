/*
 * Stand-in for the FIDO UAF server (a sign-in service): the UAF transport calls of
 * uaf/client/sdk/UafClient through RetrofitClient. POST GetUafRequest answers a ReturnUafRequest
 * with a fresh request for the user in the RP context; POST SendUafResponse checks the response
 * against the request it answers and answers a ServerResponse; GET answers the trusted facets.
 */
package standin.server;

import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.server.common.constants.CommonConstants;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.protocol.TrustedFacets;
import com.zennelor.nexsign.spec.uaf.protocol.TrustedFacetsList;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;
import com.zennelor.nexsign.spec.uaf.transport.GetUafRequest;
import com.zennelor.nexsign.spec.uaf.transport.ReturnUafRequest;
import com.zennelor.nexsign.spec.uaf.transport.SendUafResponse;
import com.zennelor.nexsign.spec.uaf.transport.ServerResponse;
import com.zennelor.nexsign.spec.uaf.transport.UafStatusCode;
import com.zennelor.nexsign.spec.uaf.transport.context.Context;
import com.zennelor.nexsign.spec.uaf.transport.context.RpContext;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Routes the three UAF transport calls onto UafRequests and the Registrations it shares with them.
 * A request call builds a Reg, Auth or Dereg message for the user, device and AAIDs named by the
 * RP context; a Dereg drops the keys as soon as its message is handed out. A response call checks
 * a Reg or Auth answer and stores the keys a registration adds. The facets call lists the facets
 * the stored keys came from. Read and check failures come back as UAF status codes inside a 200
 * reply; only an unknown method or path gives HTTP 404.
 */
final class UafEndpoints {

    private final Registrations registrations;
    private final UafRequests uaf;

    UafEndpoints(Registrations registrations, UafRequests uaf) {
        this.registrations = registrations;
        this.uaf = uaf;
    }

    /** One call: path is what follows "/uaf/". */
    StandInServer.Reply handle(String method, String path, String body) {
        if ("POST".equals(method) && "request".equals(path)) {
            return new StandInServer.Reply(200, request(body));
        }
        if ("POST".equals(method) && "response".equals(path)) {
            return new StandInServer.Reply(200, response(body));
        }
        if ("GET".equals(method) && "facets".equals(path)) {
            return new StandInServer.Reply(200, facets());
        }
        return new StandInServer.Reply(404, ServerResponse.newBuilder(UafStatusCode.NOT_FOUND).build().toJson());
    }

    private static String account(String userName) {
        return "uaf/" + userName;
    }

    /** The AAIDs of the RP context: its policy name, narrowed to its AAID list; all known ones if it names none. */
    private static List<String> aaids(RpContext rpContext) {
        List<String> aaids = UafRequests.aaidsOf(rpContext.getPolicyName());
        if (aaids == null) {
            aaids = UafRequests.allAaids();
        }
        if (rpContext.getAaids() != null) {
            aaids = new ArrayList<>(aaids);
            aaids.retainAll(rpContext.getAaids());
        }
        return aaids;
    }

    private String request(String body) {
        try {
            GetUafRequest get = GetUafRequest.fromJson(body);
            String rpContextJson = get.getContext() == null ? null : Context.fromJson(get.getContext()).getRpContext();
            RpContext rpContext = rpContextJson == null ? RpContext.newBuilder().build() : RpContext.fromJson(rpContextJson);
            String op = get.getOperation();
            String userName = rpContext.getUserName();
            String deviceId = rpContext.getDeviceId();
            List<String> aaids = aaids(rpContext);
            if (aaids.isEmpty() || op == null || (userName == null && !"Auth".equals(op))) {
                return ReturnUafRequest.newBuilder(UafStatusCode.BAD_REQUEST).build().toJson();
            }
            String message;
            if ("Reg".equals(op)) {
                message = uaf.registration(account(userName), deviceId, userName, aaids).message;
            } else {
                List<Registrations.Registration> registered = userName == null ? null : registrations.find(account(userName), deviceId, aaids);
                if (registered != null && registered.isEmpty()) {
                    return ReturnUafRequest.newBuilder(UafStatusCode.NOT_FOUND).build().toJson();
                }
                if ("Auth".equals(op)) {
                    String transaction = rpContext.getTransactionData() == null ? null
                            : BaseEncoding.base64Url().encode(rpContext.getTransactionData().getBytes(StandardCharsets.UTF_8));
                    message = uaf.authentication(userName == null ? null : account(userName), deviceId, aaids, registered,
                            CommonConstants.PARAM_TC_TYPE_TC_TEXT, transaction).message;
                } else {
                    registrations.remove(registered);
                    message = uaf.deregistration(registered);
                }
            }
            return ReturnUafRequest.newBuilder(UafStatusCode.OK)
                    .setOperation(op)
                    .setUafRequest(message)
                    .setLifetimeMillis(UafRequests.LIFETIME_MILLIS)
                    .build()
                    .toJson();
        } catch (IllegalArgumentException | IllegalStateException e) {
            return ReturnUafRequest.newBuilder(UafStatusCode.BAD_REQUEST).build().toJson();
        }
    }

    private String response(String body) {
        int status;
        try {
            String message = SendUafResponse.fromJson(body).getUafResponse();
            String op = UafMessage.newBuilder(message).build().getOperationType();
            if ("Reg".equals(op)) {
                for (Registrations.Registration registration : uaf.checkRegistration(message, null)) {
                    registrations.add(registration);
                }
                status = UafStatusCode.OK;
            } else if ("Auth".equals(op)) {
                uaf.checkAuthentication(message, null);
                status = UafStatusCode.OK;
            } else {
                status = UafStatusCode.BAD_REQUEST;
            }
        } catch (UafRequests.Rejected e) {
            status = e.status;
        } catch (IllegalArgumentException | IllegalStateException e) {
            status = UafStatusCode.BAD_REQUEST;
        }
        return ServerResponse.newBuilder(status).setDescription(UafStatusCode.stringValueOf(status)).build().toJson();
    }

    /** The facets keys have been registered from, as the trusted facets of UAF version 1.0. */
    private String facets() {
        List<String> ids = registrations.facetIds();
        List<TrustedFacets> facets = ids.isEmpty() ? Collections.emptyList()
                : Collections.singletonList(TrustedFacets.newBuilder(Version.UPV10, ids).build());
        return TrustedFacetsList.newBuilder(facets).build().toJson();
    }
}
