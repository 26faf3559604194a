package dortanor.server.world.pql.beans.pqlmanager;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of PQLManagerSession, bound as "dortanor/PQLManagerSessionHome".
 */
public interface PQLManagerSessionHome extends EJBHome {

	/**
	 * The bean keeps no state between calls.
	 */
	public PQLManagerSession create() throws RemoteException, CreateException;

}
