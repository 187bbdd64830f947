/*
 * Handles the result notification for a registration or authentication response. It checks the
 * arguments, the UAF message and the response code, then parses the protocol message according to
 * its operation type. When a registration is refused, it deregisters each key named in the
 * returned assertions through the ASM. Each check or parse failure ends with error 6 and a status
 * code; otherwise the activity behind the messenger receives an empty protocol response.
 */
package uaf.asm.client;

import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.uaf.client.OxygenActivity;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.uaf.asm.DeregisterIn;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationResponseList;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponse;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponseList;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;
import com.zennelor.nexsign.spec.uaf.transport.UafStatusCode;
import com.zennelor.nexsign.spec.uaf.v1tlv.RegAssertion;

import java.util.Arrays;
import java.util.List;

public final class RegistrationResultTask extends AsmOperationHandler {
	private static final String TAG_VALUE = "d1";
	public String operationType;
	public RegistrationResponseList registrationResponses;
	
	public RegistrationResultTask(OperationArgs operationArgs) {
		super(operationArgs);
	}

	@Override
	public final String getTag() {
		return TAG_VALUE;
	}

	@Override
	public final void run() {
		Log.v(TAG_VALUE, "Run ResultNotification()");
		// Checks run in order, and each failure returns right after its single error response.
		if (args == null || !args.isValid()) {
			Log.e(TAG_VALUE, "Invalid OperationArgs: " + args);
			Log.e(TAG_VALUE, "Occurred an error : " + Integer.toHexString(197123));
			sendErrorResponse((short) 6, Integer.valueOf(197123));
			return;
		}
		
		if (args.uafMessage == null) {
			Log.e(TAG_VALUE, "OperationArgs is invalid");
			Log.e(TAG_VALUE, "Occurred an error : " + Integer.toHexString(197123));
			sendErrorResponse((short) 6, Integer.valueOf(197123));
			return;
		}

		if (!UafStatusCode.contains((int) args.responseCode)) {
			Log.e(TAG_VALUE, "ResponseCode is UNSUPPORTED");
			Log.e(TAG_VALUE, "Occurred an error : " + Integer.toHexString(197123));
			sendErrorResponse((short) 6, Integer.valueOf(197123));
			return;
		}
		
        UafMessage uafMessage = UafMessage.fromJson(args.uafMessage);
        
        operationType = uafMessage.getOperationType();

        try {
	        switch (operationType) {
	            case "Reg":
	                registrationResponses = RegistrationResponseList.fromJson(uafMessage.getUafProtocolMessage());
	            break;
	            case "Auth":
	            	// The Auth response is parsed only to validate it and the result is discarded;
	            	// only a refused Reg uses its parsed list later.
	            	AuthenticationResponseList.fromJson(uafMessage.getUafProtocolMessage());
	            break;
	            default:
	                Log.e(TAG_VALUE, "Unsupported responseType on notifyOperationResult operation: " + uafMessage.getOperationType());
	                Log.e(TAG_VALUE, "Occurred an error : " + Integer.toHexString(197123));
					sendErrorResponse((short) 6, Integer.valueOf(197123));
	                return;
	        }
        } catch (IllegalArgumentException | IllegalStateException e) {
        	Log.e(TAG_VALUE, "UafProtocolMessage.fromJson(" + uafMessage.getUafProtocolMessage() + ") is failed", e);
        	Log.e(TAG_VALUE, "Occurred an error : " + Integer.toHexString(197123));
			sendErrorResponse((short) 6, Integer.valueOf(197123));
			return;
        }
        
        // Only 1200 and 1202 count as success; any other supported code is treated as a refusal.
        boolean responseSuccess = args.responseCode == 1200 || args.responseCode == 1202;
        
        if (responseSuccess) {
        	Log.v(TAG_VALUE, "Peration successful: " + (int) args.responseCode);
        } else {
        	Log.w(TAG_VALUE, "FIDO Server refused to register because of " + (int) args.responseCode);
        }
        
        // For a refused registration, each key in the response is deregistered from the
        // authenticator named by the AAID in that assertion's key registration data.
        if (!responseSuccess && operationType.equals("Reg")) {
        	AsmMessenger messenger = args.messenger;
        	List<RegistrationResponse> registrationResponseList = registrationResponses.getRegistrationResponseList();
            for (RegistrationResponse registrationResponse : registrationResponseList) {
            	String appId = registrationResponse.getOperationHeader().getAppId();
            	// An empty appId was registered under the caller's facet id (RegistrationOperation2).
            	if (appId == null || appId.isEmpty()) {
            		appId = getValidatedFacetId(args.context, appId, args.origin, args.callerPackageName, registrationResponse.getOperationHeader().getUpv());
            	}
            	List<AuthenticatorRegistrationAssertion> authRegAssertions = registrationResponse.getAuthRegAssertionList();
            	for (AuthenticatorRegistrationAssertion authRegAssertion : authRegAssertions) {
            		// Assertions are base64url-encoded binary; a malformed one is logged and
            		// skipped rather than stopping the other deregistrations.
            		byte[] assertionBinary = BaseEncoding.base64Url().decode(authRegAssertion.getAssertion());
            		RegAssertion assertion;
            		try {
            			assertion = new RegAssertion(assertionBinary);
            		} catch (IllegalStateException e) {
            			Log.w(TAG_VALUE, "new RegAssertion(" + Arrays.toString(assertionBinary) + ") is failed", e);
            			continue;
            		}
            		String encodedKeyId = assertion.getKrd().getEncodedKeyId(); 
            		DeregisterIn deregInput = DeregisterIn.newBuilder(appId, encodedKeyId).build();
            		// A null result counts as failure and stops the remaining deregistrations with
            		// a separate status code.
            		if (executeAsmOperation(new DeregisterOperation(deregInput, messenger), assertion.getKrd().getAaid()) == null) {
            			Log.e(TAG_VALUE, "Occurred an error : " + Integer.toHexString(197139));
            			sendErrorResponse((short) 6, Integer.valueOf(197139));
            			return;
            		}
            	}
            }
        }
        
        // args.messenger must be an OxygenActivity here; passing null sends an empty protocol
        // response.
        OxygenActivity oxygenActivity = (OxygenActivity) args.messenger;
        oxygenActivity.sendProtocolResponse((String) null);
	}
}
