/*
 * Fetches a subtree of a view below one symbol from the cache manager, in one of two modes chosen
 * by the constructor. One mode is bounded by layer count, layer size and tree size; the other is
 * limited to an explicit list of object ids. The view is given by id or by name, and a missing id
 * is resolved on execution. The answer is a DataWithResultCode sent back under RESULT_KEY. The
 * constants below, with getResultCodeDescription, give readable text for numeric result codes.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.mapsymbols.DataWithResultCode;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.List;

public class ViewOperationGetSubTree extends AbstractViewQuery
{

	private static final String RESULT_KEY = "GET_SUB_TREE_KEY";
	
	/**
	 * Codes 0 to 2 describe full, truncated or empty data, and codes 10 and 11 describe errors;
	 * getResultCodeDescription maps each one to text.
	 */
	public final static int OK								= 0;
	public final static int PARTIAL_RESULT_GOT_MAX_SIZE		= 1;
	public final static int NO_DATA_LAYER_TOO_BIG			= 2;
	public final static int ERROR_VIEW_NOT_FOUND			= 10;
	public final static int ERROR_SYMBOL_NOT_FOUND			= 11;
	
	private CmdbObjectID viewId;
	private String viewName;
	private CmdbObjectID symbolId;
	private int numOfLayers;
	private int maxLayerSize;
	private int maxTreeSize;
	private List objectsIds;
	/**
	 * Only the constructors set this flag: it is false for the size-bounded ones and true for the
	 * object-list ones. executeQuery uses it to choose which getSubTree overload to call.
	 */
	private boolean isSpecifiedObjectsOnly;
	
	private DataWithResultCode result;

	public ViewOperationGetSubTree(CmdbObjectID viewId, CmdbObjectID symbolId, int numOfLayers,
									int maxLayerSize, int maxTreeSize)
	{
		this.viewId = viewId;
		this.symbolId = symbolId;
		this.numOfLayers = numOfLayers;
		this.maxLayerSize = maxLayerSize;
		this.maxTreeSize = maxTreeSize;
		isSpecifiedObjectsOnly = false;
	}
	
	public ViewOperationGetSubTree(String viewName, CmdbObjectID symbolId, int numOfLayers,
			int maxLayerSize, int maxTreeSize)
	{
		this.viewName = viewName;
		this.symbolId = symbolId;
		this.numOfLayers = numOfLayers;
		this.maxLayerSize = maxLayerSize;
		this.maxTreeSize = maxTreeSize;
		isSpecifiedObjectsOnly = false;
	}
	
	public ViewOperationGetSubTree(CmdbObjectID viewId, CmdbObjectID symbolId, List objectsIds)
	{
		this.viewId = viewId;
		this.symbolId = symbolId;
		this.objectsIds = objectsIds;
		isSpecifiedObjectsOnly = true;
	}
	
	public ViewOperationGetSubTree(String viewName, CmdbObjectID symbolId, List objectsIds)
	{
		this.viewName = viewName;
		this.symbolId = symbolId;
		this.objectsIds = objectsIds;
		isSpecifiedObjectsOnly = true;
	}
	
	public void executeQuery(ViewQuerySubsystemManager mgr, MamResponse response) throws MamResponseException
	{
		if (viewId == null)
			viewId = getViewIdByViewName(mgr, response, viewName);
		// In object-list mode, numOfLayers, maxLayerSize and maxTreeSize keep their default zero
		// and are not passed on; in bounded mode, objectsIds stays null and is ignored.
		if (isSpecifiedObjectsOnly)
			result = mgr.getCacheManager().getSubTree(viewId, symbolId, objectsIds);
		else
			result = mgr.getCacheManager().getSubTree(
							viewId, symbolId, numOfLayers, maxLayerSize, maxTreeSize);
		response.addResult(RESULT_KEY, result);
	}

	public void updateQueryWithResponse(MamResponse response)
	{
		result = (DataWithResultCode)response.getResult(RESULT_KEY);
	}
	
	public DataWithResultCode getResult()
	{
		return result;
	}
	
	/**
	 * Codes not in the list fall to the default branch; for example, 5 gives "Unknown code: 5".
	 */
	public static String getResultCodeDescription(int resultCode)
	{
		switch (resultCode) 
		{
			case OK: return "OK";
			case PARTIAL_RESULT_GOT_MAX_SIZE: return "PARTIAL RESULT: max size";
			case NO_DATA_LAYER_TOO_BIG: return "NO DATA: layer is too big";
			case ERROR_VIEW_NOT_FOUND: return "ERROR: view not found";
			case ERROR_SYMBOL_NOT_FOUND: return "ERROR: symbol not found";
			default:
				return new StringBuffer("Unknown code: ").append(resultCode).toString();
		}
	}
}
