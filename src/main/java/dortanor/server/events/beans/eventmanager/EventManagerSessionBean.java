/*
 * Forwards each remote event manager call to the active event manager, the rule managers, the
 * command manager, PerformCommand or a message receiver. Results come back unchanged, and their
 * DortanorException reaches the caller. A call on ActiveEventManager, EventBasicRulesManager,
 * EventTimeRulesManager or CommandManager is preceded by that class's getInstance. The
 * PerformCommand and durable subscriber calls take no instance.
 */
package dortanor.server.events.beans.eventmanager;

import dortanor.common.events.eventmanager.MessageReceiverOnDemand;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.vectors.ActionVector;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ConditionVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.server.events.activeevent.ActiveEventManager;
import dortanor.server.events.activeevent.ContainerManager;
import dortanor.server.events.activeevent.EventBasicRulesManager;
import dortanor.server.events.activeevent.EventTimeRulesManager;
import dortanor.server.events.command.CommandManager;
import dortanor.server.events.command.PerformCommand;
import dortanor.server.model.beans.DortanorSessionModel;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.List;
import java.util.Map;

/**
 * The event manager session bean: each method hands on to the active event manager, the event and
 * time rules managers, the event commands or the event topic. The managers keep their tables in
 * static members that their getInstance fills, so each method takes the instance first.
 */
public class EventManagerSessionBean extends DortanorSessionModel {

	public int initActiveEvent() throws DortanorException {
		// The returned instance is dropped. Without this line, the static initActiveEvent could
		// run before getInstance had ever been called in this server.
		ActiveEventManager.getInstance();
		return ActiveEventManager.initActiveEvent();
	}

	/**
	 * The bean does not check hoursOld; zero or negative values reach ActiveEventManager as given.
	 */
	public int initActiveEvent(int hoursOld) throws DortanorException {
		ActiveEventManager.getInstance();
		return ActiveEventManager.initActiveEvent(hoursOld);
	}

	public void saveActiveEvent() throws DortanorException {
		ActiveEventManager.getInstance();
		ActiveEventManager.saveActiveEvent();
	}

	public void checkSyncActiveEvent() throws DortanorException {
		ActiveEventManager.getInstance();
		ActiveEventManager.checkSyncActiveEvent();
	}

	public List getActiveEventVectorByFilter(ConditionVector conditionVector) throws DortanorException {
		ActiveEventManager.getInstance();
		return ActiveEventManager.getActiveEventVectorByFilter(conditionVector);
	}

	public ObjectStateHolderVector getActiveEventVector4QuickFilter(CmdbIdsVector containerIds, String oshXml) throws DortanorException {
		ActiveEventManager.getInstance();
		return ActiveEventManager.getActiveEventVector4QuickFilter(containerIds, oshXml);
	}

	public ObjectStateHolderVector getActiveEventsByPqlAndFilter(String pqlName, String conditionSHVXml) throws DortanorException {
		ActiveEventManager.getInstance();
		return ActiveEventManager.getActiveEventsByPqlAndFilter(pqlName, conditionSHVXml);
	}

	public ObjectStateHolder getEventStatistics(CmdbIdsVector idVector, String category) throws DortanorException {
		ActiveEventManager.getInstance();
		return ActiveEventManager.getEventStatistics(idVector, category);
	}

	/**
	 * ContainerManager answers this call, yet it is ActiveEventManager's instance that is taken
	 * first, as in ackCompound below.
	 */
	public Map getObjectVectorState(ObjectStateHolderVector oshv) throws DortanorException {
		ActiveEventManager.getInstance();
		return ContainerManager.getObjectVectorState(oshv);
	}

	/**
	 * Declares plain Exception, so any checked failure of ActiveEventManager.performAllAction
	 * passes to the caller as thrown.
	 */
	public void performAllAction(CmdbIdsVector objectIdVector, String category, String methodName) throws Exception {
		ActiveEventManager.getInstance();
		ActiveEventManager.performAllAction(objectIdVector, category, methodName);
	}

	/**
	 * Actions go through CommandManager, so here only its instance is taken, not the active event
	 * manager's.
	 */
	public void performActions(ActionVector actions, ObjectStateHolder symbol, String eventId) throws DortanorException {
		CommandManager.getInstance();
		CommandManager.performActions(actions, symbol, eventId);
	}

	public void ackCompound(String containerSHVXml, String category, String userName) throws DortanorException {
		ActiveEventManager.getInstance();
		ContainerManager.ackCompound(containerSHVXml, category, userName);
	}

	public void removeEventsByCategory(StringVector categoryStringVector) throws DortanorException {
		ActiveEventManager.getInstance();
		ActiveEventManager.removeEventsByCategory(categoryStringVector);
	}

	/**
	 * Activation is an instance method of the rules manager, so the instance from getInstance is
	 * used directly; the name and delete lookups below are static calls.
	 */
	public void activateEventRule(String ruleName, boolean isActive) throws DortanorException {
		EventBasicRulesManager.getInstance().activateRule(ruleName, isActive);
	}

	/**
	 * getInstance is called only for its effect; the names come from the static
	 * getEventBasicRuleNames.
	 */
	public StringVector getEventRuleNames() throws DortanorException {
		EventBasicRulesManager.getInstance();
		return EventBasicRulesManager.getEventBasicRuleNames();
	}

	public StringVector beforeDeleteClass4EventRules(String className) throws DortanorException {
		EventBasicRulesManager.getInstance();
		return EventBasicRulesManager.beforeDeleteClass(className);
	}

	public StringVector beforeDeleteAttrs4EventRules(StringVector attrNames) throws DortanorException {
		EventBasicRulesManager.getInstance();
		return EventBasicRulesManager.beforeDeleteAttrs(attrNames);
	}

	/**
	 * Same split as for event rules: time rule activation uses the instance, while the name and
	 * delete lookups are static.
	 */
	public void activateTimeRule(String ruleName, boolean isActive) throws DortanorException {
		EventTimeRulesManager.getInstance().activateRule(ruleName, isActive);
	}

	public StringVector getTimeRuleNames() throws DortanorException {
		EventTimeRulesManager.getInstance();
		return EventTimeRulesManager.getEventTimeRuleNames();
	}

	public StringVector beforeDeleteClass4TimeRules(String className) throws DortanorException {
		EventTimeRulesManager.getInstance();
		return EventTimeRulesManager.beforeDeleteClass(className);
	}

	public StringVector beforeDeleteAttrs4TimeRules(StringVector attrNames) throws DortanorException {
		EventTimeRulesManager.getInstance();
		return EventTimeRulesManager.beforeDeleteAttrs(attrNames);
	}

	/**
	 * Running a single time rule is also an instance method, addressed by the rule's object id.
	 */
	public void performEventTimeRule(CmdbObjectID eventTimeRuleId) throws DortanorException {
		EventTimeRulesManager.getInstance().performEventTimeRule(eventTimeRuleId);
	}

	/**
	 * No manager instance is taken before PerformCommand's static calls.
	 */
	public void sendEvent(ParamHashTable params) throws DortanorException {
		PerformCommand.sendEvent(params);
	}

	public void sendEventToUserGroup(ParamHashTable params, ObjectStateHolder userOrGroupOsh) throws DortanorException {
		PerformCommand.sendEventToUserGroup(params, userOrGroupOsh);
	}

	/**
	 * This method and execute declare no checked exception, so PerformCommand.sendMail and execute
	 * throw none here, although the interface declares DortanorException for them.
	 */
	public void sendMail(ParamHashTable params) {
		PerformCommand.sendMail(params);
	}

	public void execute(ParamHashTable params) {
		PerformCommand.execute(params);
	}

	/**
	 * The id is the client id the durable subscriber was registered under.
	 */
	public void unRegisterDurableSubscriber(String durableSubscriberId) throws DortanorException {
		// A new receiver is built for each call, and the bean keeps none between calls.
		new MessageReceiverOnDemand().removeClient(durableSubscriberId);
	}
}
