/*
 * Checks whether a link exists in a view, where the view is given either by ID or by name. When no
 * ID was supplied, executeQuery resolves the name to an ID with the inherited getViewIdByViewName
 * and then asks the cache manager. It stores the answer as a Boolean under RESULT_KEY for
 * updateQueryWithResponse.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class ViewOperationIsLinkExist extends AbstractViewQuery {

	/** name of key in response holding query result */
	private static final String RESULT_KEY = "IS_LINK_EXIST_KEY";

	/** id of view */
	private CmdbObjectID viewId;
	
	/** name of view */
	private String viewName;
	
	/** id of link */
	private CmdbLinkID linkId;

	/** result of query */
	private Boolean result;

	
	public ViewOperationIsLinkExist(CmdbObjectID viewId, CmdbLinkID linkId) {
		super();
		this.viewId = viewId;
		this.linkId = linkId;
	}
	
	public ViewOperationIsLinkExist(String viewName, CmdbLinkID linkId) {
		super();
		this.viewName = viewName;
		this.linkId = linkId;
	}
	
	
	public void executeQuery(ViewQuerySubsystemManager manager,	MamResponse response) throws MamResponseException {
		if (viewId == null) {
			viewId = getViewIdByViewName(manager, response, viewName);
		}

		// No try block surrounds this call, so any runtime exception from the cache manager
		// propagates unchanged instead of being wrapped with the response ID.
		boolean isLinkExist = manager.getCacheManager().isLinkExist(viewId, linkId);
		result = Boolean.valueOf(isLinkExist);
		response.addResult(RESULT_KEY, result);
	}

	public void updateQueryWithResponse(MamResponse response) {
		result = (Boolean) response.getResult(RESULT_KEY);
	}

	public Boolean getResult() {
		return result;
	}

}
