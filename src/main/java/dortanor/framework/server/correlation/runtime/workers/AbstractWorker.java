/*
 * Base for queued correlation workers: each subclass fixes its WorkerType in its constructor, and
 * the dispatcher calls doWork, which narrows the queue to CorrelationWorkerQueue and passes it to
 * the subclass's execute. The type constants are the keys WorkersFactory uses for its pools.
 */
package dortanor.framework.server.correlation.runtime.workers;

import dortanor.framework.server.base.dispatcher.QueuedWorker;
import dortanor.framework.server.base.dispatcher.WorkerQueue;
import dortanor.framework.server.base.dispatcher.WorkerType;

public abstract class AbstractWorker implements QueuedWorker {

	public static final WorkerType	ADD_ACTION		= new WorkerType(0);
	public static final WorkerType	REMOVE_ACTION	= new WorkerType(1);
	public static final WorkerType	ADD_OBJECTS		= new WorkerType(2);
	public static final WorkerType	REMOVE_OBJECTS	= new WorkerType(3);
	public static final WorkerType	REBUILD			= new WorkerType(4);
	public static final WorkerType	UPDATE_OBJECTS	= new WorkerType(5);

	private WorkerType				type;

	protected AbstractWorker(WorkerType type) {
		this.type = type;
	}

	public void doWork(WorkerQueue queue) {
		// The cast throws ClassCastException if any other kind of WorkerQueue is passed in.
		execute((CorrelationWorkerQueue)queue);
	}

	protected abstract void execute(CorrelationWorkerQueue queue);

	public WorkerType getType() {
		return type;
	}

}
