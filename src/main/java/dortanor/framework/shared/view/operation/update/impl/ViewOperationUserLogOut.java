/*
 * Command object that reports a user's logout to the cache manager, passing the user name and the
 * view-ID table given at construction.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import java.util.Hashtable;

public class ViewOperationUserLogOut extends AbstractViewUpdate {

	/**
	 * all the views cached by the user
	 */
	private Hashtable userCacheViewIds;

	private String userName;

	public ViewOperationUserLogOut(Hashtable userCacheViewIds, String userName) {
		this.userCacheViewIds = userCacheViewIds;
		this.userName = userName;
	}

	/**
	 * Wraps any exception from the logout call in a MamResponseException with the response ID, so
	 * the caller sees one exception type.
	 */
	public void executeUpdate(ViewUpdateSubsystemManager subsystemManager, MamResponse response) throws MamResponseException {
		try {
			subsystemManager.getCacheManager().userLogOut(userCacheViewIds, userName);
		} catch (Exception e) {
			throw new MamResponseException(e, response.getID());
		}

	}
}
