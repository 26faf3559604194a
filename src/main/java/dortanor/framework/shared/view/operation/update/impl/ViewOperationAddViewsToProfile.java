/*
 * Adds a vector of views to the named user's profile through the update manager.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

public class ViewOperationAddViewsToProfile extends AbstractViewUpdate {

  private ObjectStateHolderVector views;
  private String userName;

  public ViewOperationAddViewsToProfile(ObjectStateHolderVector views, String userName) {
    this.views = views;
    this.userName = userName;
  }

  public void executeUpdate(ViewUpdateSubsystemManager viewManager, MamResponse mamResponse) throws MamResponseException {
    try {
      viewManager.getViewUpdateManager().addViewsToProfile(views, userName);
    } catch (Exception ex) {
      throw new MamResponseException(ex, mamResponse.getID());
    }

  }

}
