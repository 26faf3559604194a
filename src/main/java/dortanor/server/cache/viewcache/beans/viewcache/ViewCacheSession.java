package dortanor.server.cache.viewcache.beans.viewcache;

import dortanor.framework.shared.manage.customer.id.MamCustomerID;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.EJBObject;

/**
 * Remote interface of the view cache session bean: the changes recorded for a view since a given
 * time, as kept by the view cache manager.
 * Every method crosses an RMI boundary; transport and container failures surface as
 * RemoteException.
 */
public interface ViewCacheSession extends EJBObject {

	/**
	 * customerId and timestamp are handed unchanged to the view cache manager. The returned list
	 * is serialized back to the caller.
	 */
	public abstract ArrayList getViewChanges(MamCustomerID customerId, CmdbObjectID viewId, double timestamp) throws RemoteException;

}
