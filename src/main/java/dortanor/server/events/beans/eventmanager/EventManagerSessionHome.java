package dortanor.server.events.beans.eventmanager;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of EventManagerSession, bound as "dortanor/EventManagerSessionHome".
 */
public interface EventManagerSessionHome extends EJBHome {

	/**
	 * Each call gives a session from the container. CreateException is thrown when the container
	 * cannot make one.
	 */
	public EventManagerSession create() throws RemoteException, CreateException;

}
