/*
 * Counts, for each view held by the cache manager, how many tree nodes carry a SymbolNode and how
 * many carry a SymbolLink, and stores one ViewSymbolCountData per view in the response.
 * executeQuery fills and publishes the list on the server side, and updateQueryWithResponse reads
 * it back under the same RESULT_KEY, after which getResult returns it.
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

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

/**
 * ViewOperationGetAllViewsSymbolCount is a type of ViewOperationQuery.<br>
 * Get the number of <code>SymbolNodes</code> and <code>SymbolLinks</code>
 * in all Views in the system.
 */
public class ViewOperationGetAllViewsSymbolCount extends AbstractViewQuery
{

	static Class cachedClass;
	/**
	 * Logger named after this class; a failed class lookup becomes a NoClassDefFoundError during
	 * class initialization.
	 */
	static Category cat = Category.getInstance((cachedClass ==
			null ? cachedClass = classForName(
			"dortanor.framework.shared.view.operation.query.impl.ViewOperationGetAllViewsSymbolCount") : cachedClass)
			.getName());
	private static final String RESULT_KEY = "GET_ALL_VIEWS_SYMBOL_COUNT_KEY";

	/**
	 * Starts as an empty list, and executeQuery appends to it without clearing it first.
	 */
	private ArrayList result = new ArrayList();


	public void executeQuery
	   (ViewQuerySubsystemManager subsystemManager, MamResponse response)
		throws MamResponseException
	{

		try{
			CacheManager cacheManager = subsystemManager.getCacheManager();
			// Counts are computed over copies of the cache's value collections rather than the
			// live maps.
			ArrayList allViews = new ArrayList(cacheManager.getAllViews().values());
			Iterator allViewsIter = allViews.iterator();
			while (allViewsIter.hasNext()){
				MapView view = (MapView)allViewsIter.next();
				int nodesCounter = 0;
				int linksCounter = 0;
				ArrayList allNodes = new ArrayList(view.getAllNodesHash().values());
				Iterator allNodesIter = allNodes.iterator();
				while (allNodesIter.hasNext()){
					DefaultMutableTreeNode  mutableTreeNode =
							(DefaultMutableTreeNode)allNodesIter.next();
					Object treeNode = mutableTreeNode.getUserObject();
					// The two checks are independent: a user object of neither type, including
					// null, adds to neither counter.
					if (treeNode instanceof SymbolNode){
						nodesCounter++;
					}
					if (treeNode instanceof SymbolLink){
						linksCounter++;
					}
				}
				ViewSymbolCountData viewSymbolCountData =
						new ViewSymbolCountData();
				viewSymbolCountData.setViewName(view.getViewName());
				// The TQL name is taken from the view's getPqlName value.
				viewSymbolCountData.setTqlName(view.getPqlName());
				viewSymbolCountData.setNumNodes(nodesCounter);
				viewSymbolCountData.setNumLinks(linksCounter);
				result.add(viewSymbolCountData);
			}

			response.addResult(RESULT_KEY, result);

		}catch(Exception ex){
			// Any failure, including a cast failure on an unexpected view or node type, is wrapped
			// with the response ID.
			throw new MamResponseException(ex, response.getID());
		}

	}


	public void updateQueryWithResponse(MamResponse response)
	{
		// Replaces the list with the one stored under RESULT_KEY.
		result = (ArrayList)
				   response.getResult(RESULT_KEY);
	}

	public ArrayList getResult()
	{
		return result;
	}

	static  Class classForName(String name) {
		try { return Class.forName(name); } catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage()); }
	}

}
