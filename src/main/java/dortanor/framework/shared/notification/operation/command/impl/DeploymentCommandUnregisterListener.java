/*
 * Removes a previously registered listener from the deployment manager, identifying it by its
 * ChangeListenerID rather than by the listener object. The ID is validated in the constructor.
 * executeDeploymentCommand calls unregister with null as the second argument and then logs the ID
 * at info level.
 */
package dortanor.framework.shared.notification.operation.command.impl;

import dortanor.framework.server.notification.DeploymentManager;
import dortanor.framework.shared.change.id.ChangeListenerID;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.notification.exception.DeploymentException;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

public class DeploymentCommandUnregisterListener extends AbstractDeploymentCommand
{
	private static final Log _logger = LogFactory.getEasyLog(DeploymentCommandUnregisterListener.class);
	/**
	 * Non-null after construction; written only by the private setter.
	 */
	private ChangeListenerID _changeListenerID = null;

	public DeploymentCommandUnregisterListener(ChangeListenerID changeListenerID)
	{
		this.setChangeListenerID(changeListenerID);
	}

	/**
	 * @return the name of this operation
	 */
	public String getOperationName()
	{
		return "Deployment command: unregister listener"; //$NON-NLS-1$
	}

	/**
	 * @see dortanor.framework.shared.notification.operation.command.DeploymentCommand#executeDeploymentCommand(dortanor.framework.server.notification.DeploymentManager, dortanor.framework.shared.manage.MamResponse)
	 */
	public void executeDeploymentCommand(DeploymentManager deploymentManager, MamResponse response) throws DeploymentException
	{
		// If unregister throws a DeploymentException, the info message is not written.
		deploymentManager.unregister(this.getChangeListenerID(), null);
		// The guard skips building the message when info logging is off; the ID is appended via
		// its string form.
		if (_logger.isInfoEnabled())
			_logger.info(new StringBuffer().append("listener with id=").append(this.getChangeListenerID()).append(" is unregistered !!!").toString()); //$NON-NLS-1$

	}

	/**
	 * Get the changeListenerID.
	 * @return ChangeListenerID
	 */
	private ChangeListenerID getChangeListenerID()
	{
		return _changeListenerID;
	}

	/**
	 * Set the changeListenerID.
	 * @param changeListenerID The changeListenerID to set
	 */
	private void setChangeListenerID(ChangeListenerID changeListenerID)
	{
		// Rejects null at construction, so execute never passes a null ID to unregister.
		if (changeListenerID == null)
			throw new IllegalArgumentException("change listener id is null !!!"); //$NON-NLS-1$
		this._changeListenerID = changeListenerID;
	}
}
