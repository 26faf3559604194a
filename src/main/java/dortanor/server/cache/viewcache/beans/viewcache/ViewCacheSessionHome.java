package dortanor.server.cache.viewcache.beans.viewcache;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of ViewCacheSession, bound as "dortanor/ViewCacheSessionHome".
 */
public interface ViewCacheSessionHome extends EJBHome {

	/**
	 * Each call gives a session from the container. CreateException is thrown when the container
	 * cannot make one.
	 */
	public ViewCacheSession create() throws RemoteException, CreateException;

}
