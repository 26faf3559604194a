/*
 * Pooled worker that carries one action id, set with setOjbectId, and asks the correlation queue
 * to drop that action; recycle clears the id for reuse.
 */
package dortanor.framework.server.correlation.runtime.workers;

import dortanor.framework.server.base.dispatcher.QueuedWorker;

import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;

class RemoveActionWorker extends AbstractWorker {

	private CmdbPatternID	id;

	protected RemoveActionWorker() {
		super(REMOVE_ACTION);
	}

	public QueuedWorker newInstance() {
		return new RemoveActionWorker();
	}

	public void setOjbectId(CmdbPatternID id) {
		this.id = id;
	}

	public void recycle() {
		id = null;
	}

	protected void execute(CorrelationWorkerQueue queue) {
		queue.removeAction(id);
	}

}
