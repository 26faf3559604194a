/*
 * Pooled worker that registers one executable action on a correlation queue when run; the caller
 * sets the action with setAction before queueing.
 */
package dortanor.framework.server.correlation.runtime.workers;

import dortanor.framework.server.base.dispatcher.QueuedWorker;
import dortanor.framework.server.correlation.runtime.ExecutableCorrelationAction;

class AddActionWorker extends AbstractWorker {

	private ExecutableCorrelationAction	action;

	protected AddActionWorker() {
		super(ADD_ACTION);
	}

	public QueuedWorker newInstance() {
		return new AddActionWorker();
	}

	public void setAction(ExecutableCorrelationAction action) {
		this.action = action;
	}

	/**
	 * Clears the action so a worker returned to the pool keeps no reference to it.
	 */
	public void recycle() {
		action = null;
	}

	public void execute(CorrelationWorkerQueue queue) {
		queue.addAction(action);
	}

}
