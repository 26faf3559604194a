package dortanor.server.scheduler;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.scheduler.SchedulerJob;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.events.command.CommandManager;
import dortanor.server.world.manager.WorldManagerDAO;
import dortanor.server.world.manager.WorldSelectorDAO;

import org.apache.log4j.Category;

class WorldAdapter {
	static Category cat = Category.getInstance(WorldAdapter.class.getName());
	
	/**
	 * Creates <code>job</code> in the World.
	 * @param job SchedulerJob
	 * @throws DortanorDataException
	 * @throws DortanorIllegalParameterException
	 */
	public static void createJob(ObjectStateHolder job) throws DortanorDataException, DortanorIllegalParameterException {
		// Runtime-only attributes are stripped from the caller's object before it is saved, so the
		// object passed in is changed.
		removeGarbage(job);
		WorldManagerDAO.getInstance().createObject(job);
	}
	
	/**
	 * Updates <code>job</code> in the World.
	 * @param job SchedulerJob
	 * @throws DortanorDataException
	 * @throws DortanorIllegalParameterException
	 */
	public static void updateJob(ObjectStateHolder job) throws DortanorDataException, DortanorIllegalParameterException {
		try{
			// Rebuilding the job through SchedulerJob.toDb gives storage a normalised copy; every
			// failure, including in the DAO, is only logged, so callers are never told the update
			// failed despite the throws clause.
			SchedulerJob schedulerJob = new SchedulerJob(job);
			ObjectStateHolder jobDb = schedulerJob.toDb();
			removeGarbage(jobDb);
			WorldManagerDAO.getInstance().updateObject(jobDb);
		}
		catch(Exception ex){
			cat.warn("Failed to update job <" + job + ">", ex);
		}
	}
	
	/**
	 * Removes job with specified <code>jobName</code> from the World.
	 * @param jobName String
	 */
	public static void removeJob(String jobName) {
		try{
			// Removal works from a bare condition holding just the job name, so the name alone
			// identifies the stored job.
			ObjectStateHolder job = new ObjectStateHolder("schedulerjob", 1);
			job.setAttribute(new AttributeStateHolder("schedulerjob_name", jobName));
			WorldManagerDAO.getInstance().removeObject(job);
		}
		catch(DortanorException ex){
			cat.warn("Failed to remove job <" + jobName + ">", ex);
		}
	}
	
	/**
	 * Gets all jobs from the World DAO.
	 * @return <code>ObjectStateHolderVector</code> of jobs
	 * @throws DortanorDataException
	 * @throws DortanorIllegalParameterException
	 */
	public static ObjectStateHolderVector getJobAll() throws DortanorDataException, DortanorIllegalParameterException {
		ObjectStateHolderVector jobVector = null;
		try{
			jobVector = WorldSelectorDAO.getInstance().getObjectList(getJobCondition(), getJobLayout());
		}
		catch(DortanorDataException ex) {
			// Error code 10001 is treated as "no jobs found" and produces an empty vector, so
			// callers can iterate the result without a null check; every other data error is
			// raised again.
			if (ex.getErrorCode() == 10001) {
			    jobVector = new ObjectStateHolderVector();
			}
			else {
				throw ex;
			}
		}
		return jobVector;
	}
	
	/**
	 * Returns job action definitions
	 * @return <code>ObjectStateHolderVector</code> of job definitions
	 */
	public static ObjectStateHolderVector getJobActionDefinitions() {
		ObjectStateHolderVector defVector = null;
		try {
			defVector = CommandManager.getInstance().retrieveCommandsAndParams(128);
		}	
		catch(DortanorEventException ex){
			cat.error("Failed to get job action definitions", ex);
			// A lookup failure gives an empty list, never null.
			defVector = new ObjectStateHolderVector();
		}
		return defVector;  
	}


	/**
	 * Creates condition of <code>ObjectStateHolder</code> for getting jobs from DAO.
	 * @return ObjectStateHolder
	 */
	private static ObjectStateHolder getJobCondition() {
		return new ObjectStateHolder("schedulerjob", 1);
	}

	/**
	 * Creates layout of <code>ObjectStateHolder</code> for getting jobs from DAO.
	 * @return ObjectLayout
	 */
	private static ObjectLayout getJobLayout() {
		ObjectLayout layout = new ObjectLayout();
		layout.add("ALL_LAYERS"); 	// Get all First Level CI attributes 
		// Also loads the action list with its parameters and action keys, so jobs come back
		// complete enough to rebuild a SchedulerJob.
		layout.add("schedulerjob_actionlist.ALL_LAYERS"); 	// Get all ci actions 
		layout.add("schedulerjob_actionlist.actioninvocationdata_paramhash.ALL_LAYERS"); 	// Get all ci actions parameters
		layout.add("schedulerjob_actionlist.actioninvocationdata_actionkey.ALL_LAYERS"); 	// Get all scheduler action names
		return layout;
	}

	/**
	 * Removes garbage attributes from specified <code>job</code> 
	 * @param job SchedulerJob
	 */
	private static void removeGarbage(ObjectStateHolder job) {
		if (job != null) {
			//runtime-only job attributes are not persisted
			job.removeAttribute("schedulerjob_nextfiretime");
			job.removeAttribute("schedulerjob_lastfiretime");
			job.removeAttribute("actionstates");	
		}
	}
}
