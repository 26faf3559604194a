/*
 * State of a queue whose work is running: it still accepts workers, refuses activation with
 * IllegalStateException, and deactivation moves it to the not-active state.
 */
package dortanor.framework.server.base.dispatcher.impl;

import dortanor.framework.server.base.dispatcher.QueuedWorker;
import dortanor.framework.server.base.dispatcher.WorkerQueue;
import dortanor.framework.server.base.dispatcher.command.CommandsFactory;

class ActiveState extends AbstractQueueState{

	protected ActiveState() {
		super();
	}
	
	public void put(WorkerQueue queue, QueuedWorker worker) {
		queue.put(worker);
	}
	
	public void activate(CommandsFactory factory, WorkerQueue queue) {
		throw new IllegalStateException("Can't Activate Active queue: "+queue.getKey());
	}

	public void deActivate(WorkerQueue queue) {
		queue.setState(STATE_NOT_ACTIVE);
	}

}
