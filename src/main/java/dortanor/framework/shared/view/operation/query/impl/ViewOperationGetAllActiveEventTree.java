/*
 * Returns the active or raw events of one map symbol inside a view, restricted to the view's
 * categories. It first checks the user's per-view event preference and, when events are turned
 * off, answers with an empty vector. Otherwise it asks the view query manager for the event tree
 * of a mapnode holder built from symbolId and viewId. It then keeps only events whose
 * eventbase_category is among the view's category names or adminstate. The kept vector goes into
 * the response under RESULT_KEY and into the result field.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.server.mapserver.view.MapView;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.HashSet;
import java.util.Hashtable;

import org.apache.log4j.Category;

public class ViewOperationGetAllActiveEventTree extends AbstractViewQuery {
	static Category cat = Category.getInstance(ViewOperationGetAllActiveEventTree.class.getName());
private static final String RESULT_KEY="GET_ALL_ACTIVE_EVENT_TREE_KEY";
private CmdbObjectID viewId;
private CmdbObjectID symbolId;
private boolean isRaw;
private boolean isFilterCorrEvents;
private String quickFilter;
private String userName;
private ObjectStateHolderVector result;
	public ViewOperationGetAllActiveEventTree(
		CmdbObjectID viewId,
		CmdbObjectID symbolId,
		boolean isRaw,
		boolean isFilterCorrEvents,
		String quickFilter,
		String userName
	) {
		this.viewId = viewId;
		this.symbolId = symbolId;
		this.isRaw = isRaw;
		this.isFilterCorrEvents = isFilterCorrEvents;
		this.quickFilter = quickFilter;
		this.userName = userName;
	}
	public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException{
		try {
			Hashtable userWantEvents = manager.getCacheManager().isUserWantEventsForView(userName);
			boolean isWantEvents = true;
			// Only an explicit false for viewId suppresses events; a missing table or entry leaves
			// them on.
			if (userWantEvents != null && userWantEvents.containsKey(viewId)){
				isWantEvents = ((Boolean)userWantEvents.get(viewId)).booleanValue();
				if (cat.isDebugEnabled()){
					cat.debug("view: " + viewId + ", want events: " + isWantEvents);
				}
			}
			if (!isWantEvents){
				if (cat.isDebugEnabled()){
					cat.debug("getAllActiveEventTree user dont want events on view " + viewId);
				}
				// The empty vector is still added to the response, so updateQueryWithResponse
				// finds a value rather than null.
				this.result = new ObjectStateHolderVector();
				response.addResult(RESULT_KEY, this.result);
				return;
			} 
			MapView view = manager.getCacheManager().getView(viewId);
			
			ObjectStateHolder data = new ObjectStateHolder("mapnode", 6, symbolId);
			data.setAttribute(new AttributeStateHolder("mapnode_viewID", viewId));
			ObjectStateHolderVector result;
			if (isRaw){
				result = manager.getViewQueryManager().getRawEventTree(data);
			} else {
			 result = manager.getViewQueryManager().getActiveEventsTree(data, isFilterCorrEvents, quickFilter);
			}
			HashSet viewCategories = view.getCategoryNames();
			// Lets adminstate events through whatever categories the view defines.
			viewCategories.add("adminstate");
			ObjectStateHolderVector finalRes = new ObjectStateHolderVector();
			for(int jj=0; jj<result.size(); jj++){
				ObjectStateHolder cur = result.get(jj);
				AttributeStateHolder category = cur.getAttribute("eventbase_category");
				// Events with no eventbase_category attribute are dropped.
				if (category != null){
					String catName = category.getStringValue();
					if (viewCategories.contains(catName)){
						finalRes.add(cur);
					}
				}
			}
			response.addResult(RESULT_KEY,finalRes);
			this.result = finalRes;
		} catch (DortanorException e) {
			throw new MamResponseException(e,response.getID());
		}		
	}
	public void updateQueryWithResponse(MamResponse response) {
		result = (ObjectStateHolderVector)response.getResult(RESULT_KEY);
	}
	public ObjectStateHolderVector getResult() {return result;}
}
