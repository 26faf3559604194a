/*
 * Removes a vector of views from the named user's profile through the update manager. It is the
 * counterpart of the add-views operation.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

public class ViewOperationRemoveViewsFromProfile extends AbstractViewUpdate {

  private ObjectStateHolderVector views;
  private String userName;

  public ViewOperationRemoveViewsFromProfile(ObjectStateHolderVector views, String userName) {
    this.views = views;
    this.userName = userName;
  }

  public void executeUpdate(ViewUpdateSubsystemManager viewManager, MamResponse mamResponse) throws MamResponseException {
    try {
      viewManager.getViewUpdateManager().removeViewsFromProfile(views, userName);
    } catch (Exception ex) {
      throw new MamResponseException(ex, mamResponse.getID());
    }
  }

}
