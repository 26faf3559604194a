/*
 * Worker for removed objects: TqlEventWorker visits each action the queue holds, and this subclass
 * hands its update map to each one through executeRemove.
 */
package dortanor.framework.server.correlation.runtime.workers;

import dortanor.framework.server.base.dispatcher.QueuedWorker;
import dortanor.framework.server.correlation.runtime.ExecutableCorrelationAction;

final class RemoveObjectsWorker extends TqlEventWorker {

	private RemoveObjectsWorker() {
		super(REMOVE_OBJECTS);
	}

	protected void doAction(ExecutableCorrelationAction action) {
		action.executeRemove(getUpdateMap());
	}

	public QueuedWorker newInstance() {
		return new RemoveObjectsWorker();
	}

}
