/*
 * Reads one layer's properties from the view query manager as an ObjectStateHolder. The holder
 * moves through a MamResponse under a fixed key, written by executeQuery and read back by
 * updateQueryWithResponse.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class ViewOperationGetLayerProperties extends AbstractViewQuery
{
  private static final String RESULT_KEY = "GET_LAYER_PROPERTIES_KEY";
  
  private CmdbObjectID viewId;
  private CmdbObjectID layerId;
  
  private ObjectStateHolder result;

  public ViewOperationGetLayerProperties(CmdbObjectID viewId, CmdbObjectID layerId)
  {
    this.viewId = viewId;
    this.layerId = layerId;
  }

  public void executeQuery(ViewQuerySubsystemManager manager, MamResponse mamResponse) throws MamResponseException
  {
    try
    {
      this.result = manager.getViewQueryManager().getLayerProperties(viewId, layerId);
      mamResponse.addResult(RESULT_KEY, this.result);
    }
    catch (Exception ex)
    {
      // Any Exception, checked or runtime, is rewrapped with the response id.
      throw new MamResponseException(ex, mamResponse.getID());
    }
  }
  
  public void updateQueryWithResponse(MamResponse response)
  {
    // getResult returns null until either executeQuery or this method has run.
    this.result = (ObjectStateHolder)response.getResult(RESULT_KEY);
  }
  
  public ObjectStateHolder getResult()
  {
    return this.result;
  }
}
