/*
 * Home interface from which clients get WebMapSession remote references through the EJB container.
 */
package dortanor.server.mapserver.beans.webmap;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface WebMapSessionHome extends EJBHome {
		public WebMapSession create() throws RemoteException, CreateException;
}
