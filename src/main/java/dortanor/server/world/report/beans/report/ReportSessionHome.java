package dortanor.server.world.report.beans.report;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of ReportSession, bound as "dortanor/ReportSessionHome".
 */
public interface ReportSessionHome extends EJBHome {

	/**
	 * The bean keeps no state between calls.
	 */
	public ReportSession create() throws RemoteException, CreateException;

}
