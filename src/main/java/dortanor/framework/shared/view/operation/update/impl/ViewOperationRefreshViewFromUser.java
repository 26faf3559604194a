/*
 * Refreshes a view for the current customer. The customer id is read from the update manager's
 * environment and passed, together with the view id, to the static
 * ViewAdministration.refreshViewFromUser.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.server.mapserver.view.ViewAdministration;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class ViewOperationRefreshViewFromUser extends AbstractViewUpdate {

  private CmdbObjectID viewId;

  public ViewOperationRefreshViewFromUser(ObjectStateHolder viewOsh) {
    // The id is read from the holder once, when the operation is built, so a null holder fails at
    // construction rather than at execution.
    this.viewId = viewOsh.getCmdbObjectId();
  }

  public ViewOperationRefreshViewFromUser(CmdbObjectID viewId) {
    this.viewId = viewId;
  }

  public void executeUpdate(ViewUpdateSubsystemManager viewManager, MamResponse mamResponse) throws MamResponseException {
    try {
      // The customer id is fetched at execution time from the manager passed in, not stored in the
      // operation.
      MamCustomerID customerId = viewManager.getViewUpdateManager().getViewUpdateEnvironment().getCustomerID();
      ViewAdministration.refreshViewFromUser(viewId, customerId);
    } catch (Exception ex) {
      throw new MamResponseException(ex, mamResponse.getID());
    }
  }


}
