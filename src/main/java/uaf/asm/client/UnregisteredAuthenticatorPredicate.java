package uaf.asm.client;

import com.google.common.base.Predicate;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;

/**
 * Predicate to determine unregistered Authenticators.
 * 
 * 
 * <br>
 * It provides an implementation for predicating Authenticators that has not been registered.
 */
public final class UnregisteredAuthenticatorPredicate implements Predicate
{
	public final AuthenticationOperation operation;
	public final AsmMessenger host;



	/**
	 * Constructs an instance that is used to predicate Authenticators that has not been registered.
	 * 
	 * @param operation is the authentication operation whose app ID and ASM discovery are used.
	 * @param host is messaging host used to invoke ASMs
	 */
	public UnregisteredAuthenticatorPredicate(AuthenticationOperation operation, AsmMessenger host)
	{
		this.operation = operation;
		this.host = host;
	}


	@Override
	public boolean apply(Object input)
	{
		AuthenticatorInfo authenticatorInfo = (AuthenticatorInfo)input;
		if (authenticatorInfo != null) {

			// This queries the ASMs once for every authenticator that is tested.
			return (operation.discoverAsms().getKeyIds(operation.appId, authenticatorInfo.getAaid(), host).isEmpty());
		}
		return true;
	}
}
