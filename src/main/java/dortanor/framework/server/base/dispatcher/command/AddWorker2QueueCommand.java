package dortanor.framework.server.base.dispatcher.command;

import dortanor.framework.server.base.dispatcher.NoSyncQueueManager;
import dortanor.framework.server.base.dispatcher.QueuedWorker;
import dortanor.framework.server.manage.subsystem.CommonManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.operation.impl.AbstractMamCommand;

/**
 * Command to add a Queued Worker to a Queue.
 *
 *
 */
public class AddWorker2QueueCommand extends AbstractMamCommand{

	/**
	 * Name of the execution task queue this command is reported under.
	 */
	private String taskName;
	private final static String NAME = "Add Worker 2 Queue";
	
	/**
	 *This field points to the QueuedWorker object that
	 * this command will hand to the queue to be worked in the future. 
	 */
	private QueuedWorker worker;
	/**
	 * this is the key that identifies that exact queue in which the worker should be queued.
	 */
	private Object queueKey;

	/**
	 * Package-private, so commands are built within this package, for example by CommandsFactory.
	 */
	AddWorker2QueueCommand(Object queuekey,QueuedWorker worker,String taskName){
		this.taskName = taskName;
		this.worker = worker;
		queueKey = queuekey;
	}
	/**
	 * The manager must be a NoSyncQueueManager or the cast throws ClassCastException.
	 */
	protected void doExecute(CommonManager manager, MamResponse result) throws MamException {
		NoSyncQueueManager noSyncManager = (NoSyncQueueManager)manager;
		// If no queue exists for the key the dispatcher creates one, so adding never fails for an
		// unknown key.
		noSyncManager.put(queueKey, worker);
	}

	public String getOperationName() {
		return NAME;
	}

	public String getExecutionTaskQueueName() {
		return taskName;
	}

}
