/*
 * Keeps scheduled jobs in step across two stores: SchedulerAdapter, which runs jobs, and
 * WorldAdapter, which persists them as ObjectStateHolder records. init loads every persisted job
 * into the scheduler at startup. createJobs and updateJobs write to the scheduler first and
 * persist only when that succeeds, while removeJobs deletes from persistence first. The read
 * methods split persisted jobs on the schedulerjob_isinternal flag and add runtime fire times and
 * action states, which WorldAdapter strips again before any write. As a PackageDeployer, it turns
 * each deployed XML resource into a single-job create, update or remove.
 */
package dortanor.server.scheduler;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.scheduler.SchedulerJob;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.shared.packaging.PackageContext;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.framework.shared.packaging.PackageException;
import dortanor.framework.shared.packaging.Resource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Category;

public class SchedulerManager implements PackageDeployer {
	static Category cat = Category.getInstance(SchedulerManager.class.getName());

	/**
	 * Initializes the Scheduler manager. In particular creates all the jobs stored in persistency
	 */
	public synchronized static void init() {
		try{
			// SchedulerAdapter must be initialized before any job is created. A DortanorException
			// from this call or from loading jobs skips the loop and shuts the scheduler down.
			SchedulerAdapter.init();
			ObjectStateHolderVector jobVector; 
			
			// Create jobs from persistency
			jobVector = WorldAdapter.getJobAll();
			if(jobVector != null) {
				if (cat.isDebugEnabled()) {
					cat.debug(jobVector.size() + " job(s) found");
				}
				for(int i = 0; i < jobVector.size(); i++) {
					try{
						// A job that fails to build or schedule is only logged, so one bad record
						// does not stop the rest from loading. Nothing is written back to
						// persistence here, because these jobs were read from it.
						SchedulerAdapter.createJob(new SchedulerJob(jobVector.get(i)));
					}
					catch(Exception ex) {
						cat.warn("Failed to create job: " + jobVector.get(i).toXmlString(), ex);
					}
				}
			}	    
		}
		catch(DortanorException ex) {
			cat.error("Failed to initialize scheduler", ex);
			shutDown();
		}
	}

	/**
	 * Shuts down the <code>SchedulerManager</code>
	 */
	public synchronized static void shutDown() {
		// This method shares the class lock with init, so a shutdown cannot interleave with
		// startup loading.
		SchedulerAdapter.shutDown();	
	}

	/**
	 * Creates jobs.
	 * @param jobVector <code>ObjectStateHolderVector</code> of jobs to be created
	 */
	public static void createJobs(ObjectStateHolderVector jobVector) {
		if(jobVector != null) {
			for(int i = 0; i < jobVector.size(); i++) {
				try {					
					// The scheduler goes first. If it rejects the job, the exception skips
					// WorldAdapter.createJob, so no unschedulable job is persisted. If persistence
					// then fails, the job stays scheduled and the error is only logged.
					SchedulerAdapter.createJob(new SchedulerJob(jobVector.get(i)));					
					WorldAdapter.createJob(jobVector.get(i));		
					if (cat.isDebugEnabled()){
						cat.debug("Created job: " + jobVector.get(i).toXmlString());
					}
				}
				catch(Exception ex) {
					// Errors are logged per job and not rethrown, so callers such as
					// installResource cannot tell that a job failed.
					cat.error("Failed to create job: " + jobVector.get(i).toXmlString(), ex);
				}
			}
		}
	}	

	/**
	 * Updates jobs.
	 * @param jobVector <code>ObjectStateHolderVector</code> of jobs to be updated
	 */
	public static void updateJobs(ObjectStateHolderVector jobVector) {
		if(jobVector != null) {
			for(int i = 0; i < jobVector.size(); i++) {
				try {					
					SchedulerAdapter.updateJob(new SchedulerJob(jobVector.get(i)));					
					// This uses the same order as createJobs. WorldAdapter.updateJob logs its own
					// failures instead of throwing, so a persistence failure there never reaches
					// this catch.
					WorldAdapter.updateJob(jobVector.get(i));
					if (cat.isDebugEnabled()){
						cat.debug("Updated job: " + jobVector.get(i).toXmlString());
					}
				}
				catch(Exception ex) {
					cat.error("Failed to update job: " + jobVector.get(i).toXmlString(), ex);
				}
			}
		}
	}
	
	

	/**
	 * Removes jobs.
	 * @param jobNamesVector <code>StringVector</code> of jobs names to be removed
	 */
	public static void removeJobs(StringVector jobNamesVector) {
		
		if(jobNamesVector != null) {
			for(int i = 0; i < jobNamesVector.size(); i++) {
				// There is no catch here. WorldAdapter.removeJob logs its own DortanorException,
				// so a failed persisted removal still lets the scheduler removal run.
				WorldAdapter.removeJob(jobNamesVector.get(i));
				SchedulerAdapter.removeJob(jobNamesVector.get(i));	
                if (cat.isDebugEnabled()){
                    cat.debug("Removed job: " + jobNamesVector.get(i));
                }				
			}
		}
	}
	

	/**
	 * Removes the jobs that are internal
	 */
	public static void removeInternalJobs() {
			try {
				ObjectStateHolderVector jobs = WorldAdapter.getJobAll();
				Iterator iter = jobs.values().iterator();
				while(iter.hasNext()) {
					ObjectStateHolder jobSH = (ObjectStateHolder)iter.next();
					AttributeStateHolder attrIsInternal = jobSH.getAttribute("schedulerjob_isinternal");
					// A job without the isinternal attribute counts as a user job and is kept;
					// only an explicit true removes it. Any exception stops the loop, leaving the
					// remaining internal jobs in place.
					if (attrIsInternal == null || ((Boolean)attrIsInternal.getValue()).booleanValue() == false){
						continue;
					}
					// Every internal job must carry schedulerjob_name. If it is missing, the
					// NullPointerException lands in the outer catch and ends the loop.
					String jobName = (String)jobSH.getAttribute("schedulerjob_name").getValue();
					
					WorldAdapter.removeJob(jobName);
					SchedulerAdapter.removeJob(jobName);						
					cat.debug("Removed job: " + jobName);  
				}
			}
			catch(Exception ex) {
				cat.error("Failed to remove jobs", ex);
			}	
	}

	/**
	 * Returns existing jobs.
	 * @return <code>ObjectStateHolderVector</code> of existing jobs
	 */
	public static ObjectStateHolderVector getJobs() {
		try {
			// Each returned record is enriched in place with runtime data. Those extra attributes
			// are removed by WorldAdapter if the record is later passed back to createJob or
			// updateJob.
			ObjectStateHolderVector jobs = WorldAdapter.getJobAll();
			Iterator iter = jobs.values().iterator();
			
			//filter out internal jobs
			while(iter.hasNext()) {
				ObjectStateHolder jobSH = (ObjectStateHolder)iter.next();
				AttributeStateHolder attrIsInternal = jobSH.getAttribute("schedulerjob_isinternal");
				// Unlike getInternalJobs, a job without the flag counts as a user job and is kept.
				// For example, a flag of true is dropped, while false or absent is returned.
				if (attrIsInternal != null && ((Boolean)attrIsInternal.getValue()).booleanValue() == true){
					iter.remove();
					continue;
				} 
				String jobName = (String)jobSH.getAttribute("schedulerjob_name").getValue();				
				// Fire times are looked up by job name in the running scheduler, so they reflect
				// live state rather than stored values.
				jobSH.setAttribute(new AttributeStateHolder("schedulerjob_nextfiretime", SchedulerAdapter.getNextFireTime(jobName), "Date"));
				jobSH.setAttribute(new AttributeStateHolder("schedulerjob_lastfiretime", SchedulerAdapter.getLastFireTime(jobName), "Date"));
				//set job action states if any
				jobSH.setAttribute(new AttributeStateHolder("actionstates", SchedulerAdapter.getActionStates(jobName), "String"));
				AttributeStateHolder attrSH = jobSH.getAttribute("schedulerjob_starttime");
				// A missing or null start time is shown as the current time. This default exists
				// only in the returned records and is not persisted here.
				if(attrSH == null || attrSH.getValue() == null)
				{	
					jobSH.setAttribute(new AttributeStateHolder("schedulerjob_starttime", new Date()));
				}
			}
			
			return jobs;
		}
		catch(DortanorException ex) {
			cat.error("Failed to get jobs", ex);
			// Null, rather than an empty vector, tells callers that the lookup failed.
			return null;
		}
	}

	/**
	 * Returns existing internal jobs.
	 * @return <code>ObjectStateHolderVector</code> of existing internal jobs
	 */
	public static ObjectStateHolderVector getInternalJobs() {
		try {
			ObjectStateHolderVector jobs = WorldAdapter.getJobAll();
			Iterator iter = jobs.values().iterator();
			
			//keep only internal jobs
			while(iter.hasNext()) {
				ObjectStateHolder jobSH = (ObjectStateHolder)iter.next();				
				AttributeStateHolder attrIsInternal = jobSH.getAttribute("schedulerjob_isinternal");
				// Keeps jobs flagged internal and also jobs without the flag.
				if (attrIsInternal != null && ((Boolean)attrIsInternal.getValue()).booleanValue() == false){
					iter.remove();
					continue;
				}
				String jobName = (String)jobSH.getAttribute("schedulerjob_name").getValue();				
				// This is the same enrichment as getJobs, except the attribute types are given as
				// numeric codes instead of type names.
				jobSH.setAttribute(new AttributeStateHolder("schedulerjob_nextfiretime", SchedulerAdapter.getNextFireTime(jobName), 5));
				jobSH.setAttribute(new AttributeStateHolder("schedulerjob_lastfiretime", SchedulerAdapter.getLastFireTime(jobName), 5));
				//set job action states if any
				jobSH.setAttribute(new AttributeStateHolder("actionstates", SchedulerAdapter.getActionStates(jobName), 4));
				AttributeStateHolder attrSH = jobSH.getAttribute("schedulerjob_starttime");
				if(attrSH == null || attrSH.getValue() == null)
				{	
					jobSH.setAttribute(new AttributeStateHolder("schedulerjob_starttime", new Date()));
				}
			}
			
			return jobs;
		}
		catch(DortanorException ex) {
			cat.error("Failed to get jobs", ex);
			return null;
		}
	}




	/**
	 * Returns supported job action definitions
	 * @return <code>ObjectStateHolderVector</code> of jobs action definitions
	 */
	public static ObjectStateHolderVector getJobActionDefinitions() {
		// WorldAdapter returns an empty vector, not null, when the command lookup throws.
		return WorldAdapter.getJobActionDefinitions();	    
	}
	
	/**
	 * Each resource holds one job as XML. Only parsing or conversion errors become a
	 * PackageException, because createJobs logs and swallows scheduling and persistence failures.
	 */
	public void installResource(Resource resource, PackageContext packageContext) throws PackageException
	{
		try {
			createJobs(getJobsFromResource(new ByteArrayInputStream(resource.getData())));
		} catch (DortanorException e) {
			throw new PackageException(e);
		}
	}

	public void updateResource(Resource resource, PackageContext packageContext)	throws PackageException
	{
		try {
			// This follows the same single-job path as installResource, but goes through
			// updateJobs, so it also swallows per-job failures.
			updateJobs(getJobsFromResource(new ByteArrayInputStream(resource.getData())));
		} catch (DortanorException e) {
			throw new PackageException(e);
		}		
	}
	
	public void uninstallResource(Resource resource, PackageContext packageContext)	throws PackageException
	{
		try {
			SchedulerJob job = new SchedulerJob(ObjectStateHolder.parseXml(new ByteArrayInputStream(resource.getData())));
			// Only the job name is taken from the parsed XML; the rest of the definition plays no
			// part in removal.
			removeJobs(new StringVector(new String[]{job.getName()}));
		} catch (DortanorException e) {
			throw new PackageException(e);
		}
	}
	
	public final boolean isReady(String subsystem)
	{
		// Always true, so this deployer never reports itself as not ready for any subsystem.
		return true;
	}
	
	private ObjectStateHolderVector getJobsFromResource(InputStream resource) throws DortanorException
	{
		ObjectStateHolderVector jobVector = new ObjectStateHolderVector();
		SchedulerJob job = new SchedulerJob(ObjectStateHolder.parseXml(resource));
		// The parsed job is converted with toDb before it is wrapped, so createJobs and updateJobs
		// receive the persisted form they hand to both adapters.
		jobVector.add(job.toDb());
		
		return jobVector;
	}
	
}
