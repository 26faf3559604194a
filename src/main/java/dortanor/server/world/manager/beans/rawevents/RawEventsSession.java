package dortanor.server.world.manager.beans.rawevents;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBObject;

/**
 * Remote interface of the raw events session bean: stores raw events, flushes them, reads the raw
 * events of compound objects and removes raw events by condition.
 * Every method crosses an RMI boundary; transport and container failures surface as
 * RemoteException.
 */
public interface RawEventsSession extends EJBObject {

	public abstract void addRawEvent(Collection events) throws DortanorException, RemoteException;

	/**
	 * isForce is passed on unchanged to EventAdapter.flush.
	 */
	public abstract void flush(boolean isForce) throws DortanorException, RemoteException;

	/**
	 * rowCount applies to each container in turn, not to the total: the bean passes it to every
	 * container's query.
	 */
	public abstract ObjectStateHolderVector getCompoundRawEvents(CmdbIdsVector containerIds, int rowCount) throws DortanorException, RemoteException;

	public abstract void removeRawEventsByCondition(ObjectStateHolder condition) throws DortanorException, RemoteException;

}
