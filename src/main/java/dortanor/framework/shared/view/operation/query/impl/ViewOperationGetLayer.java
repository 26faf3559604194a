/*
 * Fetches one layer of a view through the view query manager and carries it in a MamResponse.
 * executeQuery computes the Vector and stores it under a fixed key. updateQueryWithResponse reads
 * the same key back into this object. getResult returns whichever of the two ran last, or null if
 * neither has run.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Vector;

public class ViewOperationGetLayer extends AbstractViewQuery
{
  /**
   * Both the store in executeQuery and the read in updateQueryWithResponse use this key, so the
   * two must agree on it.
   */
  private static final String RESULT_KEY = "GET_LAYER_KEY";
  
  private CmdbObjectID fatherSymbolId;
  private CmdbObjectID viewId;
  private CmdbObjectID symbolId;
  private String type;
  
  private Vector result;
  
  public ViewOperationGetLayer(CmdbObjectID fatherSymbolId, CmdbObjectID viewId, CmdbObjectID symbolId)
  {
    // The three-argument form passes the type "regular" to getLayer.
    this(fatherSymbolId, viewId, symbolId, "regular");
  }

  public ViewOperationGetLayer(CmdbObjectID fatherSymbolId, CmdbObjectID viewId, CmdbObjectID symbolId, String type)
  {
    this.fatherSymbolId = fatherSymbolId;
    this.viewId = viewId;
    this.symbolId = symbolId;
    this.type = type;
  }

  public void executeQuery(ViewQuerySubsystemManager objectManager, MamResponse mamResponse) throws MamResponseException
  {
    try
    {
      this.result = objectManager.getViewQueryManager().getLayer(this.fatherSymbolId, this.type, this.viewId, this.symbolId);
      mamResponse.addResult(RESULT_KEY, this.result);
    }
    catch (DortanorException ex)
    {
      // Only DortanorException is wrapped with the response id; runtime exceptions pass through
      // unchanged.
      throw new MamResponseException(ex, mamResponse.getID());
    }
  }

  public void updateQueryWithResponse(MamResponse response)
  {
    this.result = (Vector)response.getResult(RESULT_KEY);
  }
  
  public Vector getResult()
  {
    return this.result;
  }
}
