package dortanor.framework.server.base.dispatcher.command;

import dortanor.framework.server.base.dispatcher.QueuedWorker;
import dortanor.framework.server.base.dispatcher.WorkerQueue;

/**
 * Builds the dispatcher's commands. The add-worker command goes to the
 * task of the no-sync queue manager; the command that runs a queue goes to a separate execution
 * task, so the manager's task is free while the queue runs.
 */
public class CommandsFactory {

	/**
	 * Name of the task that holds the no-sync queue manager.
	 */
	private String _queueManagerTaskName;

	/**
	 * Name of the task on which queues are run.
	 */
	private String _executionTaskName;

	public CommandsFactory(String queueManagerTaskName, String executionTaskName) {
		// Both names are required up front so that every command built here has a task to run on.
		if (queueManagerTaskName == null || executionTaskName == null) {
			throw new IllegalArgumentException("task name is null !!!");
		}
		_queueManagerTaskName = queueManagerTaskName;
		_executionTaskName = executionTaskName;
	}

	public AddWorker2QueueCommand getAddWorker2QueueCommand(Object queueKey, QueuedWorker worker) {
		// Each call builds a new command. No command is shared between calls.
		return new AddWorker2QueueCommand(queueKey, worker, _queueManagerTaskName);
	}

	public ExecuteQueueCommand getExecuteQueueCommand(WorkerQueue queue) {
		// The queue runs on the execution task and not on the manager's, so the manager's task
		// stays free during the run.
		return new ExecuteQueueCommand(queue, _executionTaskName);
	}
}
