package dortanor.server.world.manager.beans.manager;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of WorldManagerSession, bound as "dortanor/WorldManagerSessionHome".
 */
public interface WorldManagerSessionHome extends EJBHome {

	/**
	 * The bean keeps no state, so any instance serves a call.
	 */
	public WorldManagerSession create() throws RemoteException, CreateException;

}
