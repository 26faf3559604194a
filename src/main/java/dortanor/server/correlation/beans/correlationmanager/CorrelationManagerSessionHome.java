/*
 * Clients look up this home and call create to get a CorrelationManagerSession stub; creation
 * failures arrive as CreateException, transport failures as RemoteException.
 */
package dortanor.server.correlation.beans.correlationmanager;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of CorrelationManagerSession, bound as "dortanor/CorrelationManagerSessionHome".
 */
public interface CorrelationManagerSessionHome extends EJBHome {

	public CorrelationManagerSession create() throws RemoteException, CreateException;

}
