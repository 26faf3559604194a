/*
 * Removes a view from the user by its name. The inherited lookup first turns the name into an id,
 * and then the cache manager deletes that view from the user.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.operation.exception.ViewByNameNotFoundViewOperationException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class ViewOperationDeleteViewByName extends AbstractViewUpdate {

  private String viewName;

  /**
   * Remove the view with the specified name from the user
   * @param viewName
   */
  public ViewOperationDeleteViewByName(String viewName) {
    this.viewName = viewName;
  }

  public void executeUpdate(ViewUpdateSubsystemManager viewManager, MamResponse mamResponse) throws MamResponseException {
    try {
      CmdbObjectID viewId =  getViewIdByViewName(viewManager, mamResponse, viewName);
      viewManager.getCacheManager().deleteViewFromUser(viewId);
    } catch (ViewByNameNotFoundViewOperationException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new MamResponseException(ex, mamResponse.getID());
    }
  }

}
