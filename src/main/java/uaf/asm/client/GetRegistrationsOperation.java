package uaf.asm.client;

/**
 * Implements GetRegistrations operation.
 */
public final class GetRegistrationsOperation extends UafAsmOperation
{

	/**
	 * Initializes an instance that is used to invoke GetRegistrations operation.
	 *
	 * @param host is messaging host used to get return value of UafAsmOperation and invoke ASMs.
	 */
	public GetRegistrationsOperation(AsmMessenger host)
	{
		// GetRegistrations needs no request body, so only the host is passed.
		super(host);
	}


	@Override
	public String getRequestType()
	{
		return "GetRegistrations";
	}


	@Override
	public String getTag()
	{
		return "f0";
	}
}
