/*
 * Command that forwards a timer tick to a no-sync queue manager, which may then activate its
 * pending worker queues.
 */
package dortanor.framework.server.base.dispatcher.command;

import dortanor.framework.server.base.dispatcher.NoSyncQueueManager;
import dortanor.framework.server.manage.subsystem.CommonManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.operation.impl.AbstractMamCommand;

/**
 * Command that passes a timer tick to the no-sync queue manager.
 *
 *
 */
public class TimerTickCommand extends AbstractMamCommand{

	private String taskName;
	private final static String NAME = "Queue Timer Tick";
	
	TimerTickCommand(String taskName){
		this.taskName = taskName;
	}
	/**
	 * The cast requires a NoSyncQueueManager as the executing manager; otherwise a
	 * ClassCastException is thrown before onTick runs.
	 */
	protected void doExecute(CommonManager manager, MamResponse result) throws MamException {
		NoSyncQueueManager noSyncManager = (NoSyncQueueManager)manager;
		noSyncManager.onTick();
	}

	public String getOperationName() {
		return NAME;
	}

	public String getExecutionTaskQueueName() {
		return taskName;
	}

}
