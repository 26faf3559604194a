/*
 * Command object that, when executed, passes a user-edited view held as an ObjectStateHolder to
 * the view update manager's updateViewLayerPropertiesFromUser.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

public class ViewOperationUpdateViewLayerPropertiesFromUser extends AbstractViewUpdate{

	private ObjectStateHolder updatedView;
	
	public ViewOperationUpdateViewLayerPropertiesFromUser(ObjectStateHolder updatedView){
		this.updatedView = updatedView;
	}
	
	public void executeUpdate(ViewUpdateSubsystemManager subsystemManager, MamResponse response) throws MamResponseException {
		try {
			// Any failure reaches the caller as a MamResponseException carrying the response ID.
			subsystemManager.getViewUpdateManager().updateViewLayerPropertiesFromUser(updatedView);
		} catch (Exception e) {
			throw new MamResponseException(e, response.getID());
		}

	}

}
