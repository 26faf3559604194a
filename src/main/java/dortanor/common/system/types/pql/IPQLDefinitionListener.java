package dortanor.common.system.types.pql;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;

import java.rmi.RemoteException;

/**
 * Implemented by listeners of PQL definition changes.
 * 
 */
public interface IPQLDefinitionListener
{
	/**
	 * Called when new PQL is defined
	 * @param pql PQL definition
	 * @throws DortanorException
	 * @throws RemoteException
	 */
	public void addPQL(ObjectStateHolder pql) throws DortanorException, RemoteException;

	/**
	 * Called when existing PQL is deleted
	 * @param oid
	 * @param ownerType
	 * @throws DortanorException
	 * @throws RemoteException
	 */
	public void removePQL(int oid, String ownerType)
		throws DortanorException, RemoteException;

	/**
	 * Called when existing PQL is changed.
	 * @param pql
	 * @throws DortanorException
	 * @throws RemoteException
	 */
	public void updatePQL(ObjectStateHolder pql) throws DortanorException, RemoteException;
}
