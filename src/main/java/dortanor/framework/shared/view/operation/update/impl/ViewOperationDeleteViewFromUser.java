/*
 * Removes the view with a known id from the user through the cache manager, with no name lookup as
 * the by-name operation does.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class ViewOperationDeleteViewFromUser extends AbstractViewUpdate {

  private CmdbObjectID viewId;

  /**
   * Remove the specified view from the user
   * @param viewId
   */
  public ViewOperationDeleteViewFromUser(CmdbObjectID viewId) {
    this.viewId = viewId;
  }

  public void executeUpdate(ViewUpdateSubsystemManager viewManager, MamResponse mamResponse) throws MamResponseException {
    try {
      viewManager.getCacheManager().deleteViewFromUser(viewId);
    } catch (Exception ex) {
      throw new MamResponseException(ex, mamResponse.getID());
    }
  }

}
