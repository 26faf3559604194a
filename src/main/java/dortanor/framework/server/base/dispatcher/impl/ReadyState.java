/*
 * State of a queue with pending work waiting for its turn. It accepts workers, and on activation
 * starts a run, while a direct deactivation is refused.
 */
package dortanor.framework.server.base.dispatcher.impl;

import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.server.base.dispatcher.QueuedWorker;
import dortanor.framework.server.base.dispatcher.WorkerQueue;
import dortanor.framework.server.base.dispatcher.command.CommandsFactory;
import dortanor.framework.server.base.dispatcher.command.ExecuteQueueCommand;

class ReadyState extends AbstractQueueState{

	protected ReadyState() {
		super();
	}
	
	public void put(WorkerQueue queue, QueuedWorker worker) {
		queue.put(worker);
	}
	
	public void activate(CommandsFactory factory, WorkerQueue queue) {
		// The state is switched to active before swap and execution, so a later tick's activate is
		// rejected while the run is in progress, and puts still reach the queue.
		queue.setState(STATE_ACTIVE);
		queue.swap();
		executeQueue(factory, queue);
	}

	private void executeQueue(CommandsFactory factory, WorkerQueue queue) {
		ExecuteQueueCommand command = factory.getExecuteQueueCommand(queue);
		// Builds the execute command from the factory and submits it with the queue's own
		// MamContext.
		MamApiFactory.createAPI().executeOperation(command,queue.getMamContext(), true);		
	}

	public void deActivate(WorkerQueue queue) {
		// A ready queue must pass through the active state before it can become not-active.
		throw new IllegalStateException("Can't move from READY state 2 NOT_ACTIVE state on queue: "+queue.getKey());
	}

}
