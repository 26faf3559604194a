/*
 * Builds a runtime layer of the neighbors of one CMDB object in two steps. getNeighborsDB returns
 * a graph around cmdbObjectID for the given level, and getRunTimeLayer turns that graph into a
 * vector of object state holders. The vector goes into the response under RESULT_KEY, and
 * updateQueryWithResponse reads it back.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import org.apache.log4j.Category;

public class ViewOperationGetNeighborsDB extends AbstractViewQuery {
  static Category cat = Category.getInstance(ViewOperationGetAllViews.class.getName());
  private static final String RESULT_KEY = "GET_NEIGHBORS_DB";
  private ObjectStateHolderVector result;
  private CmdbObjectID cmdbObjectID;
  private int level;
  
  public void executeQuery(ViewQuerySubsystemManager mgr, MamResponse res) throws MamResponseException {
    try {
    CmdbGraph neighborsGraph = mgr.getViewQueryManager().getNeighborsDB(cmdbObjectID,level);
    // The conversion happens here, so callers of getResult receive the vector rather than the
    // graph.
    result = mgr.getViewQueryManager().getRunTimeLayer(neighborsGraph);
    res.addResult(RESULT_KEY,result);
  } catch (Exception e) {
    throw new MamResponseException(e, res.getID());
  }
  }
  
  
  /**
   * leverl is stored as level and handed to getNeighborsDB as its level argument.
   */
  public ViewOperationGetNeighborsDB(CmdbObjectID cmdbObjectID,int leverl) {
      this.cmdbObjectID = cmdbObjectID;
      this.level = leverl;
  }
    
  
  
  
  public void updateQueryWithResponse(MamResponse res) {
    this.result = (ObjectStateHolderVector)res.getResult(RESULT_KEY);
  }
  
  public ObjectStateHolderVector getResult() {
    return result;
  }
}
