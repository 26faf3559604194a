/*
 * Returns one page of a layer's children, sorted by an attribute, with caller-listed items placed
 * first. Items named in orderedItems are fetched from the cache by id and lead the page. The rest
 * of the page is filled from the view query manager's sorted bulk query, skipping ids already
 * taken. executeQuery resolves the view id from a name when needed, runs the static helper, and
 * stores the vector under a fixed key that updateQueryWithResponse reads back.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.MapUtils;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.Category;

public class ViewOperationGetLayerBulkSorted extends AbstractViewQuery
{
  private static final String RESULT_KEY = "GET_LAYER_BULK_SORTED_KEY";
  
  /**
   * Each constructor sets only one of viewName and viewId; viewId stays null after the name
   * constructor.
   */
  private String viewName;
  private CmdbObjectID viewId;
  private CmdbObjectID layerFatherId;
  private String attributeName;
  private int start;
  private int sizeOfBulk;
  private boolean isAscending;
  /**
   * String forms of object ids, restored with CmdbObjectID.Factory; may be null.
   */
  private List orderedItems;
  
  private ObjectStateHolderVector result;
  static Category cat = Category.getInstance(ViewOperationGetLayerBulkSorted.class.getName());	

  public ViewOperationGetLayerBulkSorted(CmdbObjectID viewId, CmdbObjectID layerFatherId, String attributeName, int start, int sizeOfBulk, boolean isAscending, List orderedItems)
  {
    this.viewId = viewId;
    this.layerFatherId = layerFatherId;
    this.attributeName = attributeName;
    this.start = start;
    this.sizeOfBulk = sizeOfBulk;
    this.isAscending = isAscending;
    this.orderedItems = orderedItems;
  }
  
	//  The view id is resolved from the view name when the query is executed
  public ViewOperationGetLayerBulkSorted(String viewName, CmdbObjectID layerFatherId, String attributeName, int start, int sizeOfBulk, boolean isAscending, List orderedItems)
	{
		this.viewName = viewName;
		this.layerFatherId = layerFatherId;
		this.attributeName = attributeName;
		this.start = start;
		this.sizeOfBulk = sizeOfBulk;
		this.isAscending = isAscending;
		this.orderedItems = orderedItems;
	}

  public void executeQuery(ViewQuerySubsystemManager manager, MamResponse mamResponse) throws MamResponseException
  {
    try
    {
			//	In this case ,the viewId will be null ,and a receiving of an id needed
			if(this.viewId == null)
			{
				//	get the view id
				viewId = getViewIdByViewName(manager, mamResponse, viewName);
			}
			
      // The looked-up id is written into the viewId field, so a second executeQuery on this object
      // skips the name lookup.
      result = getLayerBulkSorted(manager, viewId, layerFatherId, attributeName, start, sizeOfBulk, isAscending, orderedItems);
      mamResponse.addResult(RESULT_KEY, result);
    }
    catch (DortanorException ex)
    {
      throw new MamResponseException(ex, mamResponse.getID());
    }
  }
  
  /**
   * Static, so the fill logic runs without an instance. The page size is sizeOfBulk, and start is
   * passed only to the bulk query, never applied to orderedItems.
   */
  static ObjectStateHolderVector getLayerBulkSorted(ViewQuerySubsystemManager manager, CmdbObjectID viewId, CmdbObjectID layerFatherId, String attributeName, int start, int sizeOfBulk, boolean isAscending, List orderedItems) throws DortanorException
  {
    ObjectStateHolderVector layerBulkSorted;
    
    if (orderedItems != null)
    {
      int numOrderedItems = orderedItems.size();
      // Caps the cached part at one page. For example, 7 ordered ids with sizeOfBulk 5 keeps the
      // first 5.
      if (numOrderedItems > sizeOfBulk) numOrderedItems = sizeOfBulk;

      CmdbIdsVector symbolsIds = new CmdbIdsVector();
      for(int i=0;i<numOrderedItems;i++)
      {
        // Entries must be Strings; any other type fails this cast.
        String simbolIdAsString = (String) orderedItems.get(i);
        symbolsIds.add(CmdbObjectID.Factory.restoreObjectID(simbolIdAsString));
      }
      
      Vector symbols = manager.getCacheManager().getSymbols(viewId, symbolsIds);
      layerBulkSorted = MapUtils.transformVectorToOSHV(symbols);
    } 
    else layerBulkSorted = new ObjectStateHolderVector();
    
    // The bulk query runs only when the cached part leaves room on the page.
    if (layerBulkSorted.size() < sizeOfBulk)
    {
      ObjectStateHolderVector oshv2 = manager.getViewQueryManager().getLayerBulkSorted (viewId, layerFatherId, attributeName, start, sizeOfBulk, isAscending);

      // With nothing from the cache, the bulk result is returned as is. This also keeps the
      // contains check below from ever running with a null orderedItems.
      if(layerBulkSorted.isEmpty()) return oshv2;

      //	add the oshv2 objects to the oshv
      int numNodes = oshv2.size();
      // Example: sizeOfBulk is 5 and orderedItems is a,b, both found in the cache. The bulk query
      // returns a,c,d,e,f. a is skipped, c,d,e are appended, and the loop stops at 5 before f.
      for ( int i = 0 ; (i < numNodes) && (layerBulkSorted.size() < sizeOfBulk) ; i++ )
      {
        ObjectStateHolder node = oshv2.get(i);
        //  check if node was added from cache
        if ( !orderedItems.contains(node.getCmdbObjectId().toString()) )
        {
          layerBulkSorted.add(node);
        }
      }
    }
    return layerBulkSorted;
  }

  public void updateQueryWithResponse(MamResponse response)
  {
    this.result = (ObjectStateHolderVector)response.getResult(RESULT_KEY);
  }
  
  public ObjectStateHolderVector getResult()
  {
    return this.result;
  }
}
