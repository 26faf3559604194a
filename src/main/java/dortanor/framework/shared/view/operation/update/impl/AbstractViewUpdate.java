/*
 * Routes the generic view execution to the update-specific executeUpdate, so each subclass only
 * implements that method. It also gives every subclass the same task queue name and an empty
 * response hook, which subclasses that return data can override.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.framework.server.view.manager.ViewSubsystemManager;
import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.operation.impl.AbstractViewOperation;
import dortanor.framework.shared.view.operation.update.ViewUpdate;

public abstract class AbstractViewUpdate extends AbstractViewOperation implements ViewUpdate {

  public String getExecutionTaskQueueName() {
    return "View update task";
  }

  /**
   * The manager is cast to the update subtype before delegating, so a manager that is not a
   * ViewUpdateSubsystemManager fails here with a ClassCastException.
   */
  public void viewExecute(ViewSubsystemManager viewManager, MamResponse mamResponse) throws MamResponseException {
    executeUpdate((ViewUpdateSubsystemManager)viewManager, mamResponse);
  }

  /**
   * Update this operation using the response
   *
   * @param response
   */
  public void updateUpdateWithResponse(MamResponse response) {
    // do nothing
  }

}
