/*
 * Manages time-driven rules and keeps one internal scheduler job per loaded rule. The rules come
 * from the inherited activeRecordSHV and are mirrored into a typed EventTimeRuleVector. Install,
 * uninstall and update run under one lock; they clear internal scheduler jobs, rewrite the stored
 * rules, rebuild the mirror and, except for uninstall, create new jobs. When a job fires, the rule
 * is found by its object id and run: a condition selects active events or stored objects, each
 * named action is applied, and collected attribute changes are committed. Other methods report or
 * delete rules that depend on a class or on attributes, and compare scheduler job ids with rule
 * ids.
 */
package dortanor.server.events.activeevent;

import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.Condition;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.action.Action;
import dortanor.common.system.types.action.ActionDefinition;
import dortanor.common.system.types.events.ActiveEvent;
import dortanor.common.system.types.events.ContainerData;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.events.EventTimeRule;
import dortanor.common.system.types.job.ActionInvocationData;
import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.scheduler.SchedulerJob;
import dortanor.common.system.types.vectors.ActionInvocationDataVector;
import dortanor.common.system.types.vectors.ActionVector;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ConditionVector;
import dortanor.common.system.types.vectors.EventTimeRuleVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.ParamVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.parser.DateParser;
import dortanor.common.utils.tools.EventTools;
import dortanor.server.events.command.CommandManager;
import dortanor.server.events.command.PerformCommand;
import dortanor.server.scheduler.SchedulerManager;
import dortanor.server.utils.errors.ErrorMsgUtil;
import dortanor.server.world.manager.WorldManagerDAO;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Category;

public final class EventTimeRulesManager extends EventRulesManager
{
	/**
	 * General logger for this manager; debug output is guarded by isDebugEnabled so message
	 * strings are only built when they will be written.
	 */
	private static final Category cat = Category.getInstance(EventTimeRulesManager.class.getName());
	/**
	 * Separate statistics category that receives the counts and durations written by rule runs and
	 * object removals, so they can be routed apart from the normal log.
	 */
	private static final Category catStaistics = Category.getInstance("dortanor.server.eventStatistics");
	
	/**
	 * Lazily built singleton; volatile so the double-checked read in getInstance sees a fully
	 * constructed manager.
	 */
	private static volatile EventTimeRulesManager instance = null;
	
	/**
	 * Typed view of the inherited activeRecordSHV. The same index is read from both vectors, so
	 * this one is rebuilt from activeRecordSHV in the constructor and after each install,
	 * uninstall and message-driven update.
	 */
	private static EventTimeRuleVector activeEventTimeRuleVector = null;
	
	/**
	 * Single lock for building the singleton and for replacing the rules. Static readers such as
	 * getEventTimeRuleNames take it too, so they never walk a half-replaced vector.
	 */
	private static final Object semaphore = new Object();
	
	/**
	 * Layout handed to every base-class call on the "eventtimerules" records, so loading,
	 * installing and updating all use the same attribute set.
	 */
	private static final ObjectLayout guiEventRuleLayout = EventTimeRule.getLayout();
	/**
	 * Result strings of isSchedulerJobsAndTimeRulesSynch; the negative one is the prefix that the
	 * id lists are appended to.
	 */
	private final static String SYNCHRONIZD = "Scheduler jobs and the time rules are synchronized";
	private final static String NOT_SYNCHRONIZD = "!!! Scheduler jobs and the time rules are not synchronized !!!";
	
	/**
	 * Private because getInstance is the only way in; it runs at most once unless it throws.
	 */
	private EventTimeRulesManager() throws DortanorEventException
	{
		// The table name and layout go to the base class before the inherited activeRecordSHV is
		// wrapped on the next step.
		init("eventtimerules", guiEventRuleLayout);
		
		try
		{
			activeEventTimeRuleVector = new EventTimeRuleVector(activeRecordSHV);
		}
		catch (Exception e)
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("EventTimeRulesManager.EventTimeRulesManager() " + "Failed to construct " + activeEventTimeRuleVector, e);
			}
			// A failure while wrapping becomes a DortanorEventException with code 40109; because
			// the constructor throws, getInstance leaves instance null and a later call can try
			// again.
			throw ErrorMsgUtil.getEventException("Failed to construct " + activeEventTimeRuleVector + ' ' + e, 40109);
		}
	}
	
	public static EventTimeRulesManager getInstance() throws DortanorEventException
	{
		// Double-checked locking on a volatile field. The null check inside the
		// semaphore stops a second instance from being built.
		if (instance == null)
			synchronized (semaphore)
			{
				if (instance == null)
				{
					instance = new EventTimeRulesManager();
				}
			}
		return instance;
	}
	
	/**
	 * Sets a rule active or inactive and pushes the change to its scheduler job. The base call
	 * returns the rule's index in the stored records, or -1 when no rule has that name, in which
	 * case nothing more happens. Example: activateRule("nightly", false) returning 3 marks the
	 * cached rule at index 3 inactive, builds job "nightly" with active false, and passes it to
	 * SchedulerManager.updateJobs.
	 */
	public void activateRule(String ruleName, boolean isActive) throws DortanorException
	{
		int index = super.activateRule("eventtimerules", "eventtimerules_name", ruleName, "eventtimerules_isactive", isActive);
		if (index != -1)
		{
			// The index from the base class is used directly in the typed vector, which relies on
			// both being built in the same order.
			EventTimeRule activeEventTimeBasicRule = (EventTimeRule) activeEventTimeRuleVector.get(index);
			activeEventTimeBasicRule.setIsActive(isActive);
			
			try
			{
				// A failure here is only logged as a warning; the rule keeps its new flag even if
				// the scheduler job was not updated.
				ObjectStateHolderVector schedulerJobSHV = new ObjectStateHolderVector();
				SchedulerJob schedulerJob = createSchedulerJob(activeEventTimeBasicRule);
				schedulerJobSHV.add(schedulerJob.toDb());
				SchedulerManager.updateJobs(schedulerJobSHV);
			}
			catch (Exception e)
			{
				cat.warn("EventTimeRulesManager.createAllJobs() " + "Failed to activateRule", e);
			}
		}
	}
	
	/**
	 * Installs rules from an XML stream. Internal jobs are removed first so no job keeps pointing
	 * at a rule that is about to be replaced. The mirror is rebuilt before createJobs because
	 * createJobs reads the static vector, not the stored records. A failure at that stage throws
	 * code 40109, after the new rules are already stored and the old jobs already removed.
	 */
	public void installResource(String packageName, String subSystem, String resourceName, String extension, InputStream resource) throws Exception
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("EventTimeRulesManager.installResource() " + "resource: " + resource);
		}
		
		synchronized (semaphore)
		{
			SchedulerManager.removeInternalJobs();
			ObjectStateHolderVector oshv = getEventFromResource(resource);
			// The base class stores the parsed rules; afterwards the inherited activeRecordSHV
			// holds what the next line wraps.
			installResource(oshv, "eventtimerules", guiEventRuleLayout);
			
			try
			{
				activeEventTimeRuleVector = new EventTimeRuleVector(activeRecordSHV);
				createJobs();
			}
			catch (Exception e)
			{
				if (cat.isDebugEnabled())
				{
					cat.debug("EventTimeRulesManager.installResource() " + "Failed to construct EventTimeRuleVector" + e);
				}
				throw ErrorMsgUtil.getEventException("Failed to construct EventTimeRuleVector " + e, 40109);
			}
		}
	}
	
	/**
	 * Replaces rules by uninstalling and reinstalling under one lock; both callees take the same
	 * monitor again, which Java allows for the owning thread. The one stream can serve both calls
	 * because the uninstall path only prints the stream into a debug message and does not read
	 * from it.
	 */
	public void updateResource(String packageName, String subSystem, String resourceName, String extension, InputStream resource) throws Exception
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("EventTimeRulesManager.updateResource() " + "resource: " + resource);
		}
		
		synchronized (semaphore)
		{
			uninstallResource(packageName, subSystem, resourceName, extension, resource);
			installResource(packageName, subSystem, resourceName, extension, resource);
		}
	}
	
	/**
	 * Removes the stored rules and their internal jobs and rebuilds the mirror; no new jobs are
	 * created here, so after this call the scheduler holds no internal jobs from this manager.
	 */
	public void uninstallResource(String packageName, String subSystem, String resourceName, String extension, InputStream resource) throws Exception
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("EventTimeRulesManager.uninstallResource() " + "resource: " + resource);
		}
		
		synchronized (semaphore)
		{
			SchedulerManager.removeInternalJobs();
			uninstallResource("eventtimerules", guiEventRuleLayout);
			
			try
			{
				activeEventTimeRuleVector = new EventTimeRuleVector(activeRecordSHV);
			}
			catch (Exception e)
			{
				if (cat.isDebugEnabled())
				{
					cat.debug("EventTimeRulesManager.uninstallResource() " + "Failed to construct EventTimeRuleVector" + e);
				}
				throw ErrorMsgUtil.getEventException("Failed to construct EventTimeRuleVector " + e, 40109);
			}
		}
	}
	
	/**
	 * Returns true for every subsystem name; nothing is checked.
	 */
	public final boolean isReady(String subsystem)
	{
		return true; 
	}
	
	/**
	 * Parses the XML into holders, wraps them as typed rules and converts them back with toDb, so
	 * what gets stored is the form EventTimeRule produces rather than the raw XML attributes. A
	 * parse or conversion failure propagates as a DortanorException.
	 */
	private ObjectStateHolderVector getEventFromResource(InputStream resource) throws DortanorException
	{
		
		EventTimeRuleVector eventTimeRuleVector = new EventTimeRuleVector(ObjectStateHolderVector.parseXml(resource));
		final ObjectStateHolderVector eventRuleSHV = eventTimeRuleVector.toDb();
		
		return eventRuleSHV;
	}
	
	/**
	 * The lock only orders this read with the writers; the returned object is the live inherited
	 * vector itself, so callers see later changes to it and must not modify it.
	 */
	public final ObjectStateHolderVector retrieveEventTimeRules()
	{
		ObjectStateHolderVector activeRecordSHV;
		
		synchronized (semaphore)
		{
			activeRecordSHV = this.activeRecordSHV;
		}
		
		return activeRecordSHV;
	}
	
	/**
	 * Copies the rule names into a new StringVector while holding the lock, in the mirror's order;
	 * an empty rule set gives an empty vector.
	 */
	public static final StringVector getEventTimeRuleNames()
	{
		StringVector eventRules = new StringVector();
		
		synchronized (semaphore)
		{
			EventTimeRule eventTimeRule;
			
			for (int i = 0; i < activeEventTimeRuleVector.size(); i++)
			{
				eventTimeRule = (EventTimeRule) activeEventTimeRuleVector.get(i);
				eventRules.add(eventTimeRule.getName());
			}
		}
		
		return eventRules;
	}
	
	/**
	 * Does not change the local rules itself: it converts the XML to holders and hands them to
	 * UpdateRules.sendEvent with the label "event time rules".
	 */
	public static final void updateEventTimeRules(final String objectSHVXml) throws DortanorEventException
	{
		
		synchronized (semaphore)
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("EventTimeRulesManager.updateEventTimeRules(): " + objectSHVXml);
			}
			
			final ObjectStateHolderVector objectSHV = EventTools.convertXmlToOSHV(objectSHVXml);
			UpdateRules.sendEvent(objectSHV, "event time rules");
		}
	}
	
	/**
	 * Applies rules delivered in an event message. The order matters: internal jobs are removed,
	 * ids are reset, the data is normalised through EventTimeRuleVector, the base class updates
	 * the stored records, the mirror is rebuilt from them, and only then are jobs created from the
	 * new mirror. Any failure in these steps is rethrown as code 40003.
	 */
	public final void updateEventTimeRules(final EventMessage eventMessage) throws DortanorEventException
	{
		
		synchronized (semaphore)
		{
			try
			{
				SchedulerManager.removeInternalJobs();
				ObjectStateHolderVector oshv = (ObjectStateHolderVector) eventMessage.getData();
				// Ids are reset on the incoming holders before they reach the base update, so the
				// stored records get ids from that update rather than keeping the ones from the
				// message.
				resetId(oshv);
				oshv = (new EventTimeRuleVector(oshv)).toDb();
				updateResource(oshv, "eventtimerules", guiEventRuleLayout);
				activeEventTimeRuleVector = new EventTimeRuleVector(activeRecordSHV);
				createAllJobs();
			}
			catch (Exception e)
			{
				if (cat.isDebugEnabled())
				{
					cat.debug("EventTimeRulesManager.updateEventTimeRules() " + "Failed to updateEventTimeRules", e);
				}
				throw ErrorMsgUtil.getEventException("Failed to updateEventTimeRules " + e, 40003);
			}
		}
	}
	
	/**
	 * Builds jobs straight from the stored records loaded by loadRecords, not from the cached
	 * mirror, and writes them in one bulk call through WorldManagerDAO. Only rules whose isactive
	 * attribute is true get a job. If loadRecords returns null nothing is done; a failed bulk
	 * write is logged at error level with the records' XML and is not thrown.
	 */
	public static void createJobs(Object dammy) throws DortanorEventException
	{
		final ObjectStateHolderVector objectSHV = loadRecords("eventtimerules");
		
		if (objectSHV != null)
		{
			ObjectStateHolder objectSH;
			// One SchedulerJob is reused for all rules. Each pass overwrites its fields and takes
			// a snapshot with toObjectStateHolder, so the snapshot has to be taken inside the loop
			// before the next rule overwrites them.
			SchedulerJob schedulerJob = new SchedulerJob();
			schedulerJob.setTriggerType(1); 
			ObjectStateHolderVector schedulerJobSHV = new ObjectStateHolderVector();
			
			for (int j = 0; j < objectSHV.size(); j++)
			{
				objectSH = (ObjectStateHolder) objectSHV.get(j);
				if (((Boolean) objectSH.getAttribute("eventtimerules_isactive").getValue()).booleanValue())
				{
					schedulerJob.setName((String) objectSH.getAttribute("eventtimerules_name").getValue());
					ActionInvocationData action;
					Param param;
					
					try
					{
						action = new ActionInvocationData("dortanor.server.actions.providers.SchedulerProvider", "timeRuleRunner");
						param = new Param("Rule");
					}
					catch (Exception e)
					{
						cat.warn("EventTimeRulesManager.createJobs() " + "Failed to construct Action/Param", e);
						continue;
					}
					// The Rule parameter is set to the record's CMDB object id, which the job
					// passes back when it fires.
					param.setValue(objectSH.getCmdbObjectId());
					action.addParam(param);
					ActionInvocationDataVector actionVector = new ActionInvocationDataVector();
					actionVector.add(action);
					schedulerJob.setActions(actionVector);
					// Start time is the rule's stored next time, and the delay is its interval
					// with the unit argument 1, matching what createSchedulerJob does for the
					// typed rule.
					schedulerJob.setStartTime((Date) objectSH.getAttribute("eventtimerules_nexttime").getValue());
					schedulerJob.setDelay(((Integer) objectSH.getAttribute("eventtimerules_interval").getValue()).intValue(), 1);
					schedulerJob.setDescription((String) objectSH.getAttribute("eventtimerules_description").getValue());
					schedulerJob.setOwner("Administrator");
					ObjectStateHolder jobSH = schedulerJob.toObjectStateHolder();
					// The fire-time and action-state attributes are dropped from each snapshot
					// before the bulk create, so those fields are not written from the values the
					// reused job carries.
					jobSH.removeAttribute("schedulerjob_lastfiretime");
					jobSH.removeAttribute("schedulerjob_nextfiretime");
					jobSH.removeAttribute("actionstates");
					schedulerJobSHV.add(jobSH);
				}
			}
			try
			{
				WorldManagerDAO.getInstance().createObjectBulk(schedulerJobSHV);
			}
			catch (Exception e)
			{
				cat.error("EventTimeRulesManager.createJobs() " + "Failed to cretate jobs: " + objectSHV.toXmlString());
			}
		}
	}
	
	/**
	 * Builds one job per cached rule, skipping any rule whose job cannot be built, and hands the
	 * holders from toObjectStateHolder to SchedulerManager.createJobs. Inactive rules are
	 * included; their jobs carry the rule's inactive flag.
	 */
	private static void createJobs()
	{
		ObjectStateHolderVector schedulerJobSHV = new ObjectStateHolderVector();
		
		for (int i = 0; i < activeEventTimeRuleVector.size(); i++)
		{
			SchedulerJob schedulerJob;
			EventTimeRule eventTimeRule = (EventTimeRule) activeEventTimeRuleVector.get(i);
			
			try
			{
				schedulerJob = createSchedulerJob(eventTimeRule);
			}
			catch (Exception e)
			{
				cat.warn("Failed to createSchedulerJob", e);
				continue;
			}
			
			schedulerJobSHV.add(schedulerJob.toObjectStateHolder());
		}
		
		SchedulerManager.createJobs(schedulerJobSHV);
	}
	
	/**
	 * Same loop as createJobs but converts each job with toDb. It is the variant used after a
	 * message-driven update; a rule whose job fails to build is logged and skipped.
	 */
	private static void createAllJobs()
	{
		ObjectStateHolderVector schedulerJobSHV = new ObjectStateHolderVector();
		
		for (int i = 0; i < activeEventTimeRuleVector.size(); i++)
		{
			SchedulerJob schedulerJob;
			EventTimeRule eventTimeRule = (EventTimeRule) activeEventTimeRuleVector.get(i);
			
			try
			{
				schedulerJob = createSchedulerJob(eventTimeRule);
			}
			catch (Exception e)
			{
				cat.warn("EventTimeRulesManager.createAllJobs() " + "Failed to createSchedulerJob", e);
				continue;
			}
			
			schedulerJobSHV.add(schedulerJob.toDb());
		}
		
		SchedulerManager.createJobs(schedulerJobSHV);
	}
	
	/**
	 * Builds the internal job for one rule: named after the rule, with one action that calls
	 * timeRuleRunner on SchedulerProvider. The Rule parameter carries the rule's object id, which
	 * is what performEventTimeRule(CmdbObjectID) matches on and what
	 * getTimeRulesIdFromSchedulerManager reads back. The active flag, start time, delay (interval
	 * with unit argument 1) and description are copied from the rule. The job is marked internal,
	 * and the install, uninstall and update paths call SchedulerManager.removeInternalJobs before
	 * rebuilding.
	 */
	private static SchedulerJob createSchedulerJob(EventTimeRule eventTimeRule) throws DortanorException
	{
		SchedulerJob schedulerJob = new SchedulerJob(eventTimeRule.getName(), 1);
		
		ActionInvocationData action = new ActionInvocationData("dortanor.server.actions.providers.SchedulerProvider", "timeRuleRunner");
		Param param = new Param("Rule");
		param.setValue(eventTimeRule.getObjectId());
		action.addParam(param);
		ActionInvocationDataVector actionVector = new ActionInvocationDataVector();
		actionVector.add(action);
		schedulerJob.setActions(actionVector);
		schedulerJob.setActive(eventTimeRule.getIsActive());
		schedulerJob.setInternal(true);
		schedulerJob.setStartTime(eventTimeRule.getNextTime());
		schedulerJob.setDelay(eventTimeRule.getInterval(), 1);
		schedulerJob.setDescription(eventTimeRule.getDescription());
		schedulerJob.setOwner("Administrator");
		
		return schedulerJob;
	}
	
	/**
	 * Entry point for a fired job. It scans the mirror for the rule whose object id equals the
	 * given id, runs it, then moves its next time forward. The current time is read before the
	 * run, so the next time is measured from when the run started: with interval 15 and a start at
	 * 10:00:00 the next time is 10:15:00, even if the run takes two minutes. Only the first match
	 * is handled; an unknown id is logged as a warning.
	 */
	public final void performEventTimeRule(CmdbObjectID eventTimeRuleId)
	{
		Date date = new Date();
		
		for (int i = 0; i < activeEventTimeRuleVector.size(); i++)
		{
			EventTimeRule eventTimeRule = (EventTimeRule) activeEventTimeRuleVector.get(i);
			
			if (((Object) eventTimeRule.getObjectId()).equals(eventTimeRuleId))
			{
				performEventTimeRule(eventTimeRule);
				// The int interval is multiplied by a long constant, so the product is computed in
				// long; 50000 minutes gives 3,000,000,000 ms, more than an int can hold.
				int interval = eventTimeRule.getInterval();
				// interval is in minutes
				Date nextDate = new Date(date.getTime() + interval * 60000L);
				eventTimeRule.setNextTime(nextDate);
				
				try
				{
					// The holder at the same index i in the inherited records is updated, which
					// relies on the mirror having been built from those records in the same order.
					// An exception from this update or from the database write is caught and not
					// logged, and the method still returns.
					ObjectStateHolder activeRecordSH = (ObjectStateHolder) activeRecordSHV.get(i);
					activeRecordSH.setAttribute(AttributeSHFactory.createAttributeStateHolder("eventtimerules_nexttime", nextDate));
					EventRulesUtil.updateObjectToDb(eventTimeRule.toDb());
				}
				catch (Exception e)
				{
				}
				
				return;
			}
		}
		cat.warn("EventTimeRulesManager.performEventTimeRule() " + eventTimeRuleId + " is not exist in the time rules");
	}
	
	/**
	 * Runs one rule. While the rule runs, the thread is renamed after it so that log lines can be
	 * tied to the rule; the old name is restored in the finally block, on early returns and on
	 * exceptions alike. Objects are selected first, then every action is applied in order, then
	 * collected changes are committed and any removal is done last. A failing action is logged and
	 * the loop goes on with the next action; a failure outside the loop is logged and stops the
	 * run.
	 */
	@SuppressWarnings("unchecked")
	private static final void performEventTimeRule(EventTimeRule eventTimeRule)
	{
		if (eventTimeRule == null)
		{
			cat.info("EventTimeRulesManager.performEventTimeRule() " + "The event time rule is null");
			return;
		}
		
		String threadNameOld = Thread.currentThread().getName();
		String ruleName = eventTimeRule.getName();
		Thread.currentThread().setName("eventtimerules_" + ruleName);
		
		Date startTime = new Date();
		// Stays null unless the class is "activeevent"; that null is what skips the commit step
		// after the action loop.
		List activeEventVector = null; 
		ObjectStateHolderVector oshv = null; 
		
		try
		{
			String className = eventTimeRule.getClassName();
			ConditionVector conditionVector = eventTimeRule.getConditionVector();
			ActionVector actionVector = eventTimeRule.getActionVector();
			Action action;
			Object objectToHandle; 
			
			if (cat.isDebugEnabled())
			{
				if (cat.isDebugEnabled())
				{
					cat.debug("EventTimeRulesManager.performEventTimeRule() " + "The time rule to be performed is: " + ruleName + "; with action/s: " + eventTimeRule.getActionVector().getActions() + "!!!");
				}
			}
			
			if (className.equals("activeevent"))
			{
				activeEventVector = ActiveEventManager.getActiveEventVectorByFilterIncludeNotActive(conditionVector);
				// A null or empty selection ends the run before any action, so a rule that matches
				// nothing does nothing.
				if (activeEventVector == null || activeEventVector.isEmpty())
				{
					if (cat.isDebugEnabled())
					{
						cat.debug("EventTimeRulesManager.performEventTimeRule() " + "There's no active event applying the condition/s");
					}
					return;
				}
				objectToHandle = activeEventVector;
			}
			else
			{
				oshv = getObjectListFromDb(className, conditionVector);
				// For "rawevent" an empty or null result does not end the run; the raw-event
				// remove path deletes by condition and does not need the fetched list.
				if ((oshv == null || oshv.isEmpty()) && !className.equals("rawevent"))
				{
					if (cat.isDebugEnabled())
					{
						cat.debug("EventTimeRulesManager.performEventTimeRule() " + "There's no object applying the condition/s");
					}
					return;
				}
				objectToHandle = oshv;
			}
			
			if (className.equals("activeevent"))
			{
				if (activeEventVector != null)
				{
					// The statistics line measures only the time spent selecting objects, since it
					// is written before any action runs.
					catStaistics.debug("performTimeRules" + " handled " + activeEventVector.size() + " active event/s" + " lasted " + (new Date().getTime() - startTime.getTime()) + " milli secs");
				}
			}
			else
			{
				if (oshv != null)
				{
					catStaistics.debug("performTimeRules" + " handled " + oshv.size() + " object/s" + " lasted " + (new Date().getTime() - startTime.getTime()) + " milli secs");
				}
			}
			
			// Remove is only flagged inside the loop and carried out after the commit step,
			// wherever it appears in the rule's action list.
			boolean isRemoveActiveEvent = false;
			// Attribute changes from all actions collect in one map keyed by attribute name, so a
			// later action overwrites an earlier one: "suppress" followed by "unsuppress" leaves
			// issuppress false. The escalation list collects the attributes to escalate in the
			// same way.
			Hashtable activeEventSetAttrHashTable = new Hashtable();
			StringVector activeEventEscalateAttrVector = new StringVector();
			
			for (int i = 0; i < actionVector.size(); i++)
			{
				action = (Action) actionVector.get(i);
				ParamVector paramVector = action.getParamVector();
				String actionName = action.getName();
				
				try
				{
					if (actionName.equalsIgnoreCase("time"))
					{
						activeEventSetAttrHashTable = performTimeAction(activeEventSetAttrHashTable);
						
						if (cat.isDebugEnabled())
						{
							cat.debug("EventTimeRulesManager.performEventTimeRule() " + "Time - Update active event's system time and user time attributes!!!");
						}
					}
					else if (actionName.equalsIgnoreCase("last"))
					{
						activeEventSetAttrHashTable = performLastAction(activeEventSetAttrHashTable);
						
						if (cat.isDebugEnabled())
						{
							cat.debug("EventTimeRulesManager.performEventTimeRule() " + "Last - Update active event's last system time and last user time!!!");
						}
					}
					else if (actionName.equalsIgnoreCase("suppress"))
					{
						activeEventSetAttrHashTable = performSuppressAction(true, activeEventSetAttrHashTable);
						
						if (cat.isDebugEnabled())
						{
							cat.debug("EventTimeRulesManager.performEventTimeRule() " + "Suppress - Update active event's issuppress and suppresstime attributes!!!");
						}
					}
					else if (actionName.equalsIgnoreCase("unsuppress"))
					{
						activeEventSetAttrHashTable = performSuppressAction(false, activeEventSetAttrHashTable);
						
						if (cat.isDebugEnabled())
						{
							cat.debug("EventTimeRulesManager.performEventTimeRule() " + "Unsuppress - Update active event's issuppress and suppresstime attributes!!!");
						}
					}
					else if (actionName.equalsIgnoreCase("clear"))
					{
						activeEventSetAttrHashTable = performClearAction(activeEventSetAttrHashTable);
						
						if (cat.isDebugEnabled())
						{
							cat.debug("EventTimeRulesManager.performEventTimeRule() " + "Clear - update isactive and active time!!!");
						}
					}
					else if (actionName.equalsIgnoreCase("remove"))
					{
						isRemoveActiveEvent = true;
						
						if (cat.isDebugEnabled())
						{
							cat.debug("EventTimeRulesManager.performEventTimeRule() " + "Remove - remove active events!!!");
						}
					}
					else if (actionName.equalsIgnoreCase("escalate"))
					{
						// Each escalate action appends the severity attribute again, so two
						// escalate actions put it in the list twice.
						activeEventEscalateAttrVector = performEscalateAction(activeEventEscalateAttrVector);
						
						if (cat.isDebugEnabled())
						{
							cat.debug("EventTimeRulesManager.performEventTimeRule() " + "Escalate - increment severity!!!");
						}
					}
					else if (actionName.equalsIgnoreCase("removeObject"))
					{
						// These object actions receive the same list the selection produced;
						// removeObject filters that list in place, so actions after it in the rule
						// see the filtered list.
						performRemoveObjectAction(className, conditionVector, (ObjectStateHolderVector) objectToHandle);
						
						if (cat.isDebugEnabled())
						{
							cat.debug("EventTimeRulesManager.performEventTimeRule() " + "Remove object - remove object from the db!!!");
						}
					}
					else if (actionName.equalsIgnoreCase("sendEvent"))
					{
						// sendEvent, sendMail and the discovery-pattern actions dispatch on the
						// class name: active events are handled one by one from the event list,
						// and other classes from the holder list.
						performSendEventAction(className, eventTimeRule.getName(), paramVector, objectToHandle);
					}
					else if (actionName.equalsIgnoreCase("sendMail"))
					{
						performSendMailAction(className, paramVector, objectToHandle);
					}
					else if (actionName.equalsIgnoreCase("addDiscoveryPattern"))
					{
						performDispatchTaskAction(className, paramVector, objectToHandle);
					}
					else if (actionName.equalsIgnoreCase("removeDiscoveryPattern"))
					{
						performUnDispatchTaskAction(className, paramVector, objectToHandle);
					}
					else if (actionName.equalsIgnoreCase("setAttribute"))
					{
						performSetAttr4ObjectAction(className, (ObjectStateHolderVector) objectToHandle, paramVector);
					}
					else if (actionName.equalsIgnoreCase("setActiveEventAttribute"))
					{
						performSetAttr4AciveEventAction(paramVector, (Vector) objectToHandle);
					}
					else
					{
						cat.warn("EventTimeRulesManager.performEventTimeRule() " + "No supported action was defined for " + actionName + " in the time rules");
					}
				}
				catch (Exception e)
				{
					// The per-action failure is logged twice, as a warning with the stack trace
					// and as an error with just the message, and the loop continues.
					cat.warn("EventTimeRulesManager.performEventTimeRule() " + "Failed to perform action: '" + actionName + "'", e);
					cat.error("EventTimeRulesManager.performEventTimeRule() " + "Failed to perform action: '" + actionName + "' " + e.getMessage());
				}
			}
			
			// Only active-event selections are committed; for other classes the collected map is
			// not used.
			if (activeEventVector != null)
			{
				commitActiveEvents(activeEventVector, activeEventSetAttrHashTable, activeEventEscalateAttrVector, eventTimeRule);
			}
			
			if (isRemoveActiveEvent)
			{
				performRemoveAction((Vector) objectToHandle);
			}
		}
		catch (Exception e)
		{
			cat.warn("EventTimeRulesManager.performEventTimeRule() " + "failed!!!", e);
			cat.error("EventTimeRulesManager.performEventTimeRule() " + "failed!!! " + e.getMessage());
		}
		finally
		{
			Thread.currentThread().setName(threadNameOld);
		}
	}
	
	/**
	 * Writes the collected changes to the selected active events. When at least one attribute is
	 * set or escalated, lastsystemtime is set to the current time, replacing any value put there
	 * by a "last" action. The events are then grouped by container and passed to
	 * ActiveEventManager.activeEventSetAttrs along with the rule name. With nothing collected,
	 * only the debug line is written.
	 */
	@SuppressWarnings("unchecked")
	private static void commitActiveEvents(final List activeEventVector, final Map activeEventSetAttrHashTable, final StringVector activeEventEscalateAttrVector, final EventTimeRule eventTimeRule)
	{
		
		if (!(activeEventSetAttrHashTable.isEmpty() && activeEventEscalateAttrVector.isEmpty()))
		{
			activeEventSetAttrHashTable.put("activeevent_lastsystemtime", new Date());
			final Map containerActiveEventHashtable = ActiveEventManager.getContainerActiveEventHashtable(activeEventVector);
			ActiveEventManager.activeEventSetAttrs(containerActiveEventHashtable, activeEventSetAttrHashTable, activeEventEscalateAttrVector, eventTimeRule.getName());
		}
		
		if (cat.isDebugEnabled())
		{
			cat.debug("EventTimeRulesManager.commitActiveEvents() " + "commit active events: " + activeEventVector);
		}
	}
	
	/**
	 * Turns a rule's condition list into one query holder for the class, with one attribute per
	 * condition carrying its operator. Each name goes through EventRulesUtil.getAttrName first.
	 * Operators 15 and 92 are replaced by 4 and 6, and their values are passed to DateParser.parse
	 * with the unit "minute". An empty condition list yields a holder with no attributes. A
	 * failure while adding an attribute is rethrown with code 40043.
	 */
	private static ObjectStateHolder parseEventTimeRuleCondition(String className, ConditionVector conditionVector) throws DortanorEventException
	{
		
		ObjectStateHolder conditionSH = new ObjectStateHolder(className, 4);
		Condition condition;
		String name;
		Object value;
		int oper;
		
		for (int i = 0; i < conditionVector.size(); i++)
		{
			condition = (Condition) conditionVector.get(i);
			name = condition.getName();
			name = EventRulesUtil.getAttrName(name);
			value = condition.getValue();
			oper = condition.getOperator();
			// some operators need their value converted and are mapped to another operator
			switch (oper)
			{
				case 9:
					// For operator 9 the String value becomes a list: a comma-split StringVector
					// when the attribute's type is 4, otherwise an IntegerVector built from the
					// string.
					if (EventRulesUtil.knowledgeBaseModel.findAttribute(name).getType() == 4)
						value = new StringVector((String) value, ",");
					else
						value = new IntegerVector((String) value);
					break;
				
				case 15:
					oper = 4;
					try
					{
						// The value is first treated as an Integer; if that cast fails, it is
						// parsed from its String form as a long and narrowed to int. Example: the
						// String "30" fails the cast, parses to 30, and DateParser.parse(30,
						// "minute") supplies the value.
						value = DateParser.parse(((Integer) value).intValue(), "minute");
					}
					catch (Exception e)
					{
						value = DateParser.parse((int) Long.parseLong((String) value), "minute"); 
					}
					break;
				
				case 92:
					oper = 6;
					try
					{
						value = DateParser.parse(((Integer) value).intValue(), "minute");
					}
					catch (Exception e)
					{
						value = DateParser.parse((int) Long.parseLong((String) value), "minute"); 
					}
					break;
			}
			
			String type = condition.getType();
			// Only values that are still Strings are converted, so the lists and dates produced
			// above pass through. Example: an ENUM or Integer condition with value "3" becomes
			// Integer 3, and a non-numeric string throws NumberFormatException out of this method.
			if ((type.equals("ENUM") || type.endsWith("_enum") || type.equals("Integer")) && value instanceof String)
			{
				value = Integer.valueOf((String) value);
			}
			
			try
			{
				conditionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(name, value, oper));
			}
			catch (Exception e)
			{
				if (cat.isDebugEnabled())
				{
					cat.debug("EventTimeRulesManager.parseEventTimeRuleCondition() " + "Failed to parseEventTimeRuleCondition for " + conditionVector, e);
				}
				throw ErrorMsgUtil.getEventException("Failed to parseEventTimeRuleCondition " + e, 40043);
			}
		}
		
		return conditionSH;
	}
	
	/**
	 * Puts the current time into the system time and user time keys. Each key gets its own Date
	 * object, so the two values can differ by a few milliseconds. The table passed in is updated
	 * and returned.
	 */
	@SuppressWarnings("unchecked")
	private static Hashtable performTimeAction(Hashtable activeEventSetAttrHashTable)
	{
		
		activeEventSetAttrHashTable.put("activeevent_systemtime", new Date());
		activeEventSetAttrHashTable.put("eventbase_usertime", new Date());
		
		if (cat.isDebugEnabled())
		{
			cat.debug("EventTimeRulesManager.performTimeAction() " + "Time active events");
		}
		
		return activeEventSetAttrHashTable;
	}
	
	/**
	 * Sets the last system time and last user time keys to now; commitActiveEvents later
	 * overwrites lastsystemtime with its own timestamp.
	 */
	@SuppressWarnings("unchecked")
	private static Hashtable performLastAction(Hashtable activeEventSetAttrHashTable)
	{
		activeEventSetAttrHashTable.put("activeevent_lastsystemtime", new Date());
		activeEventSetAttrHashTable.put("activeevent_lastusertime", new Date());
		
		if (cat.isDebugEnabled())
		{
			cat.debug("EventTimeRulesManager.performLastAction() " + "Last active events");
		}
		
		return activeEventSetAttrHashTable;
	}
	
	/**
	 * Stores the flag, autoboxed to Boolean, and sets the suppress time for both suppress and
	 * unsuppress, so either action records when it happened.
	 */
	@SuppressWarnings("unchecked")
	private static Hashtable performSuppressAction(boolean isSuppress, Hashtable activeEventSetAttrHashTable)
	{
		
		activeEventSetAttrHashTable.put("activeevent_issuppress", isSuppress);
		activeEventSetAttrHashTable.put("activeevent_suppresstime", new Date());
		
		if (cat.isDebugEnabled())
		{
			
			if (isSuppress)
			{
				cat.debug("EventTimeRulesManager.performSuppressAction() " + "Suppress active events");
			}
			else
			{
				cat.debug("EventTimeRulesManager.performSuppressAction() " + "Unsuppress active events");
			}
		}
		
		return activeEventSetAttrHashTable;
	}
	
	/**
	 * Marks the events inactive and stamps the active time with now; the actual update happens
	 * when commitActiveEvents runs.
	 */
	@SuppressWarnings("unchecked")
	private static Hashtable performClearAction(Hashtable activeEventSetAttrHashTable)
	{
		
		activeEventSetAttrHashTable.put("activeevent_isactive", Boolean.FALSE);
		activeEventSetAttrHashTable.put("activeevent_activetime", new Date());
		
		if (cat.isDebugEnabled())
		{
			cat.debug("EventTimeRulesManager.performClearAction() " + "Clear active events");
		}
		
		return activeEventSetAttrHashTable;
	}
	
	/**
	 * Deletes the given active events through ActiveEventManager.deleteActiveEvents, passing null
	 * as the second argument.
	 */
	@SuppressWarnings("unchecked")
	public static void performRemoveAction(final Vector activeEventVector) throws DortanorEventException
	{
		
		ActiveEventManager.deleteActiveEvents(activeEventVector, null);
		
		if (cat.isDebugEnabled())
		{
			cat.debug("EventTimeRulesManager.performRemoveAction() " + "Remove active events: " + activeEventVector);
		}
	}
	
	/**
	 * Adds the severity attribute to the escalation list; the escalation itself is carried out by
	 * activeEventSetAttrs during the commit.
	 */
	private static StringVector performEscalateAction(StringVector activeEventEscalateAttrVector)
	{
		
		activeEventEscalateAttrVector.add("eventbase_severity");
		
		if (cat.isDebugEnabled())
		{
			cat.debug("EventTimeRulesManager.performEscalateAction() " + "Escalate active events");
		}
		
		return activeEventEscalateAttrVector;
	}
	
	/**
	 * Deletes objects selected by a rule. Raw events are removed by rebuilding the query from the
	 * conditions and passing it to ContainerManager.removeObjects, so the fetched list is ignored.
	 * Other classes remove the holders in the list, after some are filtered out.
	 */
	public static void performRemoveObjectAction(String className, ConditionVector conditionVector, ObjectStateHolderVector oshv) throws DortanorEventException
	{
		
		ObjectStateHolder objectToRemoveSH;
		if (className.equals("rawevent"))
		{
			ObjectStateHolder conditionSH = parseEventTimeRuleCondition(className, conditionVector);
			if (conditionSH != null)
			{
				ContainerManager.removeObjects(conditionSH);
				
				cat.info("EventTimeRulesManager.performRemoveObjectAction() " + "removed raw events applying: " + conditionSH.toXmlString());
			}
		}
		else
		{
			if (oshv != null)
			{
				// The loop walks backwards so that remove(i) only shifts entries already visited:
				// with three entries, dropping index 2 leaves indexes 0 and 1 in place for the
				// next checks.
				for (int i = oshv.size() - 1; i >= 0; i--)
				{
					objectToRemoveSH = (ObjectStateHolder) oshv.get(i);
					
					try
					{
						// users and groups are never removed
						if (objectToRemoveSH.getCmdbIdType() == 12)
						{
							// Only holders whose id type is 12 are checked against the class
							// lookup. An exception during the check is ignored and leaves the
							// object in the list, so it is removed.
							if (EventRulesUtil.worldSelectorDAO.getObjectClass(objectToRemoveSH.getCmdbObjectId()).getName().equals("user") || EventRulesUtil.worldSelectorDAO.getObjectClass(objectToRemoveSH.getCmdbObjectId()).getName().equals("group"))
							{
								oshv.remove(i);
							}
						}
					}
					catch (Exception e)
					{
					}
				}
				
				// The list handed over is the caller's own, now without the filtered entries; the
				// statistics line reports how many holders remained.
				ContainerManager.removeObjects(oshv);
				catStaistics.info("EventTimeRulesManager.performRemoveObjectAction() " + "Delete " + oshv.size() + " object/s from the database");
				cat.info("EventTimeRulesManager.performRemoveObjectAction() " + "removed the following object/s: " + oshv);
			}
		}
	}
	
	/**
	 * Chooses the active-event or object variant by class name; the cast follows the selection
	 * made by performEventTimeRule for the same class.
	 */
	private static void performSendEventAction(String className, String ruleName, ParamVector paramVector, Object objectToHandle) throws DortanorException
	{
		if (className.equals("activeevent"))
		{
			performSendEventAction4ActiveEvent(ruleName, paramVector, (Vector) objectToHandle);
		}
		else
		{
			performSendEventAction4Object(className, paramVector, (ObjectStateHolderVector) objectToHandle);
		}
	}
	
	/**
	 * For each active event, the parameters are formatted against that event and a raw event is
	 * created on the event's container, with the rule name and "timeRules" as the origin
	 * arguments. An exception stops the loop at that event; events already sent stay sent.
	 */
	private static void performSendEventAction4ActiveEvent(String ruleName, ParamVector paramVector, final Vector activeEventVector) throws DortanorEventException
	{
		
		ActiveEvent activeEvent;
		
		for (int i = 0; i < activeEventVector.size(); i++)
		{
			activeEvent = (ActiveEvent) activeEventVector.get(i);
			ParamVector formatParamVector = EventRulesUtil.prepareParameters(null, activeEvent, null, null, paramVector, true);
			EventContainerId objectId = activeEvent.getContainerId();
			String className = activeEvent.getContainerClassName();
			EventRulesUtil.performCreateRawEventAction(className, objectId, ruleName, "timeRules", formatParamVector);
		}
		cat.info("EventTimeRulesManager.performSendEventAction4ActiveEvent() " + "Send " + activeEventVector.size() + " events");
		
		if (cat.isDebugEnabled())
		{
			cat.debug("EventTimeRulesManager.performSendEventAction4ActiveEvent() " + "send events for the following active events: " + activeEventVector);
		}
	}
	
	/**
	 * For each object the parameters are formatted against its holder and a raw event is created
	 * on the object's container id, with the fixed label "event time rules" instead of a rule
	 * name. Any failure wraps into code 40145, and raw events already created for earlier objects
	 * remain.
	 */
	private static void performSendEventAction4Object(String className, ParamVector paramVector, final ObjectStateHolderVector objectToHandleSHV) throws DortanorEventException
	{
		
		ObjectStateHolder objectToHandleSH;
		
		try
		{
			for (int i = 0; i < objectToHandleSHV.size(); i++)
			{
				objectToHandleSH = (ObjectStateHolder) objectToHandleSHV.get(i);
				ParamVector formatParamVector = EventRulesUtil.prepareParameters(null, null, null, objectToHandleSH, paramVector, true);
				EventContainerId objectId = EventContainerId.Factory.restoreId(objectToHandleSH);
				// The className argument is replaced on each pass by the holder's own class, and
				// the generic classes are then resolved as described below.
				className = objectToHandleSH.getObjectClass();
				// generic classes are resolved to the concrete class of the object or link
				if (className.equals("root") || className.equals("data") || className.equals("object") || className.equals("link"))
				{
					if (objectId.isLink())
						className = EventRulesUtil.worldSelectorDAO.getLinkClass(EventContainerId.getLinkId(objectId)).getName();
					else
						className = EventRulesUtil.worldSelectorDAO.getObjectClass(EventContainerId.getObjectId(objectId)).getName();
				}
				EventRulesUtil.performCreateRawEventAction(className, objectId, "event time rules", "timeRules", formatParamVector);
			}
			cat.info("EventTimeRulesManager.performSendEventAction4Object() " + "Send " + objectToHandleSHV.size() + " events");
		}
		catch (Exception e)
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("EventTimeRulesManager.performSendEventAction4Object() " + "Failed to performSendEventAction", e);
			}
			throw ErrorMsgUtil.getEventException("Failed to performSendEventAction " + e, 40145);
		}
		
		cat.info("EventTimeRulesManager.performSendEventAction4Object() " + "send events for the following object/s: " + objectToHandleSHV);
	}
	
	/**
	 * Chooses the active-event or object mail path by class name, the same way the send-event
	 * dispatcher does.
	 */
	private static void performSendMailAction(String className, ParamVector paramVector, Object objectToHandle) throws DortanorEventException
	{
		if (className.equals("activeevent"))
		{
			performSendMailAction4ActiveEvent(paramVector, (Vector) objectToHandle);
		}
		else
		{
			performSendMailAction4Object(paramVector, (ObjectStateHolderVector) objectToHandle);
		}
	}
	
	/**
	 * Sends one mail per active event, with the parameters formatted against that event; an
	 * exception propagates and ends the loop at the event that failed.
	 */
	private static void performSendMailAction4ActiveEvent(ParamVector paramVector, final Vector activeEventVector) throws DortanorEventException
	{
		
		ActiveEvent activeEvent;
		
		for (int i = 0; i < activeEventVector.size(); i++)
		{
			activeEvent = (ActiveEvent) activeEventVector.get(i);
			ParamVector formatParamVector = EventRulesUtil.prepareParameters(null, activeEvent, null, null, paramVector, true);
			
			EventRulesUtil.performSendMailAction(formatParamVector);
		}
		cat.info("EventTimeRulesManager.performSendMailAction4ActiveEvent() " + "Send " + activeEventVector.size() + " mail/s");
		if (cat.isDebugEnabled())
		{
			cat.debug("EventTimeRulesManager.performSendMailAction4ActiveEvent() " + "send mail/s for the following active events: " + activeEventVector);
		}
	}
	
	/**
	 * Sends one mail per object, with the parameters formatted against the object's holder; any
	 * failure wraps into code 40149 after the earlier mails have gone out.
	 */
	private static void performSendMailAction4Object(ParamVector paramVector, final ObjectStateHolderVector objectToHandleSHV) throws DortanorEventException
	{
		
		ObjectStateHolder objectToHandleSH;
		
		try
		{
			for (int i = 0; i < objectToHandleSHV.size(); i++)
			{
				objectToHandleSH = (ObjectStateHolder) objectToHandleSHV.get(i);
				ParamVector formatParamVector = EventRulesUtil.prepareParameters(null, null, null, objectToHandleSH, paramVector, true);
				EventRulesUtil.performSendMailAction(formatParamVector);
			}
			cat.info("EventTimeRulesManager.performSendMailAction4Object() " + "Send " + objectToHandleSHV.size() + " mail/s");
		}
		catch (Exception e)
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("EventTimeRulesManager.performSendMailAction4Object() " + "Failed to performSendMailAction4Object", e);
			}
			throw ErrorMsgUtil.getEventException("Failed to performSendMailAction4Object " + e, 40149);
		}
		
		cat.info("EventTimeRulesManager.performSendMailAction4Object() " + "send mail/s for the following object/s: " + objectToHandleSHV);
	}
	
	/**
	 * Chooses the active-event or object discovery-pattern path by class name.
	 */
	private static void performDispatchTaskAction(String className, ParamVector paramVector, Object objectToHandle) throws DortanorEventException
	{
		if (className.equals("activeevent"))
		{
			performDispatchTaskAction4ActiveEvent(paramVector, (Vector) objectToHandle);
		}
		else
		{
			performDispatchTaskAction4Object(paramVector, (ObjectStateHolderVector) objectToHandle);
		}
	}
	
	/**
	 * Collects the container id of every event as a string and makes one dispatchTasks call with
	 * the unformatted parameters, so every container gets the same pattern settings.
	 */
	private static void performDispatchTaskAction4ActiveEvent(ParamVector paramVector, final Vector activeEventVector) throws DortanorEventException
	{
		
		StringVector ids = new StringVector();
		ActiveEvent activeEvent;
		
		for (int i = 0; i < activeEventVector.size(); i++)
		{
			activeEvent = (ActiveEvent) activeEventVector.get(i);
			ids.add(activeEvent.getContainerId().toString());
		}
		PerformCommand.dispatchTasks(ids, paramVector);
		
		cat.info("EventTimeRulesManager.performDispatchTaskAction4ActiveEvent() " + "add discovery pattern/s for the following object/s: " + ids);
	}
	
	private static void performDispatchTaskAction4Object(ParamVector paramVector, final ObjectStateHolderVector objectToHandleSHV) throws DortanorEventException
	{
		
		objectToHandleSHV.getIdVector();
		
		cat.info("EventTimeRulesManager.performDispatchTaskAction4Object() " + "Add " + objectToHandleSHV.size() + " discovery pattern/s");
		cat.info("EventTimeRulesManager.performDispatchTaskAction4Object() " + "add discovery pattern/s for the following object/s: " + objectToHandleSHV);
	}
	
	/**
	 * Chooses the active-event or object path for removing discovery patterns by class name.
	 */
	private static void performUnDispatchTaskAction(String className, ParamVector paramVector, Object objectToHandle) throws DortanorEventException
	{
		if (className.equals("activeevent"))
		{
			performUnDispatchTaskAction4ActiveEvent(paramVector, (Vector) objectToHandle);
		}
		else
		{
			performUnDispatchTaskAction4Object(paramVector, (ObjectStateHolderVector) objectToHandle);
		}
	}
	
	/**
	 * Mirrors the dispatch path: container ids of all events are gathered and passed, with the
	 * unformatted parameters, to one unDispatchTasks call.
	 */
	private static void performUnDispatchTaskAction4ActiveEvent(ParamVector paramVector, final Vector activeEventVector) throws DortanorEventException
	{
		
		StringVector stringVector = new StringVector();
		ActiveEvent activeEvent;
		
		for (int i = 0; i < activeEventVector.size(); i++)
		{
			activeEvent = (ActiveEvent) activeEventVector.get(i);
			stringVector.add(activeEvent.getContainerId().toString());
		}
		PerformCommand.unDispatchTasks(stringVector, paramVector);
		
		cat.info("EventTimeRulesManager.performUnDispatchTaskAction4ActiveEvent() " + "remove discovery pattern/s for the following object/s: " + stringVector);
	}
	
	/**
	 * Turns the holders' CMDB ids into strings and removes the patterns with one unDispatchTasks
	 * call.
	 */
	private static void performUnDispatchTaskAction4Object(ParamVector paramVector, final ObjectStateHolderVector objectToHandleSHV) throws DortanorEventException
	{
		
		CmdbIdsVector idsVector = objectToHandleSHV.getIdVector();
		StringVector stringVector = new StringVector();
		
		for (int i = 0; i < idsVector.size(); i++)
		{
			stringVector.add(idsVector.get(i).toString());
		}
		PerformCommand.unDispatchTasks(stringVector, paramVector);
		
		cat.info("EventTimeRulesManager.performUnDispatchTaskAction4Object() " + "Remove " + objectToHandleSHV.size() + " discovery pattern/s");
		cat.info("EventTimeRulesManager.performUnDispatchTaskAction4Object() " + "remove discovery pattern/s for the following object/s: " + objectToHandleSHV);
	}
	
	/**
	 * Sets one attribute on each active event. The attribute name comes from the raw parameters,
	 * under the name of definition parameter 1 of the "setActiveEventAttribute" command. The value
	 * comes from the parameters formatted for that event, under definition parameter 2, so it can
	 * differ from event to event. A failure on one event is logged and the loop goes on; all
	 * events are then stored again with ActiveEventManager.put.
	 */
	private static void performSetAttr4AciveEventAction(ParamVector paramVector, Vector activeEventVector) throws DortanorEventException
	{
		
		ActiveEvent activeEvent;
		
		for (int i = 0; i < activeEventVector.size(); i++)
		{
			activeEvent = (ActiveEvent) activeEventVector.get(i);
			ParamVector formatParamVector = EventRulesUtil.prepareParameters(null, activeEvent, null, null, paramVector, true);
			ActionDefinition actionDefinition = CommandManager.getCommandByKey("setActiveEventAttribute");
			Vector paramDefinitionVector = actionDefinition.getParams();
			int index = 1;
			// The post-increment reads definition parameter 1 and leaves index at 2 for the value
			// lookup.
			String paramName = CommandManager.getParamDefName(paramDefinitionVector, index++);
			String attrName = (String) paramVector.getParamByName(paramName).getValue();
			paramName = CommandManager.getParamDefName(paramDefinitionVector, index);
			Object attrValue = formatParamVector.getParamByName(paramName).getValue();
			try
			{
				activeEvent.setAttrValue(attrName, attrValue);
				// Changing severity also updates the container's states for the event's category,
				// so the container reflects the new severity.
				if (attrName.equalsIgnoreCase("eventbase_severity"))
				{
					ContainerData containerData = ContainerManager.get(activeEvent.getContainerId(), activeEvent.getContainerClassName());
					Collection categories = new HashSet();
					categories.add(activeEvent.getCategory());
					ContainerManager.updateContainerStates(containerData, categories);
				}
			}
			catch (Exception e)
			{
				cat.warn("EventTimeRulesManager.performUnDispatchTaskAction4Object() " + "Failed to ActiveEvent.setAttrValue", e);
			}
		}
		
		ActiveEventManager.put(activeEventVector);
		cat.info("EventTimeRulesManager.performUnDispatchTaskAction4Object() " + "set " + activeEventVector.size() + " attribute/s");
		
		if (cat.isDebugEnabled())
		{
			cat.debug("EventTimeRulesManager.performUnDispatchTaskAction4Object() " + "set attribute for the following active events: " + activeEventVector);
		}
	}
	
	/**
	 * Sets one attribute on objects of a class other than raw events. The attribute name comes
	 * from ContainerManager.checkAttrValidity. The fixed value is looked up under definition
	 * parameter 2 of "setAttribute", after mapping through getAttrName. With a fixed value, all
	 * objects are updated in one updateGroup call; a failure there is rethrown with code 40143.
	 */
	private static void performSetAttr4ObjectAction(String className, ObjectStateHolderVector oshv, ParamVector paramVector) throws DortanorEventException
	{
		
		if (className.equals("rawevent"))
		{
			cat.info("EventTimeRulesManager.performSetAttr4ObjectAction() " + "Don't support set attribte action for rawEvent's objects");
			return;
		}
		
		String attrName = ContainerManager.checkAttrValidity(paramVector);
		ActionDefinition actionDefinition = CommandManager.getCommandByKey("setAttribute");
		Vector paramDefinitionVector = actionDefinition.getParams();
		// Starts at definition parameter 2 for the fixed value; the post-increment leaves 3 for
		// the per-object value read in the loop.
		int index = 2;
		String paramName = CommandManager.getParamDefName(paramDefinitionVector, index++);
		paramName = EventRulesUtil.getAttrName(paramName);
		Object attrValue = null; 
		
		if (paramVector.getParamByName(paramName) != null)
			attrValue = paramVector.getParamByName(paramName).getValue();
		
		// without a fixed value each object gets its own formatted value
		if (attrValue == null)
		{
			// Each object's value is formatted from its own holder, converted to the attribute's
			// declared type with EventTools.getObject, and written with updateObject. A failure on
			// one object is only debug-logged, so the remaining objects are still updated.
			for (int i = 0; i < oshv.size(); i++)
			{
				ObjectStateHolder objectSH = (ObjectStateHolder) oshv.get(i);
				ParamVector formatParamVector = EventRulesUtil.prepareParameters(null, null, null, objectSH, paramVector, true);
				paramName = CommandManager.getParamDefName(paramDefinitionVector, index);
				attrValue = formatParamVector.getParamByName(paramName).getValue();
				try
				{
					String type = EventRulesUtil.knowledgeBaseModel.findAttribute(attrName).getTypeDefName();
					
					attrValue = EventTools.getObject(type, attrValue);
					
					objectSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(attrName, attrValue, 0));
					EventRulesUtil.worldManagerDAO.updateObject(objectSH);
				}
				catch (Exception e)
				{
					if (cat.isDebugEnabled())
					{
						cat.debug("EventTimeRulesManager.performSetAttr4ObjectAction() " + "Failed to performSetAttr4ObjectAction for object: " + EventContainerId.Factory.restoreId(objectSH), e);
					}
				}
			}
		}
		else
		{
			try
			{
				// Builds a holder that carries only the new attribute (operator 0) and applies it
				// to every selected id in a single updateGroup call.
				ObjectStateHolder conditionSH = new ObjectStateHolder(className, 6);
				conditionSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(attrName, attrValue, 0));
				EventRulesUtil.worldManagerDAO.updateGroup(oshv.getIdVector(), conditionSH);
			}
			catch (Exception e)
			{
				if (cat.isDebugEnabled())
				{
					cat.debug("EventTimeRulesManager.performSetAttr4ObjectAction() " + "Failed to performSetAttr4ObjectAction", e);
				}
				throw ErrorMsgUtil.getEventException("Failed to performSetAttrAction " + e, 40143);
			}
		}
		cat.info("EventTimeRulesManager.performSetAttr4ObjectAction() " + "set attribute for the following object/s: " + oshv);
	}
	
	/**
	 * Runs the rule's conditions as a query on the whole layer. A parse error propagates to the
	 * caller. A query failure is caught and gives null, which the caller treats like an empty
	 * result.
	 */
	private static ObjectStateHolderVector getObjectListFromDb(String className, ConditionVector conditionVector) throws DortanorEventException
	{
		
		ObjectStateHolderVector objectToHandleSHV = null;
		ObjectStateHolder conditionSH = parseEventTimeRuleCondition(className, conditionVector);
		
		try
		{
			if (conditionSH != null)
			{
				ObjectLayout objectLayout = new ObjectLayout();
				objectLayout.add("WHOLE_LAYER");
				objectToHandleSHV = EventRulesUtil.getObjectListFromDb(conditionSH, objectLayout, 0);
			}
		}
		catch (Exception e)
		{
		}
		
		return objectToHandleSHV;
	}
	
	/**
	 * Lists the names of the rules whose class matches, so a caller can see what deleting that
	 * class would affect; nothing is changed, and a null class gives an empty list.
	 */
	public static StringVector beforeDeleteClass(String className)
	{
		
		StringVector ruleNames = new StringVector();
		
		if (className != null)
		{
			for (int i = 0; i < activeEventTimeRuleVector.size(); i++)
			{
				EventTimeRule eventTimeRule = (EventTimeRule) activeEventTimeRuleVector.get(i);
				if (className.equals(eventTimeRule.getClassName()))
				{
					ruleNames.add(eventTimeRule.getName());
				}
			}
		}
		
		return ruleNames;
	}
	
	/**
	 * Drops every rule bound to the class from the mirror and stores the remaining rules through
	 * the base installResource. The loop runs backwards so removals do not skip entries: for rules
	 * A(x), B(x), C(y) and class x, C is kept, B is removed at index 1 and A at index 0, leaving
	 * only C. The collected names come out in reverse order.
	 */
	public void deleteClass(String className) throws Exception
	{
		
		StringVector ruleNames = new StringVector();
		
		if (className != null)
		{
			for (int i = activeEventTimeRuleVector.size() - 1; i >= 0; i--)
			{
				EventTimeRule eventTimeRule = (EventTimeRule) activeEventTimeRuleVector.get(i);
				if (className.equals(eventTimeRule.getClassName()))
				{
					activeEventTimeRuleVector.remove(i);
					ruleNames.add(eventTimeRule.getName());
				}
			}
			
			installResource(activeEventTimeRuleVector.toDb(), "eventtimerules", guiEventRuleLayout);
		}
		
		if (cat.isDebugEnabled())
		{
			cat.debug("EventTimeRulesManager.deleteClass() " + "The removed time rules due to remove class: " + className + " is/are: " + ruleNames);
		}
	}
	
	/**
	 * Lists the rules whose conditions or actions refer to any of the attributes. A rule matching
	 * several of the attributes is added once per match. A null or empty attribute list gives an
	 * empty result.
	 */
	public static StringVector beforeDeleteAttrs(StringVector attrStringVector)
	{
		
		StringVector ruleNames = new StringVector();
		
		if (attrStringVector != null && !attrStringVector.isEmpty())
		{
			for (int i = 0; i < activeEventTimeRuleVector.size(); i++)
			{
				EventTimeRule eventTimeRule = (EventTimeRule) activeEventTimeRuleVector.get(i);
				ConditionVector conditionVector = eventTimeRule.getConditionVector();
				ActionVector actionVector = eventTimeRule.getActionVector();
				String attrName;
				
				for (int j = 0; j < attrStringVector.size(); j++)
				{
					attrName = (String) attrStringVector.get(j);
					if (conditionVector.consistOf(attrName) || actionVector.consistOf(attrName))
					{
						ruleNames.add(eventTimeRule.getName());
					}
				}
			}
		}
		
		return ruleNames;
	}
	
	/**
	 * Removes every rule whose conditions or actions refer to any of the attributes, then stores
	 * the rules that are left. The loop over rules runs backwards so removal does not shift
	 * unvisited rules.
	 */
	public void deleteAttrs(StringVector attrStringVector) throws Exception
	{
		
		StringVector ruleNames = new StringVector();
		
		if (attrStringVector != null && !attrStringVector.isEmpty())
		{
			for (int i = activeEventTimeRuleVector.size() - 1; i >= 0; i--)
			{
				EventTimeRule eventTimeRule = (EventTimeRule) activeEventTimeRuleVector.get(i);
				ConditionVector conditionVector = eventTimeRule.getConditionVector();
				ActionVector actionVector = eventTimeRule.getActionVector();
				String attrName;
				
				for (int j = 0; j < attrStringVector.size(); j++)
				{
					attrName = (String) attrStringVector.get(j);
					if (conditionVector.consistOf(attrName) || actionVector.consistOf(attrName))
					{
						ruleNames.add(eventTimeRule.getName());
						activeEventTimeRuleVector.remove(i);
						// After a rule is removed, the inner loop stops. Without the break, a
						// second matching attribute would call remove(i) again and drop a
						// different rule, now at that index.
						break;
					}
				}
			}
			
			installResource(activeEventTimeRuleVector.toDb(), "eventtimerules", guiEventRuleLayout);
		}
		
		if (cat.isDebugEnabled())
		{
			cat.debug("EventTimeRulesManager.deleteAttrs() " + "The removed time rules due to remove attrs: " + attrStringVector + " is/are: " + ruleNames);
		}
	}
		
	/**
	 * Compares the rule ids carried by the internal scheduler jobs with the ids of the cached
	 * rules and reports the differences in both directions. Example: jobs {a, b} and rules {b, c}
	 * give the negative message with "a in scheduler jobs but not in time rules" followed by "c in
	 * time rules but not in scheduler jobs". With no differences the positive message is returned.
	 */
	public String isSchedulerJobsAndTimeRulesSynch()
	{
		
		HashSet schedulerJob = getTimeRulesIdFromSchedulerManager();
		HashSet timeRule = getTimeRulesIdFromTimeManager();
		String notSynch = NOT_SYNCHRONIZD;

		HashSet schedulerJobNotSynch = isSchedulerJobsSynchWithTimeRules(schedulerJob, timeRule);
		HashSet timeRuleNotSynch = isTimeRulesSynchWithSchedulerJobs(schedulerJob, timeRule);
		
		if (!schedulerJobNotSynch.isEmpty())
		{
			notSynch += " The id/s " + schedulerJobNotSynch + " is/are in scheduler jobs but not in time rules;";
			if (!timeRuleNotSynch.isEmpty())
			{
				notSynch += " The id/s " + timeRuleNotSynch + " is/are in time rules but not in scheduler jobs;";
			}
			return notSynch;
		}
		else if (!timeRuleNotSynch.isEmpty())
		{
			notSynch += " The id/s " + timeRuleNotSynch + " is/are in time rules but not in scheduler jobs;";
			return notSynch;
		}
			
		return SYNCHRONIZD;
	}
	
	/**
	 * Rebuilds each internal job as a SchedulerJob and reads the Rule parameter of its first
	 * action. A job that cannot be rebuilt, or that has no actions, is debug-logged and left out
	 * of the set.
	 */
	private static HashSet getTimeRulesIdFromSchedulerManager()
	{
		HashSet schedulerJobHS = new HashSet();
		ObjectStateHolderVector oshv = SchedulerManager.getInternalJobs();
		
		for (int i=0; i<oshv.size(); i++)
		{
			ObjectStateHolder osh = (ObjectStateHolder) oshv.get(i);
			
			try
			{
				SchedulerJob schedulerJob = new SchedulerJob(osh);
				ActionInvocationDataVector actionInvocationDataVector = schedulerJob.getActions();
				ActionInvocationData actionInvocationData = (ActionInvocationData) actionInvocationDataVector.get(0);
				ParamHashTable paramHashTable = actionInvocationData.getParamHashTable();
				// The Rule parameter holds the rule's id, as getObjectId() gives it.
				Object ruleId = paramHashTable.getParamValue("Rule");
				schedulerJobHS.add(ruleId);
			}
			catch (Exception e)
			{
				if (cat.isDebugEnabled())
				{
					cat.debug("Failed to CTOR SchedulerJob " + e);
				}
			}
		}
		
		return schedulerJobHS;
	}
	
	/**
	 * Collects the object ids of all cached rules, active or not, since createSchedulerJob builds
	 * a job for inactive rules as well.
	 */
	private HashSet getTimeRulesIdFromTimeManager()
	{
		HashSet timeRuleJob = new HashSet();
		
		for (int i=0; i<activeEventTimeRuleVector.size(); i++)
		{
			EventTimeRule eventTimeRule = (EventTimeRule) activeEventTimeRuleVector.get(i);
			timeRuleJob.add(eventTimeRule.getObjectId());
		}
		
		return timeRuleJob;
	}
	
	/**
	 * Returns the job ids that have no equal rule id. For each job id the whole rule set is
	 * scanned with equals, so only equals decides a match and hashCode plays no part.
	 */
	private static HashSet isSchedulerJobsSynchWithTimeRules(HashSet schedulerJob, HashSet timeRuleJob)
	{
		HashSet schedulerJobNotSynch =  new HashSet();
		boolean found;
		
		Iterator iter1 = schedulerJob.iterator();
	    while (iter1.hasNext())
	    {
	    	found = false;
	    	Object schedulerTimeRuleId = iter1.next();
	    	
	    	Iterator iter2 = timeRuleJob.iterator();
	    	while (iter2.hasNext())
	    	{
	    		Object timeRuleId = iter2.next();
	    		if (schedulerTimeRuleId.equals(timeRuleId))
	    		{
	    			found = true;
	    			break;
	    		}
	    	}
	    	
	    	if (!found)
	    	{
	    		schedulerJobNotSynch.add(schedulerTimeRuleId);
	    	}
	    }
	    
	    return schedulerJobNotSynch;
	}
	
	/**
	 * The reverse of the method above: returns the rule ids that no job id equals, matched with
	 * the same nested equals scan.
	 */
	private static HashSet isTimeRulesSynchWithSchedulerJobs(HashSet schedulerJob, HashSet timeRuleJob)
	{
		HashSet timeRuleNotSynch =  new HashSet();
		boolean found;
		
		Iterator iter1 = timeRuleJob.iterator();
	    while (iter1.hasNext())
	    {
	    	found = false;
	    	Object timeRuleId = iter1.next();
	    	
	    	Iterator iter2 = schedulerJob.iterator();
	    	while (iter2.hasNext())
	    	{
	    		Object schedulerTimeRuleId = iter2.next();
	    		if (timeRuleId.equals(schedulerTimeRuleId))
	    		{	
	    			found = true;
	    			break;
	    		}
	    	}
	    	
	    	if (!found)
	    	{
	    		timeRuleNotSynch.add(timeRuleId);
	    	}
	    }
	    
	    return timeRuleNotSynch;
	}
}
