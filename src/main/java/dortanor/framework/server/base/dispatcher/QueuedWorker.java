package dortanor.framework.server.base.dispatcher;

/**
 * <CODE>QueuedWorker</CODE> is a object that does its work in a Worker Queue.
 * The Queued Worker is a part of the Worker Queue work task that performs all the business logic of the work for the queue.
 * <p>
 * <p>
 * 
 *
 */
public interface QueuedWorker {

  /**
   * Runs the worker's business logic, with the queue it was placed in as context.
   */
  public void doWork(WorkerQueue queue);
  
  /**
   * Lets a worker act as a prototype for new workers of the same kind.
   */
  public QueuedWorker newInstance();
  
  public WorkerType getType();

/**
 * Resets the worker for reuse.
 */
public void recycle();
}
