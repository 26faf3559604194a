/*
 * Counts the symbol nodes and symbol links in a named view and returns the counts, with the view
 * and TQL names, as ViewSymbolCountData. executeQuery loads the MapView from the cache manager,
 * scans every entry of its nodes hash and builds the data object. It stores that object under
 * RESULT_KEY, which updateQueryWithResponse reads back.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.ViewSymbolCountData;
import dortanor.common.system.types.mapsymbols.SymbolLink;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.manager.CacheManager;
import dortanor.server.mapserver.view.MapView;

import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

public class ViewOperationGetViewSymbolCount extends AbstractViewQuery {

	static Category cat = Category.getInstance(ViewOperationGetViewSymbolCount.class.getName());
	
	/** name of key in response holding query result */
	private static final String RESULT_KEY = "GET_VIEW_SYMBOL_COUNT_KEY";

	/** name of view */
	private String viewName;
	
	/** result of query */
	private ViewSymbolCountData result;

	public ViewOperationGetViewSymbolCount(String viewName) {		
		super();
		this.viewName = viewName;
	}
	
	public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
		try {
			int nodesCounter = 0;
			int linksCounter = 0;
			
			CacheManager cacheManager = manager.getCacheManager();
			MapView view = cacheManager.getViewByName(viewName);
			
			// Each value is taken as a DefaultMutableTreeNode and classified by its user object.
			// For example, three SymbolNode objects, two SymbolLink objects and one other object
			// give counts of 3 and 2, and the other object is ignored.
			Iterator iter = view.getAllNodesHash().values().iterator();
			while(iter.hasNext()) {
				DefaultMutableTreeNode mutableTreeNode = (DefaultMutableTreeNode) iter.next();
				Object treeNode = mutableTreeNode.getUserObject();
				if(treeNode instanceof SymbolNode)
					nodesCounter++;
				if(treeNode instanceof SymbolLink)
					linksCounter++;
			}
			
			result= new ViewSymbolCountData();
			// Both names are taken from the loaded view rather than from the requested viewName.
			result.setViewName(view.getViewName());
			result.setTqlName(view.getPqlName());
			result.setNumNodes(nodesCounter);
			result.setNumLinks(linksCounter);
			response.addResult(RESULT_KEY, result);
		}
		catch (Exception e) {
			// A null view, or a hash value of another type, raises a runtime exception that is
			// reported here as a MamResponseException with the response ID.
			throw new MamResponseException(e, response.getID());
		}
	}
	
	public void updateQueryWithResponse(MamResponse response) {
		result = (ViewSymbolCountData) response.getResult(RESULT_KEY);
	}

	public ViewSymbolCountData getResult() {
		return result;
	}

}
