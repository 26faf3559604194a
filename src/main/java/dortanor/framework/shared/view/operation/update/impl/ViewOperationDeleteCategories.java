/*
 * Deletes the named categories with a single call to the update manager, passing the whole string
 * vector at once.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

public class ViewOperationDeleteCategories extends AbstractViewUpdate {

  private StringVector categoriesNames;

  public ViewOperationDeleteCategories(StringVector categoriesNames) {
    this.categoriesNames = categoriesNames;
  }

  public void executeUpdate(ViewUpdateSubsystemManager viewManager, MamResponse mamResponse) throws MamResponseException {
    try {
      viewManager.getViewUpdateManager().deleteCategory(categoriesNames);
    } catch (Exception ex) {
      throw new MamResponseException(ex, mamResponse.getID());
    }
  }


}
