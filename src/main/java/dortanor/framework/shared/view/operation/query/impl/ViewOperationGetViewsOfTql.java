/*
 * Lists the views built on a named TQL as ObjectStateHolder entries, each carrying the view ID and
 * its mapview_name attribute. executeQuery asks the cache manager for the view IDs of the TQL and
 * looks up each view's name. It stores the filled vector under RESULT_KEY for
 * updateQueryWithResponse.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.manager.CacheManager;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class ViewOperationGetViewsOfTql extends AbstractViewQuery {

	/** name of key in response holding query result */
	private static final String RESULT_KEY = "GET_VIEWS_OF_TQL_KEY";
	
	/** name of TQL */
	private String pqlName;
	
	/** result of query */
	private ObjectStateHolderVector result;

	
	public ViewOperationGetViewsOfTql(String pqlName) {
		super();
		this.pqlName = pqlName;
	}
	
	public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
		try {
			ObjectStateHolderVector viewsOfPql = new ObjectStateHolderVector();
			
			CacheManager cacheManager = manager.getCacheManager();
			CmdbIdsVector allViews = cacheManager.getViewsOfPql(pqlName);
			// A null ID list yields an empty result vector rather than null. Entries keep the
			// order of the ID list, so IDs A and B give holders for A, then B.
			if(allViews != null)
				for(int k = 0; k < allViews.size(); k++) {
					CmdbObjectID viewId = (CmdbObjectID)allViews.get(k);
					// The type name and the numeric 7 are the same fixed values for every holder;
					// only the view ID and the name vary.
					ObjectStateHolder tmp = new ObjectStateHolder("mapview", 7, viewId);
					String viewName = cacheManager.getViewName(viewId);
					tmp.setAttribute(new AttributeStateHolder("mapview_name", viewName));
					
					viewsOfPql.add(tmp);
				}
			result= viewsOfPql;
			response.addResult(RESULT_KEY, result);
		}
		catch (Exception e) {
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
