/*
 * Requests a view report string for a set of views, layers and attributes from the view query
 * manager and returns it through a MamResponse. The constructor captures all five arguments, and
 * executeQuery forwards them unchanged to getViewReport and stores the result under RESULT_KEY.
 * updateQueryWithResponse then restores the string from that key.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import org.apache.log4j.Category;

public class ViewOperationGetViewReport extends AbstractViewQuery {

	static Category cat = Category.getInstance(ViewOperationGetViewReport.class.getName());
	
	/** name of key in response holding query result */
	private static final String RESULT_KEY = "GET_VIEW_REPORT_KEY";

	/** names of views */
	private StringVector viewNames;
	
	/**
	 * The layer IDs, attribute names, user level and type below are passed as given to
	 * getViewReport; none of them is checked here.
	 */
	private CmdbIdsVector layerIds;
	
	private StringVector attrList;
	
	private int maxUserLevel;
	
	private int type;
	
	/** result of query */
	private String result;

	
	public ViewOperationGetViewReport(StringVector viewNames, CmdbIdsVector layerIds, StringVector attrList, int maxUserLevel,
			int type) {
		super();
		this.viewNames = viewNames;
		this.layerIds = layerIds;
		this.attrList = attrList;
		this.maxUserLevel = maxUserLevel;
		this.type = type;
	}

	/**
	 * Exceptions from the report call are wrapped with the response ID, so callers only see
	 * MamResponseException.
	 */
	public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
		try {
			result = manager.getViewQueryManager().getViewReport(viewNames, layerIds, attrList, maxUserLevel, type);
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
