package uaf.asm.client;

import com.zennelor.nexsign.spec.uaf.asm.DeregisterIn;

/**
 * Implements the Deregister ASM operation.
 */
public final class DeregisterOperation extends UafAsmOperation
{

	/**
	 * Initializes an instance that is used to invoke Deregister operation.
	 *
	 * @param deregisterIn is deregistration information 
	 * that is required to invoke Deregister operation.
	 * @param host is messaging host used to get return value of UafAsmOperation and invoke ASMs.
	 */
	public DeregisterOperation(DeregisterIn deregisterIn, AsmMessenger host)
	{
		// The deregistration request is passed to the base class, which is what the operation
		// sends.
		super(deregisterIn, host);
	}


	@Override
	public String getRequestType()
	{
		return "Deregister";
	}


	@Override
	public String getTag()
	{
		// Identifies this operation in log output.
		return "y";
	}
}
