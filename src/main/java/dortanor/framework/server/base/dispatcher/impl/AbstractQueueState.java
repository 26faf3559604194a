package dortanor.framework.server.base.dispatcher.impl;

import dortanor.framework.server.base.dispatcher.QueuedWorker;
import dortanor.framework.server.base.dispatcher.WorkerQueue;
import dortanor.framework.server.base.dispatcher.WorkerQueueState;
import dortanor.framework.server.base.dispatcher.command.CommandsFactory;

/**
 * Base of the queue states. The states hold no data of their own, so one shared instance of each
 * serves every queue: NOT_ACTIVE (idle, nothing waiting), READY (workers waiting for the next
 * tick) and ACTIVE (running its batch).
 */
abstract class AbstractQueueState implements WorkerQueueState {

	protected static final WorkerQueueState STATE_READY = new ReadyState();

	protected static final WorkerQueueState STATE_ACTIVE = new ActiveState();

	protected static final WorkerQueueState STATE_NOT_ACTIVE = new NotActiveState();

	protected AbstractQueueState() {
	}

	/**
	 * A ready or running queue still has work, so the dispatcher keeps it.
	 */
	public boolean isEmpty(WorkerQueue queue) {
		return false;
	}

	public String toString() {
		// The full class name, e.g. ending in "AbstractQueueState$NotActiveState", since the
		// nested states have no other name.
		return getClass().getName();
	}

	/**
	 * State of an idle queue: nothing has been put since its last run.
	 */
	private static class NotActiveState extends AbstractQueueState {

		/**
		 * The first worker makes the queue ready for the next tick.
		 */
		public void put(WorkerQueue queue, QueuedWorker worker) {
			queue.put(worker);
			// The worker is put before the state changes, so this path never leaves a queue ready
			// without a worker.
			queue.setState(STATE_READY);
		}

		public void activate(CommandsFactory factory, WorkerQueue queue) {
			// An idle queue has nothing to run.
			throw new IllegalStateException("Can't Activate NOT_ACTIVE queue: " + queue.getKey());
		}

		/**
		 * Deactivating an idle queue does nothing, so a repeated deactivate is harmless.
		 */
		public void deActivate(WorkerQueue queue) {
			// already not active
		}

		/**
		 * An idle queue may be dropped by the dispatcher.
		 */
		public boolean isEmpty(WorkerQueue queue) {
			return true;
		}
	}
}
