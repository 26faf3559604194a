/*
 * Fetches the light form of one view, a MapViewLight, from the cache manager by its id.
 * executeQuery sets the result and adds it to the response under RESULT_KEY, wrapping any failure
 * with the response id. updateQueryWithResponse restores the result from a response for getResult.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.mapsymbols.MapViewLight;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import org.apache.log4j.Category;

public class ViewOperationGetViewLightById extends AbstractViewQuery {

	static Category cat = Category.getInstance(ViewOperationGetViewLightById.class.getName());
	
	private static final String RESULT_KEY = "GET_VIEW_LIGHT_BY_ID_KEY";
	
	private CmdbObjectID viewId;
    
	private MapViewLight result;

	/**
	 * Constructor
	 * @param viewId
	 */
	public ViewOperationGetViewLightById(CmdbObjectID viewId) {
		this.viewId = viewId;
	}
	
	public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
		try {
            // A null from getViewLight is not checked and is added to the response as is.
            result = manager.getCacheManager().getViewLight(viewId);
            response.addResult(RESULT_KEY, result);
            
        } catch (Exception e) {
            throw new MamResponseException(e, response.getID());
        }
	}

	public void updateQueryWithResponse(MamResponse response) {
		result = (MapViewLight) response.getResult(RESULT_KEY);
	}

	public MapViewLight getResult() {
		return result;
	}
}
