package dortanor.framework.server.base.itc.task;

import dortanor.framework.server.base.Lifecycle;
import dortanor.framework.server.base.cfg.SettingsReader;
import dortanor.framework.server.base.itc.queue.BlockingQueue;
import dortanor.framework.server.base.itc.queue.impl.BlockingQueueImpl;
import dortanor.framework.server.base.itc.task.cfg.TaskConfig;
import dortanor.framework.shared.base.log.MamLogFactory;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

/**
 * This class is an abstract implementation of a threaded task.
 * The description of the work of the threaded task is given in
 * the @{@link Taskable} interface; the number of threads, their
 * priority and daemon flag are taken from the task configuration.
 * 
 * 
 */
public abstract class AbstractTask implements Taskable, Runnable, Lifecycle {

	private static Log _infoLogger = MamLogFactory.getMamInfoLog();
	private static Log _logger = LogFactory
			.getEasyLog(AbstractTask.class);
	/**
	 * Task configuration
	 */
	private TaskConfig _taskCfg;
	/**
	 * input queue of the task
	 */
	private BlockingQueue _inQueue;
	/**
	 * threads of the task
	 */
	private Thread[] _taskThreads;

	/**
	 * Constructor for the task
	 * 
	 * @param taskCfg -
	 *            task configurations
	 */
	public AbstractTask(TaskConfig taskCfg) {
		setTaskCfg(taskCfg);
		setInQueue(new BlockingQueueImpl());

	}

	/**
	 * Will create task with default configuration.
	 */
	public AbstractTask() {

		this(TaskConfig.getDefaultTaskConfig());
	}

	/**
	 * Task initialization
	 */
	public void startUp() {
		// Threads start before init, so they may already be blocked on the queue while init runs.
		createTaskThreads();
		init();

	}

	/**
	 * Task destroy
	 */
	public void taskShutdown() {
		// The task's own shutdown runs before its threads are interrupted.
		shutdown();
		destroyTaskThreads();
	}

	/**
	 * create number of threads according to task configuration and run the
	 * threads
	 */
	private void createTaskThreads() {

		int totalThreads = getTaskCfg().getTotalThreads();
		int taskPriority = getTaskCfg().getTaskPriority();
		boolean daemon = getTaskCfg().isDaemon();

		setTaskThreads(new Thread[totalThreads]);

		for (int i = 0; i < totalThreads; i++) {
			// Every thread runs this same object, so run and execute must handle concurrent calls.
			getTaskThreads()[i] = new Thread(this);
			getTaskThreads()[i].setName(new StringBuffer().append("MAM ")
					.append(getName()).append(" [").append(i)
					.append("]").toString());
			getTaskThreads()[i].setPriority(taskPriority);
			getTaskThreads()[i].setDaemon(daemon);
			getTaskThreads()[i].start();
		}
		_infoLogger.info(new StringBuffer().append("task: ").append(getName())
				.append(" is started working, number of working threads [ ")
				.append(totalThreads).append(" ]").toString());
	}

	/**
	 * destroy the threads which run the run method
	 */
	private void destroyTaskThreads() {

		for (int i = 0; i < getTaskThreads().length; i++) {

			getTaskThreads()[i].interrupt();

			try {
				// Waits at most 3 seconds per thread; a thread still busy after that is left
				// running.
				getTaskThreads()[i].join(3000);
			} catch (InterruptedException e) {
				//ignore
			}
		}
	}

	/**
	 * Executes the queued work.
	 */
	public void run() {

		while (true) {

			// Thread.interrupted clears the flag while checking it, so the loop ends on the first
			// check after an interrupt.
			if (Thread.interrupted()) {
				break;
			}

			try {
				Object inMessage = getInQueue().take();
				execute(inMessage);

			} catch (InterruptedException e) {
				// Restores the interrupt flag cleared by take so the next loop pass sees it and
				// exits.
				getThread().interrupt();
			} catch (Throwable t) {
				// Any other failure is logged and the thread goes on taking messages.
				_logger.error(new StringBuffer().append(
						"Task Internal Error, ").append(this).append(": ")
						.append(t.getMessage()).toString(), t);
			}

		}

		_infoLogger.debug(new StringBuffer().append(this).append(
				" is shutdown.").toString());
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Names the calling thread, not the task threads, so the text depends on who calls it.
		return new StringBuffer().append("Task [").append(getThreadName())
				.append("]").toString();
	}

	/**
	 * 
	 * @return task's input queue
	 */
	public BlockingQueue getInQueue() {
		return _inQueue;
	}

	private void setInQueue(BlockingQueue inQueue) {
		_inQueue = inQueue;
	}

	protected TaskConfig getTaskCfg() {
		return _taskCfg;
	}

	private void setTaskCfg(TaskConfig taskCfg) {
		if (taskCfg == null) {
			// This may run before the task name is usable, since it appends this during
			// construction.
			throw new IllegalArgumentException(new StringBuffer().append(
					"Can't set null task configuration for  ").append(this)
					.toString());
		}
		_taskCfg = taskCfg;
	}

	protected SettingsReader getCMDBCfg() {
		return _taskCfg.getCMDBCfg();
	}

	private Thread[] getTaskThreads() {
		return _taskThreads;
	}

	private void setTaskThreads(Thread[] taskThreads) {
		_taskThreads = taskThreads;
	}

	private Thread getThread() {
		return Thread.currentThread();
	}

	protected String getThreadName() {
		return getThread().getName();
	}

}
