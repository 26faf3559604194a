/*
 * Command object that updates a user's profile: it keeps the profile data and user name from
 * construction and, when executed, passes both to the subsystem's view update manager.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

public class ViewOperationUpdateUserProfile extends AbstractViewUpdate { 

	private ObjectStateHolder data;
	private String userName;
	
	public ViewOperationUpdateUserProfile(ObjectStateHolder data, String userName) {
		this.data = data;
		this.userName = userName;
	}
	
	/**
	 * Any exception from the update is wrapped in a MamResponseException tagged with the response
	 * ID.
	 */
	public void executeUpdate(ViewUpdateSubsystemManager subsystemManager, MamResponse response) throws MamResponseException {
		try {
			subsystemManager.getViewUpdateManager().updateUserProfile(data, userName);
		} catch (Exception e) {
			throw new MamResponseException(e, response.getID());
		}
	}

}
