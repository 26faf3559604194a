package dortanor.framework.server.base.itc.task;

/**
 * This interface defines the lifecycle and work method of a threaded task.
 * 
 * 
 */
public interface Taskable {

	/**
	 * Returns the name of the task.
	 * 
	 * @return The task name.
	 */
	String getName();

	/**
	 * Initializes the task. May implement task-specific initialization.
	 */
	void init();

	/**
	 * Shuts down the task. This is called before the task threads are
	 * interrupted in order to allow the task to perform task-specific
	 * shutdown.
	 */
	void shutdown();

	/**
	 * Perform the work for which task was created.
	 * 
	 * @param workUnit
	 *            The unit of work to execute.
	 */
	void execute(Object workUnit);
}
