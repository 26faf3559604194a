/*
 * EJB home interface whose create method hands clients a remote MamApiSession reference.
 */
package dortanor.framework.client.manage.api.beans.api;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface MamApiSessionHome extends EJBHome {
    public MamApiSession create() throws RemoteException, CreateException;

}
