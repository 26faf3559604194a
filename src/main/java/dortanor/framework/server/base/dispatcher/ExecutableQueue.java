package dortanor.framework.server.base.dispatcher;

/**
 * <CODE>ExecutableQueue</CODE> Responsible to activate worker queue.
 *
 *
 */
public interface ExecutableQueue {

	/**
	 * Runs the queue's pending work.
	 */
	public void execute();

	public Object getKey();
}
