package dortanor.server.correlation.beans.correlationmanager;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.vectors.StringVector;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.EJBObject;

/**
 * Remote interface of the correlation manager session bean: topology rule activation and listing,
 * correlation data saving and the root cause maps built for the clients.
 * Every method crosses an RMI boundary; transport and container failures surface as
 * RemoteException.
 */
public interface CorrelationManagerSession extends EJBObject {

	/**
	 * Methods of this interface that declare no DortanorException report a failure to build the
	 * rules manager as EJBException. A remote caller receives that as RemoteException.
	 */
	public abstract void activateRule(String ruleName, boolean isActive) throws DortanorException, RemoteException;

	public abstract StringVector retrieveTopologyRules() throws RemoteException;

	public abstract void saveCorrelation() throws DortanorException, RemoteException;

	/**
	 * The Hashtable built by the rules manager for the event container and category is serialized
	 * back to the caller.
	 */
	public abstract Hashtable getBaseRootCause(EventContainerId objectId, String category) throws DortanorException, RemoteException;

	/**
	 * In the bean this removes the stored data of the map with that id.
	 */
	public abstract void closeMap(Integer mapId) throws DortanorException, RemoteException;

	public abstract StringVector getTopologyRulesNamesBasedOnPql(String pqlName) throws RemoteException;

	public abstract StringVector ruleNamesContainingDeletedAttr(StringVector deletedAttrNames) throws RemoteException;

}
