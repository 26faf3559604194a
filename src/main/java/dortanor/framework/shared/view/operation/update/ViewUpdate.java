package dortanor.framework.shared.view.operation.update;

import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.operation.update.MamUpdate;

/**
 * Update operation for the view subsystem. AbstractViewUpdate routes the generic view execution
 * into executeUpdate, casting the manager to the update flavour.
 */
public interface ViewUpdate extends MamUpdate {

  /**
   * Perform the update operation on the specified View Subsystem Manager
   *
   * @param viewManager
   * @param mamResponse
   * @throws MamResponseException
   */
  public void executeUpdate(ViewUpdateSubsystemManager viewManager, MamResponse mamResponse) throws MamResponseException;

}
