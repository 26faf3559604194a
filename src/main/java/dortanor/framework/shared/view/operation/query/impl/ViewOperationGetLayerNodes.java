/*
 * Returns the children of a layer father in a view as a raw Vector, through the view query
 * manager's getLayerNoTomSawyer. The Vector moves through a MamResponse under a fixed key that
 * executeQuery writes and updateQueryWithResponse reads.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Vector;

public class ViewOperationGetLayerNodes extends AbstractViewQuery
{
  private static final String RESULT_KEY = "GET_LAYER_NODES_KEY";
  
  private CmdbObjectID layerFatherId;
  private CmdbObjectID viewId;
  /**
   * Forwarded as the second argument of getLayerNoTomSawyer; ViewOperationGetLayerPath passes true
   * in the same position.
   */
  private boolean isOnlyNodes;
  
  private Vector result;

  public ViewOperationGetLayerNodes(CmdbObjectID layerFatherId, CmdbObjectID viewId, boolean isOnlyNodes)
  {
    this.layerFatherId = layerFatherId;
    this.viewId = viewId;
    this.isOnlyNodes = isOnlyNodes;
  }

  public void executeQuery(ViewQuerySubsystemManager manager, MamResponse mamResponse) throws MamResponseException
  {
    try
    {
      this.result = manager.getViewQueryManager().getLayerNoTomSawyer(this.layerFatherId, this.isOnlyNodes, this.viewId);
      mamResponse.addResult(RESULT_KEY, this.result);
    }
    catch (DortanorException ex)
    {
      throw new MamResponseException(ex, mamResponse.getID());
    }
  }

  public void updateQueryWithResponse(MamResponse response)
  {
    // The Vector is not converted to ObjectStateHolders, unlike the path and under-link queries,
    // which call MapUtils.transformVectorToOSHV.
    this.result = (Vector)response.getResult(RESULT_KEY);
  }
  
  public Vector getResult()
  {
    return this.result;
  }
}
