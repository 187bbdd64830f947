/*
 * Base for ASM operations that build an AsmRequest, hand it to the host activity as JSON, and
 * block until a reply arrives or the timeout passes. executeForAaid first resolves an AAID to a
 * component and an authenticator index through the AuthenticatorRegistry singleton, then calls
 * execute. The calling thread waits on responseLatch, and whatever delivers the reply must set
 * response and count the latch down. This handoff between threads is why both fields are volatile.
 */
package uaf.asm.client;

import android.app.Activity;
import android.content.ComponentName;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.zennelor.nexsign.client.uaf.client.OxygenActivity;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.uaf.asm.AsmRequest;
import com.zennelor.nexsign.spec.uaf.asm.AsmResponse;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * UafAsmOperation 클래스는 ASM 요청을 Authenticator에 보내고 응답을 기다리는 추상 클래스이다.
 */
public abstract class UafAsmOperation implements RequestTypeProvider {

	public static final Version ASM_VERSION = Version.newBuilder(1, 0).build();
	/**
	 * Must be an OxygenActivity by the time execute runs, since it is cast to that type both to
	 * send the request and to finish the activity on timeout.
	 */
	public final AsmMessenger host;
	public Message args;
	public Short authenticatorIndex;
	public List<Extension> extensions;
	public volatile CountDownLatch responseLatch;
	public volatile String response;
	
	/**
	 * Stays null unless assigned before execute; executeForAaid sets it only after both the
	 * component and the index are found.
	 */
	public ComponentName component = null;

	public UafAsmOperation(Message args, AsmMessenger host, List<Extension> exensions) {
		// getTag() runs here before any subclass constructor body, so it must not depend on
		// subclass fields.
		Log.v(getTag(), "Create operation with args(" + args + ")");
		this.args = args;
		this.host = host;
		this.extensions = exensions;
	}

	public UafAsmOperation(Message args, AsmMessenger host) {
		Log.v(getTag(), "Create operation with args(" + args + ")");
		this.args = args;
		this.host = host;
	}

	/**
	 * This constructor leaves args, extensions and authenticatorIndex null and logs nothing.
	 */
	public UafAsmOperation( AsmMessenger host) {
		this.host = host;
	}

	/**
	 * Runs the request on the authenticator registered for the given AAID.
	 * 
	 * @param aaid
	 * @return the ASM response, or null if no component or authenticator index is known for the AAID
	 */
	public final AsmResponse executeForAaid(String aaid) {
		AsmResponse response;
		Log.v(getTag(), "execute(" + aaid + ") is called");

		aaid = (String) Preconditions.checkNotNull(aaid, "aaid is NULL");
		response = null;
		AuthenticatorRegistry authenticatorRegistry = AuthenticatorRegistry.SingletonHolder.INSTANCE;

		// The lookup uses the exact AAID as the key; with no entry, the method returns null before
		// searching for an authenticator.
		ComponentName componentName = (ComponentName) authenticatorRegistry.componentNames.get(aaid);
		if ( componentName == null) {
			Log.w(getTag(), "No component name for AAID: " + aaid);
			Log.v(getTag(), "Authenticator list: \n" + authenticatorRegistry);
			return response;
		}

		
		// Passing null as the default makes Iterables.find return null instead of throwing when no
		// AuthenticatorInfo matches.
		AuthenticatorInfo authenticator = (AuthenticatorInfo) Iterables.find(authenticatorRegistry.authenticatorInfos
												.values(), new AaidMatchPredicate(aaid), null);
		
		Short index = null;
		
		if (authenticator != null) {
			index = authenticator.getAuthenticatorIndex();
		}

		// execute reads the component and index from fields, so they are stored only when both are
		// known.
		if (index != null) {
			this.component = componentName;
			this.authenticatorIndex = Short.valueOf(index.shortValue());

			response = this.execute();
		} else {
			Log.w(getTag(), "No authenticator index for AAID: " + aaid);
			Log.v(getTag(), "Authenticator list: \n" + authenticatorRegistry);
			
			return response;
		}

		return response;
	}

	// ASM 요청을 보내고 응답을 기다린다
	public final AsmResponse execute() {
		Log.v(getTag(), "execute() is called");
		AsmResponse asmResponse = null;
		try {
			// Each call creates its own latch before sending, so the reply to this request counts
			// down the latch this call waits on.
			this.responseLatch = new CountDownLatch(1);
			((OxygenActivity) this.host).sendAsmRequest(AsmRequest.newBuilder(getRequestType())
					.setAsmVersion(ASM_VERSION)
					.setAuthenticatorIndex(this.authenticatorIndex)
					.setArgs(this.args)
					.setExtensionList(this.extensions)
					.build()
					.toJson(), component, this);

			// await returns false once getTimeoutSeconds() passes without a countdown (30 seconds
			// by default). On success, a JSON parse failure is logged and leaves the result null.
			if (this.responseLatch.await(getTimeoutSeconds(), TimeUnit.SECONDS)) {
				try {
					asmResponse = AsmResponse.fromJson(this.response);
				} catch (IllegalArgumentException | IllegalStateException e) {
					Log.w(getTag(), "AsmResponse.fromJson(" + this.response + ") is failed", e);
				}
			} else {
				Log.w(getTag(), "sendAsmRequest("
						+ AsmRequest.newBuilder(getRequestType())
								.setAsmVersion(ASM_VERSION)
								.setAuthenticatorIndex(this.authenticatorIndex)
								.setArgs(this.args) 
								.setExtensionList(this.extensions)
								.build()
								.toJson()
						+ ", " + component + ", " + this + ") is timeout");

				// close the ASM activity on timeout
				Activity activity = (OxygenActivity) this.host;
				Log.v("OxygenActivity", "finishAsmActivity()");
				// finishActivity(0) closes an activity this host started with request code 0, if
				// one is still open.
				activity.finishActivity(0);
			}

		} catch (InterruptedException e) {
			// Both InterruptedException and SecurityException occur before any result is assigned,
			// so each returns null.
			Log.e(getTag(), "AsmServiceAgent.process() occur InterruptedException ");
			return asmResponse;
		} catch (SecurityException e) {
			Log.e(getTag(), "AsmServiceAgent.process() occur SecurityException :" + e);
			return asmResponse;
		}
		return asmResponse;
	}

	public abstract String getTag();

	public int getTimeoutSeconds() {
		return 30;
	}

	@Override
	public final String toString() {
		return "UafAsmOperation{" + "mArgs=" + this.args + ", mAuthenticatorIndex=" + this.authenticatorIndex + ", mExtensions=" + this.extensions + ", mResponse='" + this.response + "'" + '}';
	}
}
