package dortanor.framework.shared.manage.operation;

import dortanor.framework.server.manage.subsystem.CommonManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import java.io.Serializable;

/**
 * Base MAM operation interface. All the MAM operations must extend this
 * interface. Each MAM operation is a concrete work will be executed by the MAM
 * infrastructure.
 * The main method in the interface is execute(CommonManager manager, MamResponse response)
 */

public interface MamOperation extends Serializable
{

	/**
	 * Gets the name of the operation that will be exceuted
	 * @return The name of the operation that will be exceuted
	 */
	public String getOperationName();
	
	/**
	 * Returns the name of the task queue the operation is executed on; the string is used as a
	 * queue name and not interpreted by the operation itself.
	 */
	public String getExecutionTaskQueueName();
	
    /**
     * Execute the operation using the given subsystem manager.
     *
     * @param manager
     *            CommonManager dispatchable
     * @param response
     *            the response wrapper of the operation.
     * @throws MamResponseException
     *             in case of operation failure
     */
    public void execute(CommonManager manager, MamResponse response) throws MamResponseException;
    
    /**
     * Applies the response of an execution back onto this operation, so a caller can read results
     * from the operation object.
     */
    public void updateWithResponse(MamResponse response);

}
