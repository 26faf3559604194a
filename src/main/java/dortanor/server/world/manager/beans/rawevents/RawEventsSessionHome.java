package dortanor.server.world.manager.beans.rawevents;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of RawEventsSession, bound as "dortanor/RawEventsSessionHome".
 */
public interface RawEventsSessionHome extends EJBHome {

	/**
	 * Every call goes to the shared queue or viewer; no session state.
	 */
	public RawEventsSession create() throws RemoteException, CreateException;

}
