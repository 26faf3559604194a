/*
 * Collects, across every view id the cache lists for a user, the symbol nodes the layer manager
 * accepts for a label. Each cached view tree is walked breadth-first, and each SymbolNode is
 * tested by isSymboleShouldAddded with case-insensitive, partial-word and with-path flags fixed.
 * The combined list is optionally sorted by one attribute, optionally gets category type
 * definitions appended, and is returned under a fixed key. The client restores the list through
 * updateQueryWithResponse.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.tools.CategoryTools;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.manager.CacheManager;
import dortanor.framework.shared.view.manager.LayerManager;
import dortanor.server.mapserver.view.MapView;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

/**
 * Finds the symbols matching a label in all views of a user
 * 
 */
public class ViewOperationFindInUserViews extends AbstractViewQuery {

	static Category cat = Category.getInstance(ViewOperationFindInUserViews.class.getName());

	private static final String RESULT_KEY = "FIND_IN_USER_VIEWS_KEY";

	private String label;
	private String userName;
	/**
	 * When null, no sort is done and results stay in view order, then tree order.
	 */
	private String attrName;
	private boolean isAcsending;
	/**
	 * When true, a category type-definition holder is appended after sorting, so it always ends up
	 * last.
	 */
	private boolean isTypeDefs;
	private ObjectStateHolderVector result;

	public ViewOperationFindInUserViews(String label, String userName, String attrName,
										boolean isAcsending, boolean isTypeDefs) {
		super();
		this.label = label;
		this.userName = userName;
		this.attrName = attrName;
		this.isAcsending = isAcsending;
		this.isTypeDefs = isTypeDefs;
	}


	public void executeQuery(ViewQuerySubsystemManager viewQueryManager, MamResponse response)throws MamResponseException {
		try {
			final ObjectStateHolderVector allResults = new ObjectStateHolderVector();
			final CacheManager cacheManager = viewQueryManager.getCacheManager();

			Vector returnView = null;

			CmdbIdsVector userViewsIds = cacheManager.getUserViewsIds(userName, returnView);
			// Views are searched in the order of the returned id list, and each view's matches are
			// appended in that order.
			for(int nn=0;nn<userViewsIds.size();nn++){
				CmdbObjectID viewId = (CmdbObjectID)userViewsIds.get(nn);
				if (cat.isDebugEnabled()) {cat.debug("do for view "+viewId);}
				MapView view =  cacheManager.getView(viewId);
				// A view id with no cached view is skipped with only a debug log, so one missing
				// view does not fail the whole query.
				if(view!=null){
					String viewName = view.getViewName();
					if (cat.isDebugEnabled()) {cat.debug("view name is " +viewName);}
					// The label field is searched with case-insensitive, partial-word matching and
					// with path information included; these flags are not configurable from the
					// constructor.
					ObjectStateHolderVector viewResult = findObjectsInView(viewQueryManager, false, false, label, true,view);
					if(viewResult.size()>0){
						allResults.addAll(viewResult);
					}
				}else{
					if (cat.isDebugEnabled()) {cat.debug("view "+viewId  +" was not found ");}
				}
			}

			if (attrName != null) {
				if (cat.isDebugEnabled()) {cat.debug("sorting by: " + attrName + " acsending: " + isAcsending);}
				// Sorting runs once over the merged list, so the order spans all views and is not
				// kept per view.
				allResults.sort(attrName, isAcsending);
			}
			if(isTypeDefs){
				// Added after the sort so this entry is never reordered among the symbol results.
				ObjectStateHolder categoryDefs = CategoryTools.getAllCategoriesTypeDefsIncludeAdmin();
				if (cat.isDebugEnabled()) {cat.debug("add type defs");}
				allResults.add(categoryDefs);
			}
			
			// The list is stored in the response and also kept in result for server-side callers
			// of getResult.
			response.addResult(RESULT_KEY,allResults);

			result=allResults;
		} catch (Exception ex) {
			// Failures from the cache, sorting or type-definition lookup are wrapped with the
			// response id; failures inside a single view's walk are handled in findObjectsInView.
			throw new MamResponseException(ex, response.getID());
		}
	}

	/**
	 * Walks the view tree breadth-first and keeps each non-null holder the layer manager returns
	 * for a SymbolNode. If an exception occurs, it is logged and the matches found so far are
	 * still returned, so the caller moves on to the next view.
	 */
	private ObjectStateHolderVector findObjectsInView(ViewQuerySubsystemManager viewQueryManager,
								boolean isCaseSensitive, boolean isWholeWord, String label, boolean isWithPath,MapView view) {
		if (cat.isDebugEnabled()){cat.debug("in findObjectInView");}
		ObjectStateHolderVector objectsInView=new ObjectStateHolderVector();
		try {
			LayerManager lm = viewQueryManager.getLayerManager();
			for (Enumeration ee = view.getViewTreeRoot().breadthFirstEnumeration();
			ee.hasMoreElements(); ) {
				DefaultMutableTreeNode current = (DefaultMutableTreeNode)
												 ee.nextElement();
				SymbolBase currentSymbol = (SymbolBase) current.getUserObject();
				// User objects of other SymbolBase kinds are not tested.
				if(currentSymbol instanceof SymbolNode) {
					ObjectStateHolder symbolOSH = lm.isSymboleShouldAddded(current, isCaseSensitive, isWholeWord, label, isWithPath,view);
					if(symbolOSH!=null){
						objectsInView.add(symbolOSH);
					}
				}
			}
		} catch (Exception e) {
			cat.error("WebMapSessionBean.findObjectInView failed !", e);
		}

		return objectsInView;
	}

	/**
	 * Reads the same RESULT_KEY that executeQuery wrote; the cast assumes an
	 * ObjectStateHolderVector was stored.
	 */
	public void updateQueryWithResponse(MamResponse response) {
		Object obj = response.getResult(RESULT_KEY);
		result = (ObjectStateHolderVector)obj;
	}

	/**
	 * Null until executeQuery or updateQueryWithResponse has run.
	 */
	public ObjectStateHolderVector getResult() {
		return result;
	}

}
