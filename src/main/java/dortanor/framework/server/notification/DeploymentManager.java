package dortanor.framework.server.notification;

import dortanor.framework.client.manage.api.MamNotification;
import dortanor.framework.server.manage.subsystem.SubsystemManager;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.change.CmdbChanges;

/**
 * This interface represents the DeploymentManager.
 * 
 */
public interface DeploymentManager extends SubsystemManager, MamNotification{
	
	/**
	 * Publishes the given changes according to the given publish level.
	 * @param publishLevel
	 * @param changes
	 */
	public void publishChanges(MamConstants.Subsystem publishLevel, final CmdbChanges changes);
}
