/*
 * Walks every view in the cache manager, turns each definition into a mapview holder and keeps the
 * view's name when ViewDefinitionHolders.matches accepts the holder. The names go into one holder
 * without an id, as a StringVector under the mapview_name attribute. That holder is both the
 * result field on the server side and, under RESULT_KEY, the value that updateQueryWithResponse
 * reads back.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.operation.impl.ViewDefinitionHolders;
import dortanor.server.mapserver.view.MapView;

import java.util.Iterator;

/**
 * Returns the names of the views whose definition has the given value in the given mapview
 * attribute (all views when no attribute is named), as the mapview_name attribute of one
 * mapview holder.
 */
public class ViewOperationGetAllViewsNamesForWeb extends AbstractViewQuery {

	private static final String RESULT_KEY = "GET_ALL_VIEWS_NAMES_FOR_WEB_KEY";

	private String attrName;
	private String attrValue;
	private ObjectStateHolder result;

	public ViewOperationGetAllViewsNamesForWeb(String attrName, String attrValue) {
		this.attrName = attrName;
		this.attrValue = attrValue;
	}

	public void executeQuery(ViewQuerySubsystemManager subsystemManager, MamResponse response)
			throws MamResponseException {
		try {
			StringVector names = new StringVector();
			for (Iterator it = subsystemManager.getCacheManager().getAllViews().values().iterator(); it.hasNext();) {
				MapView view = (MapView) it.next();
				// The TQL name is included so a filter on mapview_pqlID can match; boolean flags
				// compare as "true" or "false".
				ObjectStateHolder holder = ViewDefinitionHolders.toHolder(view.getViewDefinitionData(), true);
				if (ViewDefinitionHolders.matches(holder, attrName, attrValue)) {
					// The name comes from the view itself, not from the holder's mapview_name
					// attribute.
					names.add(view.getViewName());
				}
			}
			ObjectStateHolder namesHolder = new ObjectStateHolder(ViewDefinitionHolders.VIEW_CLASS,
					ViewDefinitionHolders.VIEW_SUB_SYSTEM);
			namesHolder.setAttribute(new AttributeStateHolder(ViewDefinitionHolders.NAME, names));
			result = namesHolder;
			response.addResult(RESULT_KEY, result);
		} catch (Exception ex) {
			throw new MamResponseException(ex, response.getID());
		}
	}

	public void updateQueryWithResponse(MamResponse response) {
		result = (ObjectStateHolder) response.getResult(RESULT_KEY);
	}

	public ObjectStateHolder getResult() {
		return result;
	}
}
