/*
 * Declares the remote calls of the event manager session. EventManagerSessionBean does not
 * implement this interface; it supplies a method with the same name and parameters for each call.
 * Most calls reach the active event manager or the rule managers. The four command calls and the
 * subscriber call reach PerformCommand or a message receiver without any manager.
 */
package dortanor.server.events.beans.eventmanager;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.vectors.ActionVector;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ConditionVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * Remote interface of the event manager session bean: active events (load, save, filter, actions
 * on them), event and time rules, event commands and the durable subscribers of the event topic.
 * Every method crosses an RMI boundary; transport and container failures surface as
 * RemoteException.
 */
public interface EventManagerSession extends EJBObject {

	/**
	 * Both forms return the int that ActiveEventManager.initActiveEvent gives back; the bean
	 * passes it on unchanged.
	 */
	public abstract int initActiveEvent() throws DortanorException, RemoteException;

	public abstract int initActiveEvent(int hoursOld) throws DortanorException, RemoteException;

	public abstract void saveActiveEvent() throws DortanorException, RemoteException;

	public abstract void checkSyncActiveEvent() throws DortanorException, RemoteException;

	/**
	 * Filters arrive in two shapes: here as a ConditionVector, and in the quick filter and TQL
	 * filter below as XML strings.
	 */
	public abstract List getActiveEventVectorByFilter(ConditionVector conditionVector) throws DortanorException, RemoteException;

	public abstract ObjectStateHolderVector getActiveEventVector4QuickFilter(CmdbIdsVector containerIds, String oshXml) throws DortanorException, RemoteException;

	public abstract ObjectStateHolderVector getActiveEventsByPqlAndFilter(String pqlName, String conditionSHVXml) throws DortanorException, RemoteException;

	public abstract ObjectStateHolder getEventStatistics(CmdbIdsVector idVector, String category) throws DortanorException, RemoteException;

	/**
	 * ContainerManager, not ActiveEventManager, answers this call, as it also does for
	 * ackCompound.
	 */
	public abstract Map getObjectVectorState(ObjectStateHolderVector oshv) throws DortanorException, RemoteException;

	/**
	 * This is the only call that declares Exception, so a caller must be ready for any checked
	 * failure from performAllAction.
	 */
	public abstract void performAllAction(CmdbIdsVector objectIdVector, String category, String methodName) throws Exception, RemoteException;

	public abstract void performActions(ActionVector actions, ObjectStateHolder symbol, String eventId) throws DortanorException, RemoteException;

	public abstract void ackCompound(String containerSHVXml, String category, String userName) throws DortanorException, RemoteException;

	public abstract void removeEventsByCategory(StringVector categoryStringVector) throws DortanorException, RemoteException;

	public abstract void activateEventRule(String ruleName, boolean isActive) throws DortanorException, RemoteException;

	public abstract StringVector getEventRuleNames() throws DortanorException, RemoteException;

	public abstract StringVector beforeDeleteClass4EventRules(String className) throws DortanorException, RemoteException;

	public abstract StringVector beforeDeleteAttrs4EventRules(StringVector attrNames) throws DortanorException, RemoteException;

	public abstract void activateTimeRule(String ruleName, boolean isActive) throws DortanorException, RemoteException;

	public abstract StringVector getTimeRuleNames() throws DortanorException, RemoteException;

	public abstract StringVector beforeDeleteClass4TimeRules(String className) throws DortanorException, RemoteException;

	public abstract StringVector beforeDeleteAttrs4TimeRules(StringVector attrNames) throws DortanorException, RemoteException;

	public abstract void performEventTimeRule(CmdbObjectID eventTimeRuleId) throws DortanorException, RemoteException;

	/**
	 * These four go straight to PerformCommand's static methods, and no manager instance is taken
	 * first.
	 */
	public abstract void sendEvent(ParamHashTable params) throws DortanorException, RemoteException;

	public abstract void sendEventToUserGroup(ParamHashTable params, ObjectStateHolder userOrGroupOsh) throws DortanorException, RemoteException;

	public abstract void sendMail(ParamHashTable params) throws DortanorException, RemoteException;

	public abstract void execute(ParamHashTable params) throws DortanorException, RemoteException;

	/**
	 * The bean builds a new MessageReceiverOnDemand for each call to remove the client.
	 */
	public abstract void unRegisterDurableSubscriber(String durableSubscriberId) throws DortanorException, RemoteException;

}
