/*
 * Registers a CmdbChangeListenerCorseGrained with the deployment manager, with or without a
 * notification filter. The base class decides which executeRegister overload runs. Each overload
 * recovers the listener by casting it back to its CorseGrained type and passes it, with null as
 * the last argument, to the matching register method of the manager. Messages go through this
 * class's own logger.
 */
package dortanor.framework.shared.notification.operation.command.impl;

import dortanor.framework.server.notification.DeploymentManager;
import dortanor.framework.shared.change.CmdbChangeListenerCorseGrained;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.notification.exception.DeploymentException;
import dortanor.framework.shared.notification.filter.CmdbNotificationFilter;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

public class DeploymentCommandRegisterCorseGrainedListener extends AbstractRegisterCommand
{
	private static final Log _logger = LogFactory.getEasyLog(DeploymentCommandRegisterCorseGrainedListener.class);

	/**
	 * Constructors accept only CmdbChangeListenerCorseGrained, which is what lets the getter below
	 * cast without a type check.
	 */
	public DeploymentCommandRegisterCorseGrainedListener(CmdbChangeListenerCorseGrained changeListener)
	{
		super(changeListener);
	}

	public DeploymentCommandRegisterCorseGrainedListener(CmdbChangeListenerCorseGrained changeListener, CmdbNotificationFilter notificationFilter)
	{
		super(changeListener, notificationFilter);
	}

	/**
	 * @return the name of this operation
	 */
	public String getOperationName()
	{
		return "Deployment command: register corse grained listener"; //$NON-NLS-1$
	}

	/**
	 * @see dortanor.framework.shared.notification.operation.command.impl.AbstractRegisterCommand#executeRegister(dortanor.framework.server.notification.DeploymentManager, dortanor.framework.shared.manage.MamResponse)
	 */
	protected void executeRegister(DeploymentManager deploymentManager, MamResponse response) throws DeploymentException
	{
		// Unfiltered registration uses the manager's two-argument register overload.
		deploymentManager.register(this.getCmdbChangeListenerCorseGrained(), null);
	}

	/**
	 * @see dortanor.framework.shared.notification.operation.command.impl.AbstractRegisterCommand#executeRegister(dortanor.framework.shared.notification.filter.CmdbNotificationFilter, dortanor.framework.server.notification.DeploymentManager, dortanor.framework.shared.manage.MamResponse)
	 */
	protected void executeRegister(CmdbNotificationFilter notificationFilter, DeploymentManager deploymentManager, MamResponse response) throws DeploymentException
	{
		// The filter comes from the base class, which calls this overload only when the filter is
		// non-null.
		deploymentManager.register(notificationFilter, this.getCmdbChangeListenerCorseGrained(), null);
	}

	/**
	 * Get the CmdbChangeListenerCorseGrained
	 * @return CmdbChangeListenerCorseGrained
	 */
	private CmdbChangeListenerCorseGrained getCmdbChangeListenerCorseGrained()
	{
		// The cast cannot fail: the base class stores the listener only through its private
		// setter, which is reached from constructors that here take this listener type.
		return (CmdbChangeListenerCorseGrained) this.getChangeListener();
	}

	/* (non-Javadoc)
	 * @see dortanor.framework.shared.notification.operation.command.impl.AbstractRegisterCommand#getLogger()
	 */
	protected Log getLogger()
	{
		// Returned to the base class so its registration messages are logged under this class.
		return _logger;
	}
}
