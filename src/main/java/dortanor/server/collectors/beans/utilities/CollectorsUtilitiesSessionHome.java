/*
 * Clients look up this home and call create to get a CollectorsUtilitiesSession stub; creation
 * failures arrive as CreateException, transport failures as RemoteException.
 */
package dortanor.server.collectors.beans.utilities;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of CollectorsUtilitiesSession, bound as "dortanor/CollectorsUtilitiesSessionHome".
 */
public interface CollectorsUtilitiesSessionHome extends EJBHome {

	public CollectorsUtilitiesSession create() throws RemoteException, CreateException;

}
