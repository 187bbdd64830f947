/*
 * Wraps the response sender so it can be handed to authenticator tasks as an
 * AuthenticatorListener; here it only stores the sender.
 */
package com.zennelor.nexsign.client.uaf.authenticator;

import unnamed.AuthenticatorListener;
import unnamed.AuthenticatorResponseSender;

/**
 * Adapter class for interface AuthenticatorListener
 * 
 */
public final class ResponseCallbackAdapter implements AuthenticatorListener {

	public final AuthenticatorResponseSender responseSender;

	public ResponseCallbackAdapter(AuthenticatorResponseSender responseSender) {
		this.responseSender = responseSender;
	}
}
