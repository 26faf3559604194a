/*
 * Lists the views of one user whose query contains a given object. Each match becomes a "mapview"
 * ObjectStateHolder with name and id attributes. The cache manager fills a Vector with the user's
 * views. Each view is then tested through a ViewCmdbConverter against its pql name. The matches
 * are published under RESULT_KEY and kept in the field, and updateQueryWithResponse restores them.
 * Any failure, including a bad cast, is wrapped with the response id.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.server.mapserver.mapServerUtils.ViewCmdbConverter;
import dortanor.server.mapserver.view.MapView;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

public class ViewOperationGetEventsViewList extends AbstractViewQuery {
	static Category cat = Category.getInstance(ViewOperationGetEventsViewList.class.getName());

	private static final String RESULT_KEY = "GET_EVENTS_VIEW_LIST_KEY";

	private CmdbObjectID objId;
	private String userName;

	private ObjectStateHolderVector result;

	public ViewOperationGetEventsViewList(CmdbObjectID objId, String userName){
		this.objId = objId;
		this.userName = userName;
	}

	public void executeQuery(ViewQuerySubsystemManager manager , MamResponse response) throws MamResponseException {
		try {
			ObjectStateHolderVector views = new ObjectStateHolderVector();
			Vector userViews = new Vector();
			// userViews is an out parameter filled by the cache manager. Its elements are cast to
			// MapView below, so they must be view objects.
			manager.getCacheManager().getUserViewsIds(userName,userViews);
			Iterator ii = userViews.iterator();
			while (ii.hasNext()){
				MapView view = (MapView) ii.next();
				// A new converter, bound to the manager's customer id, is built for every view
				// tested.
				boolean isInView = new ViewCmdbConverter(manager.getCustomerID()).isInTql(view.getPqlName(),objId);
				if (isInView){
					ObjectStateHolder stam = new ObjectStateHolder("mapview",7);
					stam.setAttribute(new AttributeStateHolder("name",view.getViewName()));
					stam.setAttribute(new AttributeStateHolder("id",view.getId()));
					// Only views that contain objId are added, so the result is empty when none
					// match.
					views.add(stam);
				}
			}

			result = views;
			response.addResult(RESULT_KEY,result);
		} catch (Exception e){
			throw new MamResponseException(e, response.getID());
		}
	}

	public void updateQueryWithResponse(MamResponse response) {
		result = (ObjectStateHolderVector) response.getResult(RESULT_KEY);
	}

	public ObjectStateHolderVector getResult() {
		return result;
	}

}
