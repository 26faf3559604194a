/*
 * Command that asks a no-sync queue manager to deactivate the queue with a given key, then runs on
 * the named execution task queue.
 */
package dortanor.framework.server.base.dispatcher.command;

import dortanor.framework.server.base.dispatcher.NoSyncQueueManager;
import dortanor.framework.server.manage.subsystem.CommonManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.operation.impl.AbstractMamCommand;

/**
 * Command that de-Activates an active queue. 
 *
 *
 */
public class DeActivateQueueCommand extends AbstractMamCommand{

	private static final String NAME = "DE_ACTIVATE_QUEUE";
	private Object queueKey;
	private String taskName;

	/**
	 * Package-private, so instances are built from inside this command package.
	 */
	DeActivateQueueCommand(Object key,String taskName){
		queueKey = key;
		this.taskName =  taskName;
	}
	
	/**
	 * The cast assumes the command is executed against a NoSyncQueueManager; any other manager
	 * type raises ClassCastException.
	 */
	protected void doExecute(CommonManager manager, MamResponse result) throws MamException {
		NoSyncQueueManager queueManager = (NoSyncQueueManager)manager;
		queueManager.deActivateQueue(getQueueKey());
	}

	private Object getQueueKey() {
		return queueKey;
	}

	public String getOperationName() {
		return NAME;
	}

	/**
	 * Names the task queue the command executor runs this command on, not the worker queue being
	 * deactivated.
	 */
	public String getExecutionTaskQueueName() {
		return taskName;
	}

}
