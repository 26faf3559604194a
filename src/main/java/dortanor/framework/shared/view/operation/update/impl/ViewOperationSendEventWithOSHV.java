/*
 * Sends an event through the static ViewUtils.sendEventWithOSHV. The event carries an object state
 * holder vector, an event type and a sender name, and the customer id is taken from the view
 * manager.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.server.mapserver.ViewUtils;

public class ViewOperationSendEventWithOSHV extends AbstractViewUpdate {


  ObjectStateHolderVector data;
  String eventType;
  String sender;

  public ViewOperationSendEventWithOSHV(ObjectStateHolderVector data, String eventType, String sender) {
    this.data = data;
    this.eventType = eventType;
    this.sender = sender;
  }

  public void executeUpdate(ViewUpdateSubsystemManager viewManager, MamResponse mamResponse) throws MamResponseException {
    // There is no try block, so anything this call throws leaves the method unwrapped and without
    // the response id.
    ViewUtils.sendEventWithOSHV(data, eventType, sender, viewManager.getCustomerID());
  }

}
