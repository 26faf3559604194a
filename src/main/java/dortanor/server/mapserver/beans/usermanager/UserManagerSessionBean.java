/*
 * Answers one user's map-server queries. Each public method builds a view operation and runs it
 * through the private execute helper, in a context made from the default customer and the user
 * name fixed at ejbCreate. It then reads the result back from the operation object. execute
 * discards whatever executeOperation returns, so getResult must be called only after execute.
 * getLayer and getAllViews convert the result with MapUtils.transformVectorToOSHV; the other
 * methods return it as it is.
 */
package dortanor.server.mapserver.beans.usermanager;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.MapUtils;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.manage.operation.MamOperation;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetActiveEventsOfUserViews;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetAllSymbolViews;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetAllUntilRootOfObject;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetLayer;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetLayerClasses;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetLayerDataFromDb;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetMyViewFolders;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetUserEvents;
import dortanor.server.model.beans.DortanorSessionModel;
import dortanor.server.security.UserManagerDAO;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Hashtable;

import javax.ejb.CreateException;

/**
 * Session bean of UserManagerSession, made for one user: its calls run the view operations of the
 * map server for the default customer in that user's context.
 */
public class UserManagerSessionBean extends DortanorSessionModel {

	/**
	 * Set once by ejbCreate, and stays null until then. Every operation context uses it as the
	 * user, and getUserEvents and getMyViews also pass it as a query argument.
	 */
	private String userName;

	/**
	 * Stores the name without any check, and whatever is given becomes the user of every later
	 * operation context.
	 */
	public void ejbCreate(String userName) throws CreateException {
		this.userName = userName;
	}

	public ObjectStateHolderVector getLayer(CmdbObjectID layerId, CmdbObjectID viewId) throws DortanorException {
		ViewOperationGetLayer operation = new ViewOperationGetLayer(layerId, viewId, null);
		execute(operation);
		// The raw result is turned into an ObjectStateHolderVector by MapUtils, whereas most other
		// methods here return getResult() directly.
		return MapUtils.transformVectorToOSHV(operation.getResult());
	}

	public ObjectStateHolderVector getAllViews(boolean withAttributes) throws DortanorException {
		ViewOperationGetAllSymbolViews operation = new ViewOperationGetAllSymbolViews();
		execute(operation);
		return MapUtils.transformVectorToOSHV(operation.getResult());
	}

	public ObjectStateHolderVector getUserEvents() throws DortanorException {
		// The user id is looked up through UserManagerDAO on every call rather than kept in the
		// bean, and it is passed along with the name.
		ViewOperationGetUserEvents operation = new ViewOperationGetUserEvents(UserManagerDAO.getInstance().getUserID(userName), userName);
		execute(operation);
		return operation.getResult();
	}

	public ObjectStateHolderVector getActiveEventsOfView(CmdbObjectID viewId) throws DortanorException {
		// The operation takes a table of views, so the single view is wrapped in a one-entry
		// Hashtable mapped to TRUE. A null viewId makes Hashtable.put throw NullPointerException.
		Hashtable views = new Hashtable();
		views.put(viewId, Boolean.TRUE);
		ViewOperationGetActiveEventsOfUserViews operation = new ViewOperationGetActiveEventsOfUserViews(views);
		execute(operation);
		return operation.getResult();
	}

	public ObjectStateHolderVector getMyViews() throws DortanorException {
		ViewOperationGetMyViewFolders operation = new ViewOperationGetMyViewFolders(userName);
		execute(operation);
		return operation.getResult();
	}

	public ObjectStateHolder getLayerClassNames(CmdbObjectID layerId, CmdbObjectID viewId) throws DortanorException {
		// The constructor takes the view first and then the layer, which is the reverse of this
		// method's parameter order.
		ViewOperationGetLayerClasses operation = new ViewOperationGetLayerClasses(viewId, layerId);
		execute(operation);
		return operation.getResult();
	}

	public ObjectStateHolderVector getLayerDataBulk(CmdbObjectID layerId, CmdbObjectID viewId, String className) throws DortanorException {
		// As in getLayerClassNames, the view and layer are swapped relative to the parameters, and
		// the trailing false goes in as the operation's fourth argument.
		ViewOperationGetLayerDataFromDb operation = new ViewOperationGetLayerDataFromDb(viewId, layerId, className, false);
		execute(operation);
		return operation.getResult();
	}

	public ObjectStateHolderVector getAllUntilRootOfObjectWithCache(CmdbObjectID objectId, CmdbObjectID viewId) throws DortanorException {
		ViewOperationGetAllUntilRootOfObject operation = new ViewOperationGetAllUntilRootOfObject(objectId, viewId);
		execute(operation);
		return operation.getResult();
	}

	/**
	 * Creates a local-type MAM API on each call and runs the operation under the default customer
	 * and this session's user. Any exception from executeOperation propagates, and the result
	 * stays on the operation for the caller to read.
	 */
	private void execute(MamOperation operation) {
		MamApiFactory.createAPI(MamApi.LOCAL_TYPE).executeOperation(operation, MamContextFactory.create(MamConstants.Customer.Default.ID, userName));
	}
}
