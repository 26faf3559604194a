/*
 * Fetches the layer beneath a link symbol in a view and converts it to an ObjectStateHolderVector.
 * The vector is stored in the response under a fixed key, which updateQueryWithResponse reads
 * back.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.mapsymbols.MapUtils;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Vector;

public class ViewOperationGetLayerUnderLink extends AbstractViewQuery
{
  private static final String RESULT_KEY = "GET_LAYER_UNDER_LINK_KEY";
  
  /**
   * Held as a link id, unlike the other layer queries, which take object ids.
   */
  private CmdbLinkID symbolId;  
  private CmdbObjectID viewId;

  private ObjectStateHolderVector result;
  
  public ViewOperationGetLayerUnderLink(CmdbLinkID symbolId, CmdbObjectID viewId)
  {
    this.symbolId = symbolId;
    this.viewId = viewId;
  }

  public void executeQuery(ViewQuerySubsystemManager manager, MamResponse mamResponse) throws MamResponseException
  {
    try
    {
      Vector tmp = manager.getViewQueryManager().getLayerLinkGeneral(symbolId, viewId, true);
      // Conversion happens here, so the response carries holders rather than the raw Vector that
      // getLayerLinkGeneral returns.
      result = MapUtils.transformVectorToOSHV(tmp);
      mamResponse.addResult(RESULT_KEY, result);
    }
    catch (Exception ex)
    {
      // Every Exception is wrapped with the response id.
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
