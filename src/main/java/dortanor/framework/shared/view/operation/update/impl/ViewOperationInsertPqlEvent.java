/*
 * Hands a single event message to the cache manager's getPqlEvent. Any failure is reported as a
 * MamResponseException that holds only the message and the response id, not the original
 * exception.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.common.system.types.EventMessage;
import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

public class ViewOperationInsertPqlEvent extends AbstractViewUpdate {

  EventMessage event;
  
  public ViewOperationInsertPqlEvent(EventMessage event){
    this.event = event;
  }

  public void executeUpdate(ViewUpdateSubsystemManager viewManager, MamResponse mamResponse) throws MamResponseException {
    try {
      viewManager.getCacheManager().getPqlEvent(event);
    }
    catch (Exception ex){
      throw new MamResponseException(ex.getMessage(),mamResponse.getID());   
    }
  }
}
