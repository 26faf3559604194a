/*
 * Fetches a sorted page of a layer for the web client through the view query manager. The page is
 * set by start, sizeOfBulk, the sort attribute, the sort direction and an indicator flag, all
 * passed through unchanged. executeQuery stores the vector in the response under a fixed key, and
 * updateQueryWithResponse reads it back.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import org.apache.log4j.Category;

public class ViewOperationGetLayerForWebClient extends AbstractViewQuery
{
  private static final String RESULT_KEY = "GET_LAYER_FOR_WEB_CLIENT_KEY";
  
  private CmdbObjectID viewId;
  private CmdbObjectID layerId;
  private String attributeName;
  private int start;
  private int sizeOfBulk;
  private boolean isWithIndicator;
  /**
   * Unlike the bulk sorted query, no cached items are merged in; the whole page comes from
   * getLayerForWebClient.
   */
  private boolean isAscending;
  
  private ObjectStateHolderVector result;
  static Category cat = Category.getInstance(ViewOperationGetLayerForWebClient.class.getName());	

  public ViewOperationGetLayerForWebClient(CmdbObjectID viewId, CmdbObjectID layerId, String attributeName, int start, int sizeOfBulk, boolean isWithIndicator, boolean isAscending)
  {
    this.viewId = viewId;
    this.layerId = layerId;
    this.attributeName = attributeName;
    this.start = start;
    this.sizeOfBulk = sizeOfBulk;
    this.isWithIndicator = isWithIndicator;
    this.isAscending = isAscending;
  }

  public void executeQuery(ViewQuerySubsystemManager manager, MamResponse mamResponse) throws MamResponseException
  {
    try
    {
      ObjectStateHolderVector oshv = manager.getViewQueryManager().getLayerForWebClient(viewId, layerId, attributeName, start, sizeOfBulk, isWithIndicator, isAscending);
      mamResponse.addResult(RESULT_KEY, oshv);
      // result is set only after addResult returns, so a failure inside addResult leaves the
      // previous result in place.
      result = oshv;
    }
    catch (DortanorException ex)
    {
      // Only DortanorException is wrapped; other exceptions propagate unwrapped.
      throw new MamResponseException(ex, mamResponse.getID());
    }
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
