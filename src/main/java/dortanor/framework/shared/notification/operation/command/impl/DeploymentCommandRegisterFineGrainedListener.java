/*
 * Registers a CmdbChangeListenerFineGrained with the deployment manager, either for all
 * notifications or behind a notification filter. AbstractRegisterCommand chooses the overload from
 * whether a filter was supplied. Each overload casts the stored listener back to the FineGrained
 * type and calls the matching register method of the manager with null as its final argument. Log
 * output is attributed to this class through getLogger.
 */
package dortanor.framework.shared.notification.operation.command.impl;

import dortanor.framework.server.notification.DeploymentManager;
import dortanor.framework.shared.change.CmdbChangeListenerFineGrained;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.notification.exception.DeploymentException;
import dortanor.framework.shared.notification.filter.CmdbNotificationFilter;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

public class DeploymentCommandRegisterFineGrainedListener extends AbstractRegisterCommand
{
	private static final Log _logger = LogFactory.getEasyLog(DeploymentCommandRegisterFineGrainedListener.class);

	/**
	 * Typing the constructor parameters as CmdbChangeListenerFineGrained guarantees the cast in
	 * the private getter holds.
	 */
	public DeploymentCommandRegisterFineGrainedListener(CmdbChangeListenerFineGrained changeListener)
	{
		super(changeListener);
	}

	public DeploymentCommandRegisterFineGrainedListener(CmdbChangeListenerFineGrained changeListener, CmdbNotificationFilter notificationFilter)
	{
		super(changeListener, notificationFilter);
	}

	/**
	 * @return the name of this operation
	 */
	public String getOperationName()
	{
		return "Deployment command: register fine grained listener"; //$NON-NLS-1$
	}

	/**
	 * @see dortanor.framework.shared.notification.operation.command.impl.AbstractRegisterCommand#executeRegister(dortanor.framework.server.notification.DeploymentManager, dortanor.framework.shared.manage.MamResponse)
	 */
	protected void executeRegister(DeploymentManager deploymentManager, MamResponse response) throws DeploymentException
	{
		// Runs when no filter was supplied; it calls the register overload without a filter
		// argument.
		deploymentManager.register(this.getCmdbChangeListenerFineGrained(), null);
	}

	/**
	 * @see dortanor.framework.shared.notification.operation.command.impl.AbstractRegisterCommand#executeRegister(dortanor.framework.shared.notification.filter.CmdbNotificationFilter, dortanor.framework.server.notification.DeploymentManager, dortanor.framework.shared.manage.MamResponse)
	 */
	protected void executeRegister(CmdbNotificationFilter notificationFilter, DeploymentManager deploymentManager, MamResponse response) throws DeploymentException
	{
		// Reached only with a non-null filter, as decided in the base class's
		// executeDeploymentCommand.
		deploymentManager.register(notificationFilter, this.getCmdbChangeListenerFineGrained(), null);
	}

	/**
	 * Get the CmdbChangeListenerFineGrained
	 * @return CmdbChangeListenerFineGrained
	 */
	private CmdbChangeListenerFineGrained getCmdbChangeListenerFineGrained()
	{
		// Always succeeds, since the stored listener can only have arrived through this class's
		// FineGrained-typed constructors.
		return (CmdbChangeListenerFineGrained) this.getChangeListener();
	}

	/* (non-Javadoc)
	 * @see dortanor.framework.shared.notification.operation.command.impl.AbstractRegisterCommand#getLogger()
	 */
	protected Log getLogger()
	{
		// Supplies the base class with this class's logger for the registration messages.
		return _logger;
	}
}
