/*
 * Fetches the neighbors layer of a symbol in a named view with one call to getNeighborsLayer,
 * which already returns an object state holder vector. No graph conversion step is needed, unlike
 * the DB, pattern and view neighbor queries. The vector is stored under RESULT_KEY and copied back
 * by updateQueryWithResponse.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import org.apache.log4j.Category;

public class ViewOperationGetNeighborsLayer extends AbstractViewQuery {
  static Category cat = Category.getInstance(ViewOperationGetAllViews.class.getName());
  private static final String RESULT_KEY = "GET_NEIGHBORS_LAYER";
  private ObjectStateHolderVector result;
  private String viewName;
  private CmdbObjectID symbolId;
  private int level;
  
  public void executeQuery(ViewQuerySubsystemManager mgr, MamResponse res) throws MamResponseException {
    try {
    result = mgr.getViewQueryManager().getNeighborsLayer(viewName,symbolId,level);
    res.addResult(RESULT_KEY,result);
  } catch (Exception e) {
    throw new MamResponseException(e, res.getID());
  }
  }
  
  
  /**
   * The arguments come in a different order from the fields: symbol id and level first, view name
   * last, the same as the view-based neighbor query.
   */
  public ViewOperationGetNeighborsLayer(CmdbObjectID symbolId,int level,String viewName) {
  
      this.viewName = viewName;
      this.symbolId = symbolId;
      this.level = level;
  }
  
  
  public void updateQueryWithResponse(MamResponse res) {
    this.result = (ObjectStateHolderVector)res.getResult(RESULT_KEY);
  }
  
  public ObjectStateHolderVector getResult() {
    return result;
  }
}
