/*
 * Shared base for the object-event workers: it holds one update map and, when executed, visits
 * every action the queue holds in iterator order. The subclass's doAction picks executeAdd,
 * executeUpdate or executeRemove. With no actions registered, nothing is called.
 */
package dortanor.framework.server.correlation.runtime.workers;

import dortanor.framework.server.base.dispatcher.WorkerType;
import dortanor.framework.server.correlation.runtime.ExecutableCorrelationAction;
import dortanor.framework.server.correlation.types.UpdateMap;

import java.util.Iterator;

abstract class TqlEventWorker extends AbstractWorker {

	private UpdateMap	updateMap;

	protected TqlEventWorker(WorkerType type) {
		super(type);
	}

	public void recycle() {
		updateMap = null;
	}

	public void setUpdateMap(UpdateMap map) {
		this.updateMap = map;
	}

	protected UpdateMap getUpdateMap() {
		return updateMap;
	}

	protected void execute(CorrelationWorkerQueue queue) {
		Iterator actions = queue.actionsIterator();
		while (actions.hasNext()) {
			ExecutableCorrelationAction action = (ExecutableCorrelationAction)actions.next();
			doAction(action);
		}
	}

	protected abstract void doAction(ExecutableCorrelationAction action);

}
