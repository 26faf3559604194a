/*
 * Routes workers into queues by key and activates those queues on each periodic tick.
 */
package dortanor.framework.server.base.dispatcher;

public interface Dispatcher {
	public void start();

	public void stop();

	public void onTick();

	public void deActivateQueue(Object queueKey);

	public void put(Object queueKey, QueuedWorker worker);
}
