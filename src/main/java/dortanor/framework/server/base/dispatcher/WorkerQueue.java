package dortanor.framework.server.base.dispatcher;

import dortanor.framework.shared.manage.MamContext;

/**
 * A <CODE>WorkerQueue</CODE> is a collection of <CODE>QueuedWorkers</CODE>.
 * The worker queue owns a work tasks :
 * <br> 1 'swap' -> locks the queue and copy all its content to local object.
 * <br> 2 'execute' -> for each queued Worker its 'doWork' method gets invoked with its unique queue context.
 * 
 * 
 * 
 *
 */
public interface WorkerQueue extends ExecutableQueue{

	/**
	 * Key under which the dispatcher stores this queue; queues with equal keys are one queue.
	 */
	public Object getKey();

	public void put(QueuedWorker worker);

	/**
	 * Moves the queued content to a local object so new puts do not affect the batch being
	 * executed.
	 */
	public void swap();

	/**
	 * Used by the dispatcher to create a queue from a prototype the first time a key is seen.
	 */
	public WorkerQueue newInstance();

	/**
	 * Queue behaviour for put, activate and deActivate is delegated to this state object.
	 */
	public void setState(WorkerQueueState state);

	public MamContext getMamContext();

	public WorkerQueueState getState();

}
