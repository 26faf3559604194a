package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.operation.impl.ViewDefinitionHolders;
import dortanor.server.mapserver.view.MapView;

import java.util.Iterator;

/**
 * Returns, as the XML of a holder vector, the views whose definition has the given value in the
 * given mapview attribute (all views when no attribute is named). With addParams "true" each
 * view carries every property of its definition, otherwise its id and name only; typeDef, when
 * given, is the class name the holders are written under instead of mapview.
 */
public class ViewOperationGetViewsAsXml extends AbstractViewQuery {

	/**
	 * Key of the XML string in the response. It must match the key read in
	 * updateQueryWithResponse.
	 */
	private static final String RESULT_KEY = "GET_VIEWS_AS_XML_KEY";

	private String attrName;
	private String attrValue;
	private String addParams;
	private String typeDef;
	private String result;

	public ViewOperationGetViewsAsXml(String attrName, String attrValue, String addParams, String typeDef) {
		this.attrName = attrName;
		this.attrValue = attrValue;
		this.addParams = addParams;
		this.typeDef = typeDef;
	}

	public void executeQuery(ViewQuerySubsystemManager subsystemManager, MamResponse response)
			throws MamResponseException {
		try {
			// Boolean.valueOf is true only for "true" in any letter case. A null or any other text
			// gives the short form of each view.
			boolean withParams = Boolean.valueOf(addParams).booleanValue();
			ObjectStateHolderVector views = new ObjectStateHolderVector();
			for (Iterator it = subsystemManager.getCacheManager().getAllViews().values().iterator(); it.hasNext();) {
				MapView view = (MapView) it.next();
				// The full holder is built even for the short form, because matching runs on it
				// and the short holder takes its name from it.
				ObjectStateHolder holder = ViewDefinitionHolders.toHolder(view.getViewDefinitionData(), true);
				if (!ViewDefinitionHolders.matches(holder, attrName, attrValue)) {
					continue;
				}
				if (!withParams) {
					// Short form: a new holder with the view's id and only the name attribute
					// copied over.
					ObjectStateHolder shortHolder = new ObjectStateHolder(ViewDefinitionHolders.VIEW_CLASS,
							ViewDefinitionHolders.VIEW_SUB_SYSTEM, view.getId());
					shortHolder.setAttribute(holder.getAttribute(ViewDefinitionHolders.NAME));
					holder = shortHolder;
				}
				// A null or empty typeDef keeps the mapview class.
				if (typeDef != null && typeDef.length() > 0) {
					holder.setObjectClass(typeDef);
				}
				views.add(holder);
			}
			// When no view matches, the result is the XML of an empty vector. Views appear in the
			// order the cache map iterates them.
			result = views.toXmlString();
			response.addResult(RESULT_KEY, result);
		} catch (Exception ex) {
			// Every failure, including a cast of a cached value that is not a MapView, reaches the
			// caller wrapped with the response id.
			throw new MamResponseException(ex, response.getID());
		}
	}

	public void updateQueryWithResponse(MamResponse response) {
		result = (String) response.getResult(RESULT_KEY);
	}

	public String getResult() {
		return result;
	}
}
