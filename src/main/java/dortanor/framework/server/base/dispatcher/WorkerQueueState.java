/*
 * Per-queue state object that decides how put, activate, deActivate and the emptiness check behave
 * for the queue passed in.
 */
package dortanor.framework.server.base.dispatcher;

import dortanor.framework.server.base.dispatcher.command.CommandsFactory;

public interface WorkerQueueState {
	public void put(WorkerQueue queue, QueuedWorker worker);

	public void activate(CommandsFactory factory, WorkerQueue queue);

	public void deActivate(WorkerQueue queue);

	public boolean isEmpty(WorkerQueue queue);
}
