/*
 * Gets the neighbors of a symbol within a named view as a graph from getNeighborsView and converts
 * it with getRunTimeLayer into an object state holder vector. Its constructor has the same
 * signature as the layer-based neighbor query, but this query goes through the graph step. The
 * result is stored under RESULT_KEY and restored by updateQueryWithResponse.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import org.apache.log4j.Category;

public class ViewOperationGetNeighborsView extends AbstractViewQuery {
  static Category cat = Category.getInstance(ViewOperationGetAllViews.class.getName());
  private static final String RESULT_KEY = "GET_NEIGHBORS_VIEW";
  private ObjectStateHolderVector result;
  private String viewName;
  private CmdbObjectID symbolId;
  private int level;
  
  public void executeQuery(ViewQuerySubsystemManager mgr, MamResponse res) throws MamResponseException {
    try {
    CmdbGraph neighborsGraph = mgr.getViewQueryManager().getNeighborsView(viewName,symbolId,level);
    // This is the same conversion the DB and pattern neighbor queries use, so all three hand back
    // vectors built by getRunTimeLayer.
    result = mgr.getViewQueryManager().getRunTimeLayer(neighborsGraph);
    res.addResult(RESULT_KEY,result);
  } catch (Exception e) {
    throw new MamResponseException(e, res.getID());
  }
  }
  
  
  public ViewOperationGetNeighborsView(CmdbObjectID symbolId,int level,String viewName) {
  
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
