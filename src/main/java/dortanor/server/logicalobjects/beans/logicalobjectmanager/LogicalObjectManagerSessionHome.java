/*
 * The EJB home that remote clients use to obtain LogicalObjectManagerSession instances.
 */
package dortanor.server.logicalobjects.beans.logicalobjectmanager;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of LogicalObjectManagerSession, bound as "dortanor/LogicalObjectManagerSessionHome".
 */
public interface LogicalObjectManagerSessionHome extends EJBHome {

	/**
	 * Per the EJB contract, failures during creation surface as CreateException and transport
	 * failures as RemoteException.
	 */
	public LogicalObjectManagerSession create() throws RemoteException, CreateException;

}
