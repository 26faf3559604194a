/*
 * Deletes views tied to the named TQL through the update manager's deletePql, together with a flag
 * that is passed through unchanged.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

public class ViewOperationDeleteViewBecauseOfTql extends AbstractViewUpdate {

  private String tqlName;
  private boolean deleteTheTql;

  public ViewOperationDeleteViewBecauseOfTql(String tqlName, boolean deleteTheTql) {
    this.tqlName = tqlName;
    this.deleteTheTql = deleteTheTql;
  }

  public void executeUpdate(ViewUpdateSubsystemManager viewManager, MamResponse mamResponse) throws MamResponseException {
    try {
      viewManager.getViewUpdateManager().deletePql(tqlName, deleteTheTql);
    } catch (Exception ex) {
      // Only the exception message and the response id go into the wrapper, so the original
      // exception and its stack trace are not carried along.
      throw new MamResponseException(ex.getMessage(), mamResponse.getID());
    }
  }

}
