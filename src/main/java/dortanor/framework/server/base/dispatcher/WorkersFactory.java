/*
 * Hands out workers by type and takes them back after use.
 */
package dortanor.framework.server.base.dispatcher;

public interface WorkersFactory {

	public QueuedWorker getWorker(WorkerType type);
	
	public void putBack(QueuedWorker worker);
}
