/*
 * Finds the neighbors of a CMDB object through a named pattern. getNeighborsTQL receives the
 * object id, tqlNodeNumber, patternName and level and returns a graph, which getRunTimeLayer
 * converts to an object state holder vector. The vector is placed in the response under RESULT_KEY
 * so updateQueryWithResponse can restore it on the receiving side.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import org.apache.log4j.Category;

public class ViewOperationGetNeighborsTQL extends AbstractViewQuery {
  static Category cat = Category.getInstance(ViewOperationGetAllViews.class.getName());
  private static final String RESULT_KEY = "GET_NEIGHBORS_TQL";
  private ObjectStateHolderVector result;
  private CmdbObjectID cmdbObjectID;
  private int level;
  private int tqlNodeNumber;
  private String patternName;

  

            /**
             * The constructor order (id, level, node number, pattern name) differs from the order
             * in which executeQuery passes the same values to getNeighborsTQL, where level comes
             * last.
             */
            public ViewOperationGetNeighborsTQL(CmdbObjectID cmdbObjectID, int level, int tqlNodeNumber, String patternName) {
                
                this.cmdbObjectID = cmdbObjectID;
                this.level = level;
                this.tqlNodeNumber = tqlNodeNumber;
                this.patternName = patternName;
            }

  
  public void executeQuery(ViewQuerySubsystemManager mgr, MamResponse res) throws MamResponseException {
    try {
    CmdbGraph neighborsGraph = mgr.getViewQueryManager().getNeighborsTQL(cmdbObjectID,tqlNodeNumber,patternName,level);
    result = mgr.getViewQueryManager().getRunTimeLayer(neighborsGraph);
    res.addResult(RESULT_KEY,result);
  } catch (Exception e) {
    throw new MamResponseException(e, res.getID());
  }
  }
  
  
  public void updateQueryWithResponse(MamResponse res) {
    // The cast must match the vector type stored by executeQuery.
    this.result = (ObjectStateHolderVector)res.getResult(RESULT_KEY);
  }
  
  public ObjectStateHolderVector getResult() {
    return result;
  }
}
