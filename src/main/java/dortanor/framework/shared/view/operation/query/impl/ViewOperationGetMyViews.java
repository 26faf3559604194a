/*
 * Passes a vector of view ids to the layer manager's getMyViews and returns the resulting vector
 * through the response under RESULT_KEY, where updateQueryWithResponse reads it back for
 * getResult.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import java.util.Vector;

import org.apache.log4j.Category;

public class ViewOperationGetMyViews extends AbstractViewQuery {
  static Category cat = Category.getInstance(ViewOperationGetMyViews.class.getName());
  private static final String RESULT_KEY = "GET_MY_VIEWS_KEY";
  private CmdbIdsVector  viewsIds;
  private Vector result;
  

  public ViewOperationGetMyViews(CmdbIdsVector viewsIds) {
    this.viewsIds = viewsIds;
  }
  
  
  public void executeQuery(ViewQuerySubsystemManager mgr, MamResponse res) throws MamResponseException {
    try {
    result = mgr.getLayerManager().getMyViews(viewsIds);
    // Stored in the response so the receiving side can rebuild result with
    // updateQueryWithResponse.
    res.addResult(RESULT_KEY,result);
  } catch (Exception e) {
    throw new MamResponseException(e, res.getID());
  }
  }
  
  public void updateQueryWithResponse(MamResponse res) {
    // The cast must match the Vector that executeQuery stored under the same key.
    this.result = (Vector)res.getResult(RESULT_KEY);
  }
  
  public Vector getResult() {
    return result;
  }
}
