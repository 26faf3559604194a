/*
 * Keeps a registry of tasks and of their input queues, both keyed by task name. addTask registers
 * a task and starts it at once. queueLookup lets other code find a task's queue by that name. The
 * manager methods attach or detach per-customer managers on a named worker task, and shutdown asks
 * every registered task to shut down.
 */
package dortanor.framework.server.base.itc.mgr;

import dortanor.framework.server.base.Lifecycle;
import dortanor.framework.server.base.itc.queue.BlockingQueue;
import dortanor.framework.server.base.itc.task.AbstractTask;
import dortanor.framework.server.base.itc.task.AbstractWorkerTask;
import dortanor.framework.server.manage.environment.LocalEnvironment;
import dortanor.framework.server.manage.subsystem.SubsystemManager;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

import java.util.Hashtable;
import java.util.Iterator;

public class TasksManager  implements Lifecycle {

	public TasksManager() {
		_tasks = new Hashtable();
		_queues = new Hashtable();
	}
	
	public void addTask(AbstractTask task){
		// Hashtable rejects null keys and null values, so a null name or a null in-queue throws
		// NullPointerException before startUp runs. A task with a name already in use replaces the
		// earlier entry.
		_tasks.put(task.getName(), task);
		_queues.put(task.getName(), task.getInQueue());
		task.startUp();
	}
	
	/**
	 * Returns null when no task of that name has been added.
	 */
	public BlockingQueue queueLookup(String name){
		return (BlockingQueue)this._queues.get(name);
	}
	
	/**
	 * Does nothing, because each task is started inside addTask.
	 */
	public void startUp() {
		
	}

	public void shutdown() {
		for (Iterator iter = _tasks.values().iterator(); iter.hasNext();) {
			AbstractTask task = (AbstractTask) iter.next();
			task.taskShutdown();
		}
	}
	
	public void addManagerToTask(String taskName , SubsystemManager manager,  LocalEnvironment localEnv){
		if (taskName == null || taskName.length() == 0 ) {
			throw new IllegalArgumentException("task name is null or empty !!!");
		}
		// The cast throws ClassCastException if the named task is not an AbstractWorkerTask.
		AbstractWorkerTask task = (AbstractWorkerTask)this._tasks.get(taskName);
		if (task == null){
			throw new IllegalArgumentException("task with name " + taskName + " doesn't exist !!!");
		}
		// The manager is keyed in the task by the customer ID taken from localEnv, which
		// removeManagerFromTask later uses to remove it.
		task.addCustomerData(localEnv.getCustomerID(), manager);
	}

	public void removeManagerFromTask(String taskName, MamCustomerID customerId){
		if (taskName == null || taskName.length() == 0) {
			throw new IllegalArgumentException("task name is null or empty !!!");
		}
		AbstractWorkerTask task = (AbstractWorkerTask) this._tasks.get(taskName);
		if (task == null) {
			throw new IllegalArgumentException("task with name " + taskName + " doesn't exist !!!");
		}
		task.removeCustomerData(customerId);
	}
	
	private Hashtable _tasks;
	private Hashtable _queues;
}
