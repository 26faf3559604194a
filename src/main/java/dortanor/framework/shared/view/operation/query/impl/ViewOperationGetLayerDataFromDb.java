/*
 * Loads a layer's data for one class through the layer manager and passes the resulting
 * ObjectStateHolderVector through a MamResponse. executeQuery stores it under a fixed key and
 * updateQueryWithResponse restores it from that key. getResult is null until one of them has run.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class ViewOperationGetLayerDataFromDb extends AbstractViewQuery
{
  private static final String RESULT_KEY = "GET_LAYER_DATA_FROM_DB_KEY";
  
  private CmdbObjectID viewId;
  private CmdbObjectID layerId;
  private String classToGet;
  /**
   * Passed unchanged to getLayerDataFromDb as its last argument.
   */
  private boolean isAddStatus;
  
  private ObjectStateHolderVector result;
  
  public ViewOperationGetLayerDataFromDb(CmdbObjectID viewId, CmdbObjectID layerId, String classToGet, boolean isAddStatus)
  {
    this.viewId = viewId;
    this.layerId = layerId;
    this.classToGet = classToGet;
    this.isAddStatus = isAddStatus;
  }
  
  public void executeQuery(ViewQuerySubsystemManager manager, MamResponse mamResponse) throws MamResponseException
  {
    try
    {
      this.result = manager.getLayerManager().getLayerDataFromDb(this.viewId, this.layerId, this.classToGet, this.isAddStatus);
      mamResponse.addResult(RESULT_KEY, this.result);
    }
    catch (Exception ex)
    {
      // Catches every Exception, so runtime failures are also returned as MamResponseException
      // carrying the response id.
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
