package dortanor.server.collectors.beans.utilities;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.vectors.StringVector;

import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the collectors utilities session bean: discovery resources, the discovery
 * patterns that use a TQL, and the objects that enter or leave the collectors TQL results.
 * Every method crosses an RMI boundary; transport and container failures surface as
 * RemoteException.
 */
public interface CollectorsUtilitiesSession extends EJBObject {

	/**
	 * resourceType indexes CollectorsConstants.RESOURCE_NAMES in the bean. A value outside that
	 * array fails before any query.
	 */
	public abstract String[] getAllDiscoveryResources(int resourceType) throws DortanorException, RemoteException;

	/**
	 * Returns the ids of the discovery patterns the TQL triggers, active or not.
	 */
	public abstract StringVector getPatternsForPql(String pqlName) throws DortanorException, RemoteException;

	public abstract void handleTqlObjectsAdded(String patternName, CmdbObjects objects) throws DortanorException, RemoteException;

	public abstract void handleTqlObjectsRemoved(String patternName, CmdbObjects objects) throws DortanorException, RemoteException;

}
