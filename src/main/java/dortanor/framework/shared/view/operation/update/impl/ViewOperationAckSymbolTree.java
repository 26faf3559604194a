/*
 * Acknowledges a whole symbol tree for a user and category. executeUpdate builds a "mapnode" state
 * holder keyed by the symbol id and tags it with the view id, then hands it to the update
 * manager's ackAllTree.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class ViewOperationAckSymbolTree extends AbstractViewUpdate {

  private CmdbObjectID viewId;
  private CmdbObjectID symbolId;
  private String userName;
  private String categoryName;

  /**
   * Values are stored as given, with no null checks, and are read only when executeUpdate runs.
   */
  public ViewOperationAckSymbolTree(CmdbObjectID viewId, CmdbObjectID symbolId, String userName, String categoryName) {
    this.viewId = viewId;
    this.symbolId = symbolId;
    this.userName = userName;
    this.categoryName = categoryName;
  }

  public void executeUpdate(ViewUpdateSubsystemManager viewManager, MamResponse mamResponse) throws MamResponseException {
    try {
      ObjectStateHolder id = new ObjectStateHolder("mapnode", 7, symbolId);
      // Both ids travel in this one holder: the symbol id is its key and the view id is the
      // "mapnode_viewID" attribute, because ackAllTree receives no separate view id argument.
      id.setAttribute(new AttributeStateHolder("mapnode_viewID", viewId));
      viewManager.getViewUpdateManager().ackAllTree(id, userName, categoryName);
    } catch (DortanorException e) {
      // Only DortanorException is wrapped with the response id. Runtime exceptions propagate
      // unwrapped.
      throw new MamResponseException(e, mamResponse.getID());
    }
  }



}
