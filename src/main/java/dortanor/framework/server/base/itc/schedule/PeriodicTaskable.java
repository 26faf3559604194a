package dortanor.framework.server.base.itc.schedule;

/**
 * A task run repeatedly by a scheduler every getIntervalInSec seconds, identified by getTaskId.
 */
public interface PeriodicTaskable {
	
	/**
	 * interval in sec when the event will happen
	 */
	public int getIntervalInSec();
	
	/**
	 * function to execute for the event to happen
	 */
	public void execute();

	/**
	 * Get an unique id of the task which can identify it from other task in the schedule
	 * @return return an unique id for the task.
	 */
	public Object getTaskId();
	
	

}
