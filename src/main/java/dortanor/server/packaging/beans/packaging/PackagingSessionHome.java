package dortanor.server.packaging.beans.packaging;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of PackagingSession, bound as "dortanor/PackagingSessionHome".
 */
public interface PackagingSessionHome extends EJBHome {

	/**
	 * A new session starts with no failure to resume from.
	 */
	public PackagingSession create() throws RemoteException, CreateException;

}
