/*
 * The view is looked up in the cache first, and a missing one is reported before any graph work
 * starts. The view query manager then builds a neighbors graph from the object id, TQL node
 * number, level and the view's TQL name, and turns that graph into the runtime layer vector. The
 * vector is the result and is put in the response under RESULT_KEY.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.exceptions.ViewByViewIdNotFoundException;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.server.mapserver.view.MapView;

import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

/**
 * Returns the neighbors of an object as a runtime layer, searched through the TQL of the given
 * view from the given TQL node, up to the given level.
 */
public class ViewOperationGetNeighbors extends AbstractViewQuery {

  private static final String RESULT_KEY = "GET_NEIGHBORS";
  private ObjectStateHolderVector result;
  private CmdbObjectID viewId;
  private CmdbObjectID objectId;
  private int pqlNodeNumber;
  private int level;

  public ViewOperationGetNeighbors(CmdbObjectID viewId, CmdbObjectID objectId, int pqlNodeNumber, int level) {
      this.viewId = viewId;
      this.objectId = objectId;
      this.pqlNodeNumber = pqlNodeNumber;
      this.level = level;
  }

  public void executeQuery(ViewQuerySubsystemManager mgr, MamResponse res) throws MamResponseException {
    // Done outside the try, so a runtime exception from the lookup leaves this method unwrapped.
    MapView view = mgr.getCacheManager().getView(viewId);
    if (view == null) {
      // A missing view becomes a MamResponseException whose cause is ViewByViewIdNotFoundException
      // for the requested id.
      throw new MamResponseException(new ViewByViewIdNotFoundException(viewId), res.getID());
    }
    try {
      // The search runs on the view's TQL name; the view id is only used to find the view.
      CmdbGraph neighborsGraph = mgr.getViewQueryManager().getNeighborsTQL(objectId, pqlNodeNumber, view.getPqlName(), level);
      result = mgr.getViewQueryManager().getRunTimeLayer(neighborsGraph);
      res.addResult(RESULT_KEY, result);
    } catch (Exception e) {
      throw new MamResponseException(e, res.getID());
    }
  }

  /**
   * Reads the layer that executeQuery stored, so getResult works on the side that gets the
   * response.
   */
  public void updateQueryWithResponse(MamResponse res) {
    this.result = (ObjectStateHolderVector)res.getResult(RESULT_KEY);
  }

  public ObjectStateHolderVector getResult() {
    return result;
  }
}
