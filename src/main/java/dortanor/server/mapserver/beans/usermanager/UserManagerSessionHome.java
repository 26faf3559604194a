package dortanor.server.mapserver.beans.usermanager;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of UserManagerSession, bound as "dortanor/UserManagerSessionHome".
 * The session is created for the named user.
 */
public interface UserManagerSessionHome extends EJBHome {

	/**
	 * The bean keeps userName and uses it for every later call of the session.
	 */
	public UserManagerSession create(String userName) throws RemoteException, CreateException;

}
