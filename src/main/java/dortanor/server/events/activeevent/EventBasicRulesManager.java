package dortanor.server.events.activeevent;

import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.knowledgebase.ClassInfo;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.action.Action;
import dortanor.common.system.types.events.ActiveEvent;
import dortanor.common.system.types.events.BooleanWrapper;
import dortanor.common.system.types.events.ContainerData;
import dortanor.common.system.types.events.EventBasicRule;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.events.EventFinals;
import dortanor.common.system.types.events.IntegerWrapper;
import dortanor.common.system.types.events.ObjectWrapper;
import dortanor.common.system.types.events.RawEvent;
import dortanor.common.system.types.vectors.ActionVector;
import dortanor.common.system.types.vectors.ConditionVector;
import dortanor.common.system.types.vectors.EventBasicRuleVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.ParamVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.tools.EventTools;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.utils.errors.ErrorMsgUtil;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.common.qualifiedname.CmdbQualifiedName;
import com.mercury.topaz.cmdb.shared.common.qualifiedname.CmdbQualifiedNameFactory;

import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Singleton that deals with everything concerning the EventBasicRule object.
 * The business methods :
 * <ul>
 * <li>{@link #performEventRules(EventMessage, boolean, HashSet, Hashtable)} -
 * performs the event rules on each received event (rawEvent)</li>
 * <li>{@link #activateRule(String, boolean)} - activates or deactivates a rule
 * in the eventrules record</li>
 * <li>{@link #updateEventBasicRules(String)} - updates the EventBasicRules</li>
 * <li>{@link #getEventBasicRuleNames()} - retrieves the active event rule
 * names</li>
 * <li>{@link #retrieveEventBasicRules()} - retrieves the latest EventRules
 * ObjectStateHolderVector</li>
 * </ul>
 */
public final class EventBasicRulesManager extends EventRulesManager {
	private final static Category cat = Category.getInstance(EventBasicRulesManager.class.getName());
	private final static Category catStaistics = Category.getInstance("dortanor.server.eventStatistics");
	private static volatile EventBasicRulesManager instance = null;
	
	private static EventBasicRuleVector activeEventBasicRuleVector = null;

	private final static Object semaphore = new Object();

	private static final ObjectLayout guiEventRuleLayout = EventBasicRule.getLayout();

	private EventBasicRulesManager() throws DortanorEventException {
		super();
		init("eventrules",guiEventRuleLayout);
		try {
			// The active rule vector is rebuilt from activeRecordSHV after every change to the
			// stored rules, so the two stay in step.
			activeEventBasicRuleVector = new EventBasicRuleVector(activeRecordSHV);
		} catch (Exception e) {
			if (cat.isDebugEnabled())
				cat.debug("EventBasicRulesManager.EventBasicRulesManager() Failed to construct EventBasicRuleVector", e);
			throw ErrorMsgUtil.getEventException("Failed to construct EventBasicRuleVector " + e, 40108);
		}
	}

	/**
	 * Returns the EventBasicRulesManager singleton. Instantiated if
	 * necessary.
	 * @return instance
	 */
	public static EventBasicRulesManager getInstance() throws DortanorEventException {
		// Double-checked lazy creation; the second check inside the lock keeps two threads from
		// each building an instance.
		if (instance == null)
			synchronized (EventBasicRulesManager.semaphore) {
				if (instance == null)
					instance = new EventBasicRulesManager();
			}
		return instance;
	}

	/**
	 * Activates or deactivates a rule by marking it in the eventrules record
	 * @param ruleName
	 * @param isActive
	 */
	public void activateRule(String ruleName, boolean isActive) throws DortanorException {
		// Returns -1 when no rule of that name is found; otherwise the index is assumed to match
		// the position in activeEventBasicRuleVector.
		int index = super.activateRule("eventrules", "eventrules_name", ruleName, "eventrules_isactive", isActive);
		if (index != -1) {
			EventBasicRule activeEventBasicRule = activeEventBasicRuleVector.get(index);
			activeEventBasicRule.setIsActive(isActive);
		}
	}

	/**
	 * install event basic rule
	 */
	public void installResource(String packageName, String subSystem, String resourceName, String extension, InputStream resource) throws Exception {
		if (cat.isDebugEnabled())
			cat.debug("EventBasicRulesManager.installResource() resource: " + resource);
		// Holding the lock across both the store and the rebuild keeps readers from seeing the new
		// records with the old rule vector.
		synchronized (EventBasicRulesManager.semaphore) {
			// build an object test vector
			ObjectStateHolderVector oshv = getEventFromResource(resource);
			// save the event
			installResource(oshv,"eventrules",guiEventRuleLayout);
			try {
				// update the event rule vector
				activeEventBasicRuleVector = new EventBasicRuleVector(activeRecordSHV);
			} catch (Exception e) {
				if (cat.isDebugEnabled())
					cat.debug("EventBasicRulesManager.installResource() Failed to construct EventBasicRuleVector", e);
				throw ErrorMsgUtil.getEventException("Failed to construct EventBasicRuleVector " + e, 40108);
			}
		}
	}

	public void updateResource(String packageName, String subSystem, String resourceName, String extension, InputStream resource) throws Exception {
		if (cat.isDebugEnabled())
			cat.debug("EventBasicRulesManager.updateResource() resource: " + resource);
		synchronized (EventBasicRulesManager.semaphore) {
			// build an object test vector
			ObjectStateHolderVector oshv = getEventFromResource(resource);
			// update the event
			updateResource(oshv,"eventrules",guiEventRuleLayout);
			try {
				// update the event rule vector
				activeEventBasicRuleVector = new EventBasicRuleVector(activeRecordSHV);
			} catch (Exception e) {
				if (cat.isDebugEnabled())
					cat.debug("EventBasicRulesManager.updateResource() Failed to construct EventBasicRuleVector", e);
				throw ErrorMsgUtil.getEventException("Failed to construct EventBasicRuleVector " + e, 40108);
			}
		}
	}

	public void uninstallResource(String packageName, String subSystem, String resourceName, String extension, InputStream resource) throws Exception {
		if (cat.isDebugEnabled())
			cat.debug("EventBasicRulesManager.uninstallResource() resource: " + resource);
		synchronized (EventBasicRulesManager.semaphore) {
			uninstallResource("eventrules",guiEventRuleLayout);
			try {
				// update the event rule vector
				activeEventBasicRuleVector = new EventBasicRuleVector(activeRecordSHV);
			} catch (Exception e) {
				if (cat.isDebugEnabled())
					cat.debug("EventBasicRulesManager.uninstallResource() Failed to construct EventBasicRuleVector", e);
				throw ErrorMsgUtil.getEventException("Failed to construct EventBasicRuleVector " + e, 40108);
			}
		}
	}
	
	/**
	 * The manager is always ready.
	 */
	public final boolean isReady(String subsystem) {
		return true;
	}

	/**
	 * xmlStr => ObjectStateHolderVector => EventBasicRuleVector =>
	 * ObjectStateHolderVector
	 */
	private ObjectStateHolderVector getEventFromResource(InputStream resource) throws DortanorException {
		// @xml ==(constructor)==> EventBasicRuleVector
		EventBasicRuleVector eventBasicRuleVector = new EventBasicRuleVector(ObjectStateHolderVector.parseXml(resource));
		// EventBasicRuleVector ==(toDb)==> ObjectStateHolderVector
		ObjectStateHolderVector eventRuleSHV = eventBasicRuleVector.toDb();
		return eventRuleSHV;
	}

	/**
	 * Returns the activeRecordSHV ObjectStateHolderVector of the
	 * EventBasicRulesManager
	 * @return activeRecordSHV
	 */
	public final ObjectStateHolderVector retrieveEventBasicRules() {
		ObjectStateHolderVector activeRecordSHV;
		synchronized (EventBasicRulesManager.semaphore) {
			// Only the reference is taken under the lock; the vector itself is handed to the
			// caller.
			activeRecordSHV = this.activeRecordSHV;
		}
		return activeRecordSHV;
	}

	/**
	 * Retrieves the active event rule names.
	 * @return StringVector eventRules
	 */
	public final static StringVector getEventBasicRuleNames() {
		StringVector eventRules = new StringVector();
		synchronized (EventBasicRulesManager.semaphore) {
			for (int index = 0; index < activeEventBasicRuleVector.size(); index++) {
				EventBasicRule activeEventBasicRule = activeEventBasicRuleVector.get(index);
				eventRules.add(activeEventBasicRule.getName());
			} // end for index=0
		} // end synchronized (semaphore)
		return eventRules;
	}

	/**
	 * Updates the EventBasicRules from their xml form.
	 * @param objectSHVXml
	 *            the rules as an ObjectStateHolderVector xml
	 */
	public final static void updateEventBasicRules(String objectSHVXml) throws DortanorEventException {
		// Only sends the update; the stored rules change when the event_manager_update_rules
		// message is handled.
		synchronized (EventBasicRulesManager.semaphore) {
			if (cat.isDebugEnabled())
				cat.debug("EventBasicRulesManager.updateEventBasicRules(): " + objectSHVXml);
			// convert from xml to objectStateHolderVector
			ObjectStateHolderVector oshv = EventTools.convertXmlToOSHV(objectSHVXml);
			// send the update rules event
			UpdateRules.sendEvent(oshv, "event basic rules");
		} // end synchronized (semaphore)
	}

	/**
	 * Updates the stored EventBasicRules with the rules held in the event
	 * message and rebuilds the active rule vector.
	 * @param eventMessage
	 *            message whose data is the rules ObjectStateHolderVector
	 */
	public final void updateEventBasicRules(EventMessage eventMessage) throws DortanorEventException {
		synchronized (EventBasicRulesManager.semaphore) {
			try {
				ObjectStateHolderVector oshv = (ObjectStateHolderVector)eventMessage.getData();
				// The ids are reset before the rules are rebuilt and stored.
				resetId(oshv);
				oshv = (new EventBasicRuleVector(oshv)).toDb();

				updateResource(oshv,"eventrules",guiEventRuleLayout);
				activeEventBasicRuleVector = new EventBasicRuleVector(activeRecordSHV);

			} catch (Exception e) {
				if (cat.isDebugEnabled())
					cat.debug("EventBasicRulesManager.updateEventBasicRules() Failed to updateEventBasicRules", e);
				throw ErrorMsgUtil.getEventException("Failed to updateEventBasicRules " + e, 40003);
			}
		}
	}

	private static void removeObject(EventContainerId containerId) {
		try {
			// remove all the related active events of the container
			ActiveEventManager.removeEventsByContainerId(containerId);
		} catch (Exception e) {
			EventBasicRulesManager.cat.warn("EventBasicRulesManager.removeObject() Failed to removeEventsByContainerId: "
					+ containerId, e);
		}
	}

	/**
	 * Handles an event message: knowledge base and object removal messages,
	 * rule updates, or raw events on which the event rules are performed.
	 * @param eventMessage
	 *            The message to handle.
	 * @param isInit
	 *            Passed on to the rule actions.
	 * @param container2DbHashSet
	 *            The set of containers to save; when null a new set is used and
	 *            the results are flushed and sent at the end.
	 * @param activeEventHashTable2Send
	 *            The hashtable of active events to send.
	 */
	public final void performEventRules(EventMessage eventMessage, boolean isInit, HashSet container2DbHashSet,
			Hashtable activeEventHashTable2Send) 
	{
		long startTime = System.currentTimeMillis();
		if (cat.isDebugEnabled())
			cat.debug("EventBasicRulesManager.performEventRules() for the eventMessage: " + eventMessage);
		
		String threadName = Thread.currentThread().getName();
		int rawEventsNumber = 1;		
		
		try {

			String internalId = eventMessage.getEventId();
			if (internalId.equals("knowledgebase_remove_class")) {
				if (cat.isDebugEnabled())
					cat.debug("EventBasicRulesManager.performEventRules() knowledgebase_remove_class");
				ClassInfo classInfo = (ClassInfo) eventMessage.getData();
				String class2bRemoved = classInfo.getName();
				// delete the event rules related to the class2bRemoved
				deleteClass(class2bRemoved);

				// delete the time rules related to the class2bRemoved
				EventTimeRulesManager.getInstance().deleteClass(class2bRemoved);

				return;
			}

			internalId = eventMessage.getEventId();
			if (internalId.equals("knowledgebase_remove_attributes")) {
				if (cat.isDebugEnabled())
					cat.debug("EventBasicRulesManager.performEventRules() knowledgebase_remove_attributes");

				StringVector attr2bRemovedSV = (StringVector) eventMessage.getData();

				// delete the event rules related to the removed attrs
				deleteAttrs(attr2bRemovedSV);

				// delete the time rules related to the removed attrs
				EventTimeRulesManager.getInstance().deleteAttrs(attr2bRemovedSV);

				return;
			}

			internalId = eventMessage.getEventId();
			if (internalId.equals("world_remove_object")) {
				if (cat.isDebugEnabled())
					cat.debug("EventBasicRulesManager.performEventRules() world_remove_object");

				Collection coll = (Collection) eventMessage.getData();
				Iterator iter = coll.iterator();
				while (iter.hasNext()) {
					ObjectStateHolder objectSH = (ObjectStateHolder) iter.next();

					EventContainerId containerId = EventContainerId.Factory.restoreId(objectSH);
					
					removeObject(containerId);
				}
				return;
			}

			// internalId was read again right above, so it still holds this message's id.
			if (internalId.equals("event_manager_update_rules")) {
				if (cat.isDebugEnabled())
					cat.debug("EventBasicRulesManager.performEventRules() event_manager_update_rules");

				UpdateRules.updateRules(eventMessage);
				return;
			}

			// Checked only for raw events; the knowledge base, removal and update messages above
			// are handled even without rules.
			if (activeEventBasicRuleVector == null) {
				if (cat.isInfoEnabled())
					EventBasicRulesManager.cat.info("EventBasicRulesManager.performEventRules() There are no event rules");
				return;
			}

			// when no container set is given, this call is a whole unit of work
			boolean isRecovery = true;
			if (container2DbHashSet == null) {
				isRecovery = false;

				container2DbHashSet = new HashSet();
				activeEventHashTable2Send = ActiveEventManager.getActiveEventHashTable();
			}

			if (eventMessage.getData() instanceof Collection) {
				try {
					long startTime2 = System.currentTimeMillis();
					// Bulk loading is only an optimization; when it fails, the error is logged and
					// each raw event is still processed.
					ContainerManager.loadContainerBulkFromDb2Cache((Collection) eventMessage.getData());
					if (cat.isDebugEnabled())
						cat.debug("EventBasicRulesManager.performEventRules() load bulk lasted " + (System.currentTimeMillis() - startTime2)
								+ " milli secs");
				} catch (Exception e) {
					if (cat.isDebugEnabled())
						cat.debug("EventBasicRulesManager.performEventRules() Failed to loadContainerBulkFromDb2Cache" + e);
				}

				Collection coll = (Collection) eventMessage.getData();
				rawEventsNumber = coll.size();
				Iterator iter = coll.iterator();
				while (iter.hasNext()) {
					ObjectStateHolder rawEventSH = (ObjectStateHolder) iter.next();
					try {
						performEventRule4RawEvent(rawEventSH, container2DbHashSet, activeEventHashTable2Send, isInit);
					} catch (DortanorEventException e) {
						// A failure of one raw event does not stop the others in the collection.
						performMainException(e, rawEventSH);
					}
				}
			} else {
				ObjectStateHolder rawEventSH = (ObjectStateHolder)eventMessage.getData();
				// event processing without bulk optimization
				ContainerManager.loadContainerFromDb2Cache(rawEventSH);
				try {
					performEventRule4RawEvent(rawEventSH, container2DbHashSet, activeEventHashTable2Send, isInit);
				} catch (DortanorEventException e) {
					performMainException(e, rawEventSH);
				}
			}

			/**
			 * If this is the end of a unit of work, save the containers to the
			 * db and send the active events.
			 */

			if (!isRecovery) {
					// several container can be relaetd to each raw event
					Date d1 = new Date();
					// flush to db if needed (the flush to cache has done by rule
					// cyle)
					ContainerManager.flushContainerToDb(container2DbHashSet);
					if (cat.isDebugEnabled())
						cat.debug("EventBasicRulesManager.performEventRules() save bulk of " + container2DbHashSet.size()
								+ " object/s lasted " + (System.currentTimeMillis() - d1.getTime()) + " milli secs");
	
					// fill the active events labels
					Date d = new Date();
					try {
						ActiveEventManager.fillLabel(activeEventHashTable2Send);
					} catch (DortanorEventException e) {
						EventBasicRulesManager.cat.warn("EventBasicRulesManager.performEventRules() Failed to fillLabel", e);
					}
					if (cat.isDebugEnabled())
						cat.debug("EventBasicRulesManager.performEventRules() fillLabel to " + activeEventHashTable2Send.size()
								+ " activeEvent/s lasted: " + (System.currentTimeMillis() - d.getTime()) + " milli secs");
	
					// send the active events
					ActiveEventManager.sendEvent(activeEventHashTable2Send);
			}

		} catch (Exception e) {
			if (cat.isDebugEnabled())
				cat.debug("EventBasicRulesManager.performEventRules() Failed to performEventRules: " + eventMessage, e);
			// Every failure, including errors, is only logged; the caller never gets an exception
			// and the containers are then not flushed and nothing is sent.
			cat.error("EventBasicRulesManager.performEventRules() Failed Failed to performEventRules", e);
		} catch (Throwable e) {
			if (cat.isDebugEnabled())
				cat.debug("EventBasicRulesManager.performEventRules() Failed to performEventRules: " + eventMessage, e);
			cat.error("EventBasicRulesManager.performEventRules() Failed to performEventRules", e);
		}finally{
			// getSuitableRule renames the thread after each rule it examines; the original name is
			// restored here.
			Thread.currentThread().setName(threadName);
		}
		
		if (catStaistics.isDebugEnabled())
			catStaistics.debug("performEventRules handle bulk of "+rawEventsNumber+" raw event/s lasted "+(new Date().getTime() - startTime)+" milli secs");
	}

	private static void performMainException(DortanorEventException eventException, ObjectStateHolder rawEventSH) {
		// 40001: the container was removed
		if (eventException.getErrorCode() == 40001) {
			EventContainerId containerId = EventContainerId.Factory.restoreFromEventOsh(rawEventSH);
			removeObject(containerId);
			if (cat.isDebugEnabled())
				cat.debug("EventBasicRulesManager.performMainException() Container was removed. containerId: " + containerId);
		} else {
			cat.warn("EventBasicRulesManager.performMainException() performEventRules failed. errorCode: "
					+ ErrorMsgUtil.getErrorMsg(eventException.getErrorCode()) + ", rawEvent: " + rawEventSH.toXmlString() + "!!!", eventException);
			cat.error("EventBasicRulesManager.performMainException() performEventRules failed. errorCode: "
					+ ErrorMsgUtil.getErrorMsg(eventException.getErrorCode()) + ", rawEvent: " + rawEventSH + "!!!");
		}
	}

	private static void performEventRule4RawEvent(ObjectStateHolder rawEventSH, HashSet container2DbHashSet,
			Hashtable activeEventHashTable2Send, boolean isInit) throws DortanorException {
		// Set all performed action's parameters to false. at end of the rule it
		// will be used to check if to act on all conditions in the event
		BooleanWrapper isClearAll = new BooleanWrapper(false);
		BooleanWrapper isAckAll = new BooleanWrapper(false);
		BooleanWrapper isUnackAll = new BooleanWrapper(false);
		BooleanWrapper isRemoveAll = new BooleanWrapper(false);
		BooleanWrapper isSuppressAll = new BooleanWrapper(false);
		BooleanWrapper isUnsuppressAll = new BooleanWrapper(false);
		BooleanWrapper isRemove = new BooleanWrapper(false);
		BooleanWrapper isChanged = new BooleanWrapper(false);

		ContainerData containerData = null;
		RawEvent rawEvent;

		try {
			rawEvent = new RawEvent(rawEventSH);
		} catch (Exception e) {
			if (cat.isDebugEnabled())
				cat.debug("EventBasicRulesManager.performEventRule4RawEvent() Failed to construct RawEvent: " + rawEventSH.toXmlString(), e);
			throw ErrorMsgUtil.getEventException("Failed to construct RawEvent " + e, 40101);
		}
		
		// During init, an informational event of subsystem 4 only advances the last processed raw
		// event id; no rule is performed on it.
		if (isInit && (rawEvent.getSubsystem() == 4) && (rawEvent.getSeverity() == EventFinals.INFO_STATE.intValue())) {
			ActiveEventManager.setLastRawEventId(rawEvent.getObjectId());
			return;
		}

		EventContainerId containerId = rawEvent.getContainerId();
		String className = rawEvent.getClassName();

		ActiveEvent activeEvent;
		
		// synchronize rule check
		String containerIdStr = containerId.toString();
		// Serializes rule checks per container: the interned string is one shared lock object for
		// every thread that handles a raw event of the same container, so two events of one
		// container never run their rules at the same time, while different containers proceed in
		// parallel.
		synchronized (containerIdStr.intern()) {
		    // retrieves the corresponding active event.
		    activeEvent = ActiveEventManager.retrieveActiveEvent(rawEvent);
			// containerData is always null here, so the wrapper starts empty and
			// updateActiveEventAndContainer fetches the container itself when it needs one.
			ObjectWrapper containerDataWrapper = new ObjectWrapper(containerData);
			activeEvent = performActions(containerId, className, activeEventHashTable2Send, rawEvent, activeEvent, containerDataWrapper, isRemove,
					isAckAll, isClearAll, isRemoveAll, isSuppressAll, isUnackAll, isUnsuppressAll, isInit, isChanged);

            // Check if there was a change in active event or if one of the following was set:
            // remove, removeAll or changed
            if (activeEvent != null && activeEvent.isDirty() || isRemove.getValue() || isRemoveAll.getValue() || isChanged.getValue() ) {
            	updateActiveEventAndContainer(rawEvent, 
    					activeEvent, 
    					containerData, 
    					container2DbHashSet, 
    					activeEventHashTable2Send, 
    					isChanged.getValue(), 
    					isRemove, 
    					isClearAll, 
    					isAckAll, 
    					isUnackAll, 
    					isRemoveAll, 
    					isSuppressAll, 
    					isUnsuppressAll);
    		}
		}
	}

	/**
	 * Performs the actions of the suitable rules on the raw event. A rule whose
	 * actions include "continue" lets the search go on with the following rules.
	 * @return the resulting active event
	 */
	private static ActiveEvent performActions(EventContainerId containerId, String className, Hashtable activeEventHashTable2Send, RawEvent rawEvent,
			ActiveEvent activeEvent, ObjectWrapper containerDataWrapper, BooleanWrapper isRemove, BooleanWrapper isAckAll, BooleanWrapper isClearAll,
			BooleanWrapper isRemoveAll, BooleanWrapper isSuppressAll, BooleanWrapper isUnackAll, BooleanWrapper isUnsuppressAll, boolean isInit,
			BooleanWrapper isChangedBW) throws DortanorException {
		ContainerData containerData = (ContainerData) containerDataWrapper.getValue();
		ObjectWrapper activeEventWrapper = new ObjectWrapper(activeEvent);
		EventBasicRule eventBasicRule = null;
		IntegerWrapper startFrom = new IntegerWrapper();
		boolean cont = true;
		startFrom.setValue(0);
		boolean isChanged = false;
		ParamVector paramVector = null;
		ParamVector formatParamVector = null;
		// Resets the acknowledgement and refreshes the times, then clears the dirty mark so that
		// only changes made by the rule actions make the event dirty.
		initActiveEventAttr(rawEvent, activeEvent);
		// Each round finds one suitable rule and performs its actions; the loop repeats only when
		// the actions set cont back to true through "continue".
		while (cont) {
			// startFrom carries the scan position between rounds, so after a "continue" action the
			// next search starts after the rule just performed instead of finding the same rule
			// again.
			eventBasicRule = getSuitableRule(activeEventBasicRuleVector, rawEvent, activeEvent, containerData, startFrom);
			if (eventBasicRule == null) {
				if (cat.isDebugEnabled())
					cat.debug("EventBasicRulesManager.performActions() There's no rule to perform!!!");
				// Ends the search and keeps the active event and changes of earlier rounds, so a
				// "continue" that finds no later rule still has its results saved.
				break;
			}
			String ruleName = eventBasicRule.getName();
			containerData = ContainerManager.get(containerId, className);
			ActionVector actionVector = eventBasicRule.getActionVector();
			// A matched rule with no actions ends the loop; the active event in hand is returned
			// without rule tracing.
			if (actionVector == null)
				break;
			// Cleared before the actions so that only a "continue" action keeps the search going.
			cont = false;
			if (cat.isDebugEnabled())
				cat.debug("EventBasicRulesManager.performActions() The event rule to be performed is: " + ruleName + "; with action/s: "
						+ eventBasicRule.getActionVector().getActions() + "!!!");

			for (int i2 = 0; i2 < actionVector.size(); i2++) {
				Action action = actionVector.get(i2);
				String actionName = action.getName();
				if (action.getParams() != null) {
					paramVector = action.getParamVector();
					// Parameters are prepared only for actions that have them; otherwise
					// paramVector and formatParamVector keep the values of an earlier action in
					// this call, starting as null.
					formatParamVector = EventRulesUtil.prepareParameters(rawEvent, activeEvent, containerData, null, paramVector, true);
				}
				try {
					if (actionName.equalsIgnoreCase("exit")) {
						if (cat.isDebugEnabled())
							cat.debug("EventBasicRulesManager.performActions() Exit - Exit the perform actions, do nothing, perform no action!!!");
						// Leaves only the action loop; with cont false no further rule is
						// searched.
						break;
					}
					if (actionName.equalsIgnoreCase("continue")) {
						if (cat.isDebugEnabled())
							cat.debug("EventBasicRulesManager.performActions() Continue - Continue to the next rule!!!");
						cont = true;
						break;
					}
					if (actionName.equalsIgnoreCase("create")) {
						// Before a direct action, any pending remove or "all" flags set by earlier
						// actions of this rule are applied, so the actions take effect in the
						// order they are listed.
						isChanged |= performDirectActions(containerId, activeEventWrapper, activeEventHashTable2Send, isChanged, isRemove, isClearAll,
								isAckAll, isUnackAll, isRemoveAll, isSuppressAll, isUnsuppressAll);
						activeEventWrapper.setValue(ActiveEventManager.performCreateAction(rawEvent, (ActiveEvent)activeEventWrapper.getValue()));
					} else if (actionName.equalsIgnoreCase("time")) {
						isChanged |= performDirectActions(containerId, activeEventWrapper, activeEventHashTable2Send, isChanged, isRemove, isClearAll,
								isAckAll, isUnackAll, isRemoveAll, isSuppressAll, isUnsuppressAll);
						activeEventWrapper.setValue(ActiveEventManager.performTimeAction(rawEvent, (ActiveEvent)activeEventWrapper.getValue()));
					} else if (actionName.equalsIgnoreCase("last")) {
						isChanged |= performDirectActions(containerId, activeEventWrapper, activeEventHashTable2Send, isChanged, isRemove, isClearAll,
								isAckAll, isUnackAll, isRemoveAll, isSuppressAll, isUnsuppressAll);
						activeEventWrapper.setValue(ActiveEventManager.performLastAction(rawEvent, (ActiveEvent)activeEventWrapper.getValue()));
					} else if (actionName.equalsIgnoreCase("replace")) {
						isChanged |= performDirectActions(containerId, activeEventWrapper, activeEventHashTable2Send, isChanged, isRemove, isClearAll,
								isAckAll, isUnackAll, isRemoveAll, isSuppressAll, isUnsuppressAll);
						activeEventWrapper.setValue(ActiveEventManager.performReplaceAction(rawEvent, (ActiveEvent)activeEventWrapper.getValue()));
					} else if (actionName.equalsIgnoreCase("message")) {
						isChanged |= performDirectActions(containerId, activeEventWrapper, activeEventHashTable2Send, isChanged, isRemove, isClearAll,
								isAckAll, isUnackAll, isRemoveAll, isSuppressAll, isUnsuppressAll);
						activeEventWrapper.setValue(ActiveEventManager.performMessageAction(rawEvent, (ActiveEvent)activeEventWrapper.getValue()));
					} else if (actionName.equalsIgnoreCase("count")) {
						isChanged |= performDirectActions(containerId, activeEventWrapper, activeEventHashTable2Send, isChanged, isRemove, isClearAll,
								isAckAll, isUnackAll, isRemoveAll, isSuppressAll, isUnsuppressAll);
						activeEventWrapper.setValue(ActiveEventManager.performCountAction(rawEvent, (ActiveEvent)activeEventWrapper.getValue()));
					} else if (actionName.equalsIgnoreCase("reset")) {
						isChanged |= performDirectActions(containerId, activeEventWrapper, activeEventHashTable2Send, isChanged, isRemove, isClearAll,
								isAckAll, isUnackAll, isRemoveAll, isSuppressAll, isUnsuppressAll);
						activeEventWrapper.setValue(ActiveEventManager.performResetAction(rawEvent, (ActiveEvent)activeEventWrapper.getValue()));
					} else if (actionName.equalsIgnoreCase("clear")) {
						isChanged |= performDirectActions(containerId, activeEventWrapper, activeEventHashTable2Send, isChanged, isRemove, isClearAll,
								isAckAll, isUnackAll, isRemoveAll, isSuppressAll, isUnsuppressAll);
						activeEventWrapper.setValue(ActiveEventManager.performClearAction(rawEvent, (ActiveEvent)activeEventWrapper.getValue()));
					} else if (actionName.equalsIgnoreCase("clearAll")) {
						// The "all" and remove actions only set flags; they are applied by the
						// next direct action or by updateActiveEventAndContainer once the rules
						// are done.
						isClearAll.setValue(true);
					} else if (actionName.equalsIgnoreCase("remove")) {
						isRemove.setValue(true);
					} else if (actionName.equalsIgnoreCase("removeAll")) {
						isRemoveAll.setValue(true);
					} else if (actionName.equalsIgnoreCase("ack")) {
						isChanged |= performDirectActions(containerId, activeEventWrapper, activeEventHashTable2Send, isChanged, isRemove, isClearAll,
								isAckAll, isUnackAll, isRemoveAll, isSuppressAll, isUnsuppressAll);
						activeEventWrapper.setValue(ActiveEventManager.performAckAction(rawEvent, (ActiveEvent)activeEventWrapper.getValue(), true, null));
					} else if (actionName.equalsIgnoreCase("ackAll")) {
						isAckAll.setValue(true);
					} else if (actionName.equalsIgnoreCase("unack")) {
						isChanged |= performDirectActions(containerId, activeEventWrapper, activeEventHashTable2Send, isChanged, isRemove, isClearAll,
								isAckAll, isUnackAll, isRemoveAll, isSuppressAll, isUnsuppressAll);
						activeEventWrapper.setValue(ActiveEventManager.performAckAction(rawEvent, (ActiveEvent)activeEventWrapper.getValue(), false, null));
					} else if (actionName.equalsIgnoreCase("unackAll")) {
						isUnackAll.setValue(true);
					} else if (actionName.equalsIgnoreCase("suppress")) {
						isChanged |= performDirectActions(containerId, activeEventWrapper, activeEventHashTable2Send, isChanged, isRemove, isClearAll,
								isAckAll, isUnackAll, isRemoveAll, isSuppressAll, isUnsuppressAll);
						activeEventWrapper.setValue(ActiveEventManager.performSuppressAction(rawEvent, (ActiveEvent)activeEventWrapper.getValue(), true));
					} else if (actionName.equalsIgnoreCase("suppressAll")) {
						isSuppressAll.setValue(true);
					} else if (actionName.equalsIgnoreCase("unsuppress")) {
						isChanged |= performDirectActions(containerId, activeEventWrapper, activeEventHashTable2Send, isChanged, isRemove, isClearAll,
								isAckAll, isUnackAll, isRemoveAll, isSuppressAll, isUnsuppressAll);
						activeEventWrapper.setValue(ActiveEventManager.performSuppressAction(rawEvent, (ActiveEvent)activeEventWrapper.getValue(), false));
					} else if (actionName.equalsIgnoreCase("unsuppressAll")) {
						isUnsuppressAll.setValue(true);
					} else if (actionName.equalsIgnoreCase("escalate")) {
						isChanged |= performDirectActions(containerId, activeEventWrapper, activeEventHashTable2Send, isChanged, isRemove, isClearAll,
								isAckAll, isUnackAll, isRemoveAll, isSuppressAll, isUnsuppressAll);
						activeEventWrapper.setValue(ActiveEventManager.performEscalateAction(rawEvent, (ActiveEvent)activeEventWrapper.getValue()));
					} else if (actionName.equalsIgnoreCase("setAttribute")) {
						// These side effects run only when isInit is true, so a pass with isInit
						// false changes no containers, sends no mail and runs no commands.
						if (isInit)
							ContainerManager.performSetAttrAction(rawEvent, paramVector, formatParamVector);
					} else if (actionName.equalsIgnoreCase("removeObject")) {
						if (isInit)
							ContainerManager.performRemoveObjectAction(rawEvent);
					} else if (actionName.equalsIgnoreCase("sendEvent")) {
						EventRulesUtil.performCreateRawEventAction(rawEvent.getClassName(), rawEvent.getContainerId(), eventBasicRule.getName(),
								"eventRules", formatParamVector);
					} else if (actionName.equalsIgnoreCase("sendMail")) {
						if (isInit)
							EventRulesUtil.performSendMailAction(formatParamVector);
					} else if (actionName.equalsIgnoreCase("execute")) {
						if (isInit)
							EventRulesUtil.performExecuteAction(formatParamVector);
					} else if (actionName.equalsIgnoreCase("addDiscoveryPattern")) {
						if (isInit)
							EventRulesUtil.performDispatchTaskAction(containerId, formatParamVector);
					} else if (actionName.equalsIgnoreCase("removeDiscoveryPattern")) {
						if (isInit)
							EventRulesUtil.performUnDispatchTaskAction(containerId, formatParamVector);
					} else if (actionName.equalsIgnoreCase("setActiveEventAttribute")) {
						activeEventWrapper.setValue(ActiveEventManager.performSetAttributeAction(rawEvent, (ActiveEvent)activeEventWrapper.getValue(),
								paramVector, formatParamVector));
					} else if (!actionName.equalsIgnoreCase("sendMessageToUser") && cat.isInfoEnabled()) {
						cat.info("EventBasicRulesManager.performActions() No supported action was defined for " + actionName + " in the basic rules");
					}
				} catch (Exception e) {
					cat.warn("EventBasicRulesManager.performActions() Failed to perform action: '" + actionName + "' for " + className + " with id "
							+ containerId, e);
					cat.error("EventBasicRulesManager.performActions() Failed to perform action: '" + actionName + "' for " + className + " with id "
							+ containerId + " " + e.getMessage());
				}
			}
			activeEvent = (ActiveEvent)activeEventWrapper.getValue();
			if (activeEvent != null && eventBasicRule != null)
				activeEvent.addRuleTracing(eventBasicRule.getName());
		}
		// The caller's wrapper receives the last container data fetched, or stays unchanged when
		// no rule was found.
		containerDataWrapper.setValue(containerData);
		isChangedBW.setValue(isChanged);
		return activeEvent;
	}

	/**
	 * This method has two purpose: 1. to save the active event with the last
	 * performed action to the activeEventHashTable. 2. to save containerData to
	 * be flucshed as a last job in a unit of work.
	 * @param rawEvent
	 *            The rawEvent contains all the attribute of the active event
	 *            (the same and more).
	 * @param activeEvent
	 *            The active event on which to perform actions.
	 * @param containerData
	 *            The container data to update, fetched if null.
	 * @param container2DbHashSet
	 *            The hash set of containers (with the end statucs of an event
	 *            rule) to save to "flush" later on.
	 * @param activeEventHashTable2Send
	 *            The hashtable to save on the active event.
	 * @param isChanged
	 *            The indication to save the active event or not.
	 * @param isRemove
	 *            The indication to remove the active event.
	 * @param isClearAll
	 *            The indication to Clear all container related events
	 *            performed action to the activeEventHashTable.
	 * @param isAckAll
	 *            The indication to Ack all container related events performed
	 *            action to the activeEventHashTable.
	 * @param isUnackAll
	 *            The indication to Unack all container related events
	 *            performed action to the activeEventHashTable.
	 * @param isRemoveAll
	 *            The indication to Remove all container related events
	 *            performed action to the activeEventHashTable.
	 * @param isSuppressAll
	 *            The indication to Suppress all container related events
	 *            performed action to the activeEventHashTable.
	 * @param isUnsuppressAll
	 *            The indication to Unsuppress all container related events
	 *            performed action to the activeEventHashTable.
	 */
	@SuppressWarnings("unchecked")
	private static void updateActiveEventAndContainer(RawEvent rawEvent, ActiveEvent activeEvent, ContainerData containerData, HashSet container2DbHashSet,
			Hashtable activeEventHashTable2Send, boolean isChanged, BooleanWrapper isRemove, BooleanWrapper isClearAll, BooleanWrapper isAckAll,
			BooleanWrapper isUnackAll, BooleanWrapper isRemoveAll, BooleanWrapper isSuppressAll, BooleanWrapper isUnsuppressAll) throws DortanorEventException {
		// save the active events if isChanged
		if (!isRemove.getValue() && !isRemoveAll.getValue())
			isChanged |= ActiveEventManager.put(activeEvent, activeEventHashTable2Send);

		// Check if to act on all conditions in the event, if so perform the
		// opration and put the active event in the hashtable
		isChanged |= performDirectActions(rawEvent.getContainerId(), new ObjectWrapper(activeEvent), activeEventHashTable2Send, isChanged, isRemove, isClearAll, isAckAll, isUnackAll,
				isRemoveAll, isSuppressAll, isUnsuppressAll);

		// prepare containers to save later in a bulk
		if (isChanged) {
			// get the container data to update its values
			if (containerData == null)
				containerData = ContainerManager.get(rawEvent.getContainerId(), rawEvent.getClassName());

			// get the rawEvent Category
			Collection categories = new HashSet();
			// Only the raw event's own category is passed, so only the container states of that
			// category are updated.
			categories.add(rawEvent.getCategory());

			// update the container data before we finish to work on his active
			// event
			ContainerManager.updateContainerStates(containerData, container2DbHashSet, categories);
		}

		// set the current raw event id as the last id processed by the event manager.
		ActiveEventManager.setLastRawEventId(rawEvent.getObjectId());
	}

	/**
	 * Initializes an existing active event for work with the raw event.
	 * @param rawEvent
	 *            The raw event that comes to work with the active event.
	 * @param activeEvent
	 *            The active event to work on, may be null.
	 */
	private static void initActiveEventAttr(RawEvent rawEvent, ActiveEvent activeEvent) {
		// performing each rule we must take into considerations the followin
		// attributes:
		// 1. init isAck - turn off the acknolage.
		// 2. init ackTime to null.
		// 3. init ackBy to null.
		// 4. init activeTime to date if it was not on yet.
		// 5. init isCor to rawEvent's corulation state.
		// 6. set the attribute name and value of the rawEvent.
		// 7. update lastSystemTime.
		// 8. update lastUserTime by the rawEvent's userTime.

		if (activeEvent != null) {
			activeEvent.setIsAck(false);

			activeEvent.setAckTime(null);

			activeEvent.setAckBy(null);

			// activeTime is set only when the event is not already active, so a continuing event
			// keeps its original start time.
			if (!activeEvent.getIsActive())
				activeEvent.setActiveTime(new Date());

			activeEvent.setIsCorr(rawEvent.getIsCorr());

			activeEvent.setAttributeName(rawEvent.getAttributeName());

			activeEvent.setAttributeValue(rawEvent.getAttributeValue());

			activeEvent.setLastSystemTime(new Date());

			Date userTime = rawEvent.getUserTime();
			// A raw event without a user time gets the current server time.
			if (userTime == null)
				userTime = new Date();
			activeEvent.setLastUserTime(userTime);

			// Must stay last: the setters above would otherwise count as a change and every
			// matched event would be saved.
			activeEvent.clearIsDirty();
		}
	}

	/**
	 * Performs actions that if defined in a set, has to be examined after all
	 * the rule actions were performed. The direct actions are; remove, clearAll,
	 * ackAll, unackAll, removeAll, suppressAll and unsuppressAll.
	 * @param containerId
	 *            The eventContainerId the activeEvents is refer to.
	 * @param activeEventWrapper
	 *            The active event on which to perform actions. (Wrapper object)
	 * @param activeEventHashTable2Send
	 *            The hash table to save on the active event if canged.
	 * @param isChanged
	 *            The indication to save the active event or not.
	 * @param isRemove
	 *            The indication to remove the active event.
	 * @param isClearAll
	 *            The indication to Clear all container related events
	 *            performed action to the activeEventHashTable.
	 * @param isAckAll
	 *            The indication to Ack all container related events performed
	 *            action to the activeEventHashTable.
	 * @param isUnackAll
	 *            The indication to Unack all container related events
	 *            performed action to the activeEventHashTable.
	 * @param isRemoveAll
	 *            The indication to Remove all container related events
	 *            performed action to the activeEventHashTable.
	 * @param isSuppressAll
	 *            The indication to Suppress all container related events
	 *            performed action to the activeEventHashTable.
	 * @param isUnsuppressAll
	 *            The indication to Unsuppress all container related events
	 *            performed action to the activeEventHashTable.
	 * @return true if the activeEvent has been changed, false otherwise.
	 */
	@SuppressWarnings("unchecked")
	private static boolean performDirectActions(EventContainerId containerId, ObjectWrapper activeEventWrapper, Hashtable activeEventHashTable2Send, boolean isChanged,
			BooleanWrapper isRemove, BooleanWrapper isClearAll, BooleanWrapper isAckAll, BooleanWrapper isUnackAll, BooleanWrapper isRemoveAll,
			BooleanWrapper isSuppressAll, BooleanWrapper isUnsuppressAll) throws DortanorEventException {
		Vector activeEventVector = null; // the active events changed by the "all" actions

		// remove
		if (isRemove.equals(true)) {
			activeEventWrapper.setValue(ActiveEventManager.performRemoveAction((ActiveEvent)activeEventWrapper.getValue(), activeEventHashTable2Send, false));
			isRemove.setValue(false);
			isChanged = true;
		}

		// removeAll
		if (isRemoveAll.equals(true)) {
			activeEventWrapper.setValue(ActiveEventManager.performRemoveAllAction(containerId, null, activeEventHashTable2Send));
			// After removeAll no earlier vector is carried on; the "all" actions below start again
			// from null and work on the container's events anew.
			activeEventVector = null;
			isRemoveAll.setValue(false);
			isChanged = true;
		}

		// clearAll
		if (isClearAll.equals(true)) {
			activeEventVector = ActiveEventManager.performClearAllAction(activeEventVector, containerId, (ActiveEvent)activeEventWrapper.getValue());
			isClearAll.setValue(false);
			isChanged = true;
		}

		// ackAll
		if (isAckAll.equals(true)) {
			activeEventVector = ActiveEventManager.performAckAllAction(activeEventVector, containerId, (ActiveEvent)activeEventWrapper.getValue(), true);
			isAckAll.setValue(false);
			isChanged = true;
		}

		// unackAll
		if (isUnackAll.equals(true)) {
			activeEventVector = ActiveEventManager.performAckAllAction(activeEventVector, containerId, (ActiveEvent)activeEventWrapper.getValue(), false);
			isUnackAll.setValue(false);
			isChanged = true;
		}

		// suppressAll
		if (isSuppressAll.equals(true)) {
			activeEventVector = ActiveEventManager.performSuppressAllAction(activeEventVector, containerId, (ActiveEvent)activeEventWrapper.getValue(), true);
			isSuppressAll.setValue(false);
			isChanged = true;
		}

		// unsuppressAll
		if (isUnsuppressAll.equals(true)) {
			activeEventVector = ActiveEventManager.performSuppressAllAction(activeEventVector, containerId, (ActiveEvent)activeEventWrapper.getValue(),
					false);
			isUnsuppressAll.setValue(false);
			isChanged = true;
		}

		// Called even when no "all" action ran, in which case the vector is null.
		ActiveEventManager.put(activeEventVector, activeEventHashTable2Send);

		return isChanged;
	}

	/**
	 * Examines if the condition is met and a rule has to be performed. A rule
	 * is examined only if the rawEvent's className is same or descendant to
	 * the rule className. The returned rule is the next candidate for an event
	 * correlation rule.
	 * @param eventBasicRuleVector
	 *            The EventBasicRule list to scan.
	 * @param rawEvent
	 *            The subsystem raw event.
	 * @param activeEvent
	 *            The active Event on which to perform actions by the rule only
	 *            if the condition is met.
	 * @param containerData
	 *            The container to which the active event is related.
	 * @param startFrom
	 *            The index to start from when searching for a rule, so a
	 *            following search goes on after the last found rule. It is set
	 *            to the index after the last examined rule.
	 * @return The EventBasicRule which has satisfay the rawEvent, activeEvent
	 *         and container conditions.
	 */
	private static EventBasicRule getSuitableRule(EventBasicRuleVector eventBasicRuleVector, RawEvent rawEvent, ActiveEvent activeEvent, ContainerData containerData,
			IntegerWrapper startFrom) throws DortanorEventException {
		if (eventBasicRuleVector == null) {
			cat.error("EventBasicRulesManager.getSuitableRule() There are no event rules!!!");
			return null;
		}

		// The rule condition to examine
		EventBasicRule eventBasicRule = null;
		// match the first rule with the raw event attributes, active event
		// attributes and container attributes.
		boolean isSuitable = false;
		int index;
		// scan the rules from the given start index
		for (index = (startFrom.getValue()); index < eventBasicRuleVector.size() && !isSuitable; index++) {
			// 1. take the next rule in the vector
			eventBasicRule = eventBasicRuleVector.get(index);
			String rule = eventBasicRule.getName();

			// set this information for the thread
			Thread.currentThread().setName("eventrules_" + rule);

			// 2.check if the rule is active
			boolean isActive = eventBasicRule.getIsActive();

			if (isActive) { // if true keep checking
				ConditionVector conditionVector = eventBasicRule.getConditionVector();
				// A rule without conditions stops the whole search and no later rule is examined
				// for this raw event.
				if (conditionVector == null) {
					cat.error("EventBasicRulesManager.getSuitableRule() The condition attribute does not exist!!!");
					return null;
				}

				// Check if the event related to the container is suitable for the rule
				CmdbQualifiedName eventClassName = CmdbQualifiedNameFactory.createCmdbQualifiedName("",rawEvent.getClassName());
				CmdbClass cls = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(eventClassName);
				if(cls.isDescendantOf(CmdbQualifiedNameFactory.createCmdbQualifiedName("",
														eventBasicRule.getClassName()))){
					isSuitable = EventRulesUtil.isSuitableRule(rawEvent, activeEvent, containerData, conditionVector);
				}
			}
		}

		// where to start the next search for a rule
		startFrom.setValue(index);

		if (!isSuitable) {
			if (cat.isDebugEnabled())
				cat.debug("EventBasicRulesManager.getSuitableRule() No event rule was found!!!");
			return null;
		}

		return eventBasicRule;
	}

	public static StringVector beforeDeleteClass(String className) {
		StringVector ruleNames = new StringVector();
		if (className != null) {
			// Read without the lock, unlike getEventBasicRuleNames.
			for (int i1 = 0; i1 < activeEventBasicRuleVector.size(); i1++) {
				EventBasicRule rule = activeEventBasicRuleVector.get(i1);
				if (className.equals(rule.getClassName()))
					ruleNames.add(rule.getName());
			}
		}
		return ruleNames;
	}

	private void deleteClass(String className) throws Exception {
		StringVector ruleNames = new StringVector();
		if (className != null) {
			// Scans backwards so removing an element does not shift the indexes still to be
			// visited.
			for (int i1 = activeEventBasicRuleVector.size() - 1; i1 >= 0; i1--) {
				EventBasicRule rule = activeEventBasicRuleVector.get(i1);
				if (className.equals(rule.getClassName())) {
					// remove the corresponding rule
					activeEventBasicRuleVector.remove(i1);
					ruleNames.add(rule.getName());
				}
			}

			// Stores the remaining rules even when none were removed.
			installResource(activeEventBasicRuleVector.toDb(),"eventrules",guiEventRuleLayout);
		}
		if (cat.isDebugEnabled())
			cat.debug("EventBasicRulesManager.deleteClass() The removed event rules due to remove class: " + className + " is/are: " + ruleNames);
	}

	public static StringVector beforeDeleteAttrs(StringVector attrStringVector) {
		StringVector ruleNames = new StringVector();
		if (attrStringVector != null && !attrStringVector.isEmpty()) {
			for (int i1 = 0; i1 < activeEventBasicRuleVector.size(); i1++) {
				EventBasicRule rule = activeEventBasicRuleVector.get(i1);
				ConditionVector conditionVector = rule.getConditionVector();
				ActionVector actionVector = rule.getActionVector();

				for (int i2 = 0; i2 < attrStringVector.size(); i2++) {
					String attr = attrStringVector.get(i2);
					// A rule is listed once for each removed attribute it refers to, so a name may
					// appear more than once.
					if (conditionVector.consistOf(attr) || actionVector.consistOf(attr)) {
						// the rule refers to the attr string
						ruleNames.add(rule.getName());
					}
				}
			}
		}
		return ruleNames;
	}

	private void deleteAttrs(StringVector attrStringVector) throws Exception {
		StringVector ruleNames = new StringVector();
		if (attrStringVector != null && !attrStringVector.isEmpty()) {
			for (int i1 = activeEventBasicRuleVector.size() - 1; i1 >= 0; i1--) {
				EventBasicRule rule = activeEventBasicRuleVector.get(i1);
				// check if the rule/s is/are related to remove attr string
				ConditionVector conditionVector = rule.getConditionVector();
				ActionVector actionVector = rule.getActionVector();

				for (int i2 = 0; i2 < attrStringVector.size(); i2++) {
					String attr = attrStringVector.get(i2);
					if (conditionVector.consistOf(attr) || actionVector.consistOf(attr)) {
						// the rule refers to the attr string
						ruleNames.add(rule.getName());
						// remove the corresponding rule
						activeEventBasicRuleVector.remove(i1);
						// the rule is removed, skip its other attrs
						break;
					}
				}
			}

			// The stored rules are rewritten from the rule vector after removal, including when no
			// rule matched.
			installResource(activeEventBasicRuleVector.toDb(),"eventrules",guiEventRuleLayout);
		}

		if (cat.isDebugEnabled())
			cat.debug("EventBasicRulesManager.deleteAttrs() The removed event rules due to remove attrs: " + attrStringVector + " is/are: " + ruleNames);
	}
}
