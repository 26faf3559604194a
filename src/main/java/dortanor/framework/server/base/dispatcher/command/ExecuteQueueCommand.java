package dortanor.framework.server.base.dispatcher.command;

import dortanor.framework.server.base.dispatcher.WorkerQueue;
import dortanor.framework.server.manage.subsystem.CommonManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.operation.impl.AbstractMamCommand;

/**
 * Command that runs the swapped batch of an activated queue and then deactivates the queue. It is
 * sent synchronously by the ready state, so the queue manager waits for the run to end before it
 * handles the next queue command.
 */
public class ExecuteQueueCommand extends AbstractMamCommand {

	private static final String NAME = "EXECUTE_QUEUE";

	/**
	 * If the command is serialized, the queue is left out. A copy read back has a null queue and
	 * cannot run.
	 */
	private transient WorkerQueue queue;

	private String taskName;

	ExecuteQueueCommand(WorkerQueue queue, String taskName) {
		this.queue = queue;
		this.taskName = taskName;
	}

	/**
	 * The manager is not used: the queue does its own work. The queue is deactivated even when a
	 * worker fails, so it can be activated again.
	 */
	protected void doExecute(CommonManager manager, MamResponse result) throws MamException {
		try {
			// A worker failure still propagates, after the queue has been deactivated.
			queue.execute();
		} finally {
			queue.getState().deActivate(queue);
		}
	}

	public String getOperationName() {
		return NAME;
	}

	public String getExecutionTaskQueueName() {
		// This is the execution task name given by CommandsFactory.
		return taskName;
	}

}
