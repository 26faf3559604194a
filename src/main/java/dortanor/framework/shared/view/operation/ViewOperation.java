package dortanor.framework.shared.view.operation;

import dortanor.framework.server.view.manager.ViewSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.operation.MamOperation;

/**
 * Implemented by commands/queries transfered by API after server side extenstion 
 *
 */
public interface ViewOperation extends MamOperation {

	/**
	 *Executes the operation in the view subsystem
	 *@param viewSubsystemManager view subsystem manager
	 *@param response is where execution result will be puted
	 */
	public void viewExecute(ViewSubsystemManager viewSubsystemManager, MamResponse response)throws MamResponseException;

}
