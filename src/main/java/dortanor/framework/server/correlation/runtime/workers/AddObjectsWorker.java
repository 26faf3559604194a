/*
 * Worker for added objects: TqlEventWorker loops over the queue's actions, and this subclass
 * passes its update map to each action's executeAdd.
 */
package dortanor.framework.server.correlation.runtime.workers;

import dortanor.framework.server.base.dispatcher.QueuedWorker;
import dortanor.framework.server.correlation.runtime.ExecutableCorrelationAction;

final class AddObjectsWorker extends TqlEventWorker {

	private AddObjectsWorker() {
		super(ADD_OBJECTS);
	}

	public QueuedWorker newInstance() {
		return new AddObjectsWorker();
	}

	protected void doAction(ExecutableCorrelationAction action) {
		action.executeAdd(getUpdateMap());
	}

}
