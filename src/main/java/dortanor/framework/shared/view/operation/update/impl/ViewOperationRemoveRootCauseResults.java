/*
 * Closes the correlation map with the given unique id, using the correlation session obtained from
 * SessionBeanFactory. The view manager passed to executeUpdate is not used.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.server.utils.SessionBeanFactory;

public class ViewOperationRemoveRootCauseResults extends AbstractViewUpdate {
  private int uniqueId;

  public ViewOperationRemoveRootCauseResults(int uniqueId) {
    this.uniqueId = uniqueId;
  }

  public void executeUpdate(ViewUpdateSubsystemManager viewManager, MamResponse mamResponse) throws MamResponseException {
    try {
      // Failures from obtaining the session or from closing the map are both wrapped together with
      // the response id.
      SessionBeanFactory.getCorrelationSession().closeMap(new Integer(uniqueId));
    } catch (Exception ex) {
      throw new MamResponseException(ex, mamResponse.getID());
    }
  }

}
