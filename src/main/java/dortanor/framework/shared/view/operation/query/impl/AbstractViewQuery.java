/*
 * Adapts view queries to the view-operation path: viewExecute narrows the view manager to the
 * query manager and calls the subclass's executeQuery. All query subclasses share one named task
 * queue.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.server.view.manager.ViewSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.operation.impl.AbstractViewOperation;
import dortanor.framework.shared.view.operation.query.ViewQuery;

/**
 * Abstract view query
 *
 */
public abstract class AbstractViewQuery extends AbstractViewOperation implements ViewQuery  {


	/**
	 * Every subclass reports this same queue name unless it overrides the method.
	 */
	public String getExecutionTaskQueueName() {
		return "View query task";
	}
	
	public void viewExecute(ViewSubsystemManager vMgr, MamResponse response) throws MamResponseException {
		// Raises ClassCastException if the manager passed in is not a ViewQuerySubsystemManager.
		executeQuery((ViewQuerySubsystemManager)vMgr, response);
	}

}
