package dortanor.server.world.manager.beans.manager;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the world manager session bean: creates, updates and removes objects of the
 * world model and resolves the real class of objects.
 * Every method crosses an RMI boundary; transport and container failures surface as
 * RemoteException.
 */
public interface WorldManagerSession extends EJBObject {

	/**
	 * The result is passed back just as WorldManagerDAO returns it; callers must cast it.
	 */
	public abstract Object createObject(ObjectStateHolder osh) throws DortanorException, RemoteException;

	/**
	 * The ids come back from WorldManagerDAO.createObjectBulk unchanged.
	 */
	public abstract CmdbIdsVector createObjectBulk(ObjectStateHolderVector bulk) throws DortanorException, RemoteException;

	public abstract void updateObjectBulk(ObjectStateHolderVector bulk) throws DortanorException, RemoteException;

	public abstract void removeObject(ObjectStateHolder osh) throws DortanorException, RemoteException;

	/**
	 * All the given ids are removed as objects of the one named class.
	 */
	public abstract void removeGroup(CmdbIdsVector bulk, String className) throws DortanorException, RemoteException;

	/**
	 * Sets the real object class on each holder of the vector.
	 */
	public abstract void getObjectClass(ObjectStateHolderVector vector) throws DortanorException, RemoteException;

}
