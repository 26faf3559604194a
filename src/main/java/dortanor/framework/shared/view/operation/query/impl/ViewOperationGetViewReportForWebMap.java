/*
 * Builds a fixed-shape view report for one view and one layer, turning the view ID into a name and
 * calling the same getViewReport used for multi-view reports. executeQuery assembles
 * single-element name and layer vectors and a fixed list of five map-node attributes. It then
 * stores the report string under RESULT_KEY for updateQueryWithResponse to read back.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import org.apache.log4j.Category;

public class ViewOperationGetViewReportForWebMap extends AbstractViewQuery {

	static Category cat = Category.getInstance(ViewOperationGetViewReportForWebMap.class.getName());
	
	/** name of key in response holding query result */
	private static final String RESULT_KEY = "GET_VIEW_REPORT_FOR_WEB_MAP_KEY";

	/**
	 * Fixed user-level argument passed to getViewReport in place of a caller-supplied value.
	 */
	private static final int MAX_USER_LEVEL = -1;

	/** id of view */
	private CmdbObjectID viewId;
	
	private CmdbObjectID layerId;
	
	/** result of query */
	private String result;

	
	public ViewOperationGetViewReportForWebMap(CmdbObjectID viewId, CmdbObjectID layerId) {
		super();
		this.viewId = viewId;
		this.layerId = layerId;
	}
	
	public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
		try {
			StringVector viewNames = new StringVector();
			// The name comes from the cache manager and becomes the only entry in the view-name
			// vector.
			String viewName = manager.getCacheManager().getViewName(viewId);
			viewNames.add(viewName);
			
			CmdbIdsVector layerIds = new CmdbIdsVector();
			layerIds.add(layerId);

			String[] attr = {"mapnode_label", "mapnode_status", 
					"mapnode_operstate", "mapnode_corrstate",
					"mapnode_adminstate"};
			StringVector attrList = new StringVector(attr);
			
			// The last argument is a fixed type value of 0. Any failure while building the inputs
			// or running the report is wrapped below with the response ID.
			result = manager.getViewQueryManager().getViewReport(viewNames, layerIds, attrList, MAX_USER_LEVEL, 0);
			response.addResult(RESULT_KEY, result);
		}
		catch (Exception e) {
			throw new MamResponseException(e, response.getID());
		}
	}
	
	public void updateQueryWithResponse(MamResponse response) {
		result = (String) response.getResult(RESULT_KEY);
	}

	public String getResult() {
		return result;
	}

}
