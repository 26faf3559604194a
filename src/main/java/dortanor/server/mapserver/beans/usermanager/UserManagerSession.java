package dortanor.server.mapserver.beans.usermanager;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.GuiInfo;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the user manager session bean. Each instance is created for one user (see
 * UserManagerSessionHome.create(String)) and answers with that user's views, layers and events.
 * Every method crosses an RMI boundary; transport and container failures surface as
 * RemoteException.
 */
public interface UserManagerSession extends EJBObject {

	public abstract ObjectStateHolderVector getUpdatedSymbols() throws DortanorException, RemoteException;

	/**
	 * eventsType: 1 = all events, 2 = active events, 3 = user events.
	 */
	public abstract ObjectStateHolderVector getEvents(int eventsType) throws DortanorException, RemoteException;

	/**
	 * The bean passes the second id on as the view id, so it names the view whose layer is read.
	 */
	public abstract ObjectStateHolderVector getLayer(CmdbObjectID layerId, CmdbObjectID objectId) throws DortanorException, RemoteException;

	public abstract ObjectStateHolderVector getAllViews(boolean withAttributes) throws DortanorException, RemoteException;

	public abstract ObjectStateHolderVector getUserEvents() throws DortanorException, RemoteException;

	public abstract ObjectStateHolderVector getActiveEventsOfView(CmdbObjectID viewId) throws DortanorException, RemoteException;

	public abstract ObjectStateHolderVector getMyViews() throws DortanorException, RemoteException;

	public abstract ObjectStateHolderVector getAllUserEvents() throws DortanorException, RemoteException;

	public abstract GuiInfo getAllUserQueues() throws DortanorException, RemoteException;

	/**
	 * As in getLayer, the second id is taken by the bean as the view id.
	 */
	public abstract ObjectStateHolder getLayerClassNames(CmdbObjectID layerId, CmdbObjectID objectId) throws DortanorException, RemoteException;

	/**
	 * className selects the one class of the layer whose data is read; the bean reads it from the
	 * database, not from a cache.
	 */
	public abstract ObjectStateHolderVector getLayerDataBulk(CmdbObjectID layerId, CmdbObjectID objectId, String className) throws DortanorException, RemoteException;

	/**
	 * The bean passes the second id as the view in which the path from the object up to the root
	 * is read.
	 */
	public abstract ObjectStateHolderVector getAllUntilRootOfObjectWithCache(CmdbObjectID objectId, CmdbObjectID viewId) throws DortanorException, RemoteException;

}
