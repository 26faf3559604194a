/*
 * Asks the cache manager to print its statistics. The operation has no state or parameters, and
 * any failure is wrapped together with the response id.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

public class ViewOperationPrintStatistics extends AbstractViewUpdate {


  public void executeUpdate(ViewUpdateSubsystemManager viewManager, MamResponse mamResponse) throws MamResponseException {
    try {
      viewManager.getCacheManager().printStatistics();
    } catch (Exception ex) {
      throw new MamResponseException(ex, mamResponse.getID());
    }
  }


}
