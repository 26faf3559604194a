/*
 * Asks the layer manager for the classes of one layer in a view and carries the single
 * ObjectStateHolder through a MamResponse under a fixed key. executeQuery fills it and
 * updateQueryWithResponse restores it from a response.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class ViewOperationGetLayerClasses extends AbstractViewQuery
{
  private static final String RESULT_KEY = "GET_LAYER_CLASSES_KEY";
  
  private CmdbObjectID viewId;
  private CmdbObjectID layerId;
  
  private ObjectStateHolder result;

  public ViewOperationGetLayerClasses(CmdbObjectID viewId, CmdbObjectID layerId)
  {
    this.viewId = viewId;
    this.layerId = layerId;
  }

  public void executeQuery(ViewQuerySubsystemManager manager, MamResponse mamResponse) throws MamResponseException
  {
    try
    {
      this.result = manager.getLayerManager().getLayerClasses(this.viewId, this.layerId);
      mamResponse.addResult(RESULT_KEY, this.result);
    }
    catch (Exception ex)
    {
      // Any Exception, not only DortanorException, is wrapped with the response id.
      throw new MamResponseException(ex, mamResponse.getID());
    }
  }

  public void updateQueryWithResponse(MamResponse response)
  {
    // The cast to ObjectStateHolder matches the type executeQuery stores under this key.
    this.result = (ObjectStateHolder)response.getResult(RESULT_KEY);
  }
  
  public ObjectStateHolder getResult()
  {
    return this.result;
  }
}
