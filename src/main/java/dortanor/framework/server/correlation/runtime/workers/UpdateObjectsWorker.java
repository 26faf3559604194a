/*
 * Worker for updated objects: TqlEventWorker walks the queue's actions, and this subclass passes
 * its update map to each one's executeUpdate.
 */
package dortanor.framework.server.correlation.runtime.workers;

import dortanor.framework.server.base.dispatcher.QueuedWorker;
import dortanor.framework.server.correlation.runtime.ExecutableCorrelationAction;

final class UpdateObjectsWorker extends TqlEventWorker {

	private UpdateObjectsWorker() {
		super(UPDATE_OBJECTS);
	}

	protected void doAction(ExecutableCorrelationAction action) {
		action.executeUpdate(getUpdateMap());
	}

	public QueuedWorker newInstance() {
		return new UpdateObjectsWorker();
	}

}
