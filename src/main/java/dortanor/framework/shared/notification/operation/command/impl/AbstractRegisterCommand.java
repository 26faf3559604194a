/*
 * Shared base for commands that register a change listener with the deployment manager. The
 * listener, and optionally a filter, are fixed at construction. executeDeploymentCommand picks the
 * unfiltered or the filtered executeRegister overload depending on whether a filter was given,
 * then logs the listener through the logger the subclass supplies. Subclasses provide only the two
 * registration calls and that logger.
 */
package dortanor.framework.shared.notification.operation.command.impl;

import dortanor.framework.server.notification.DeploymentManager;
import dortanor.framework.shared.change.CmdbChangeListener;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.notification.exception.DeploymentException;
import dortanor.framework.shared.notification.filter.CmdbNotificationFilter;

import com.mercury.infra.utils.logger.Log;

abstract class AbstractRegisterCommand extends AbstractDeploymentCommand
{
	/**
	 * Never null once constructed: the only writer is the private setter, which rejects null.
	 */
	private CmdbChangeListener _changeListener = null;
	/**
	 * Null means register for every notification. Only the one-argument constructor leaves it
	 * null, because the setter rejects null.
	 */
	private CmdbNotificationFilter _notificationFilter = null;

	public AbstractRegisterCommand(CmdbChangeListener changeListener)
	{
		this.setChangeListener(changeListener);
	}

	/**
	 * Passing a null filter here throws IllegalArgumentException rather than falling back to
	 * unfiltered registration; use the one-argument constructor for that.
	 */
	public AbstractRegisterCommand(CmdbChangeListener changeListener, CmdbNotificationFilter notificationFilter)
	{
		this(changeListener);
		this.setNotificationFilter(notificationFilter);
	}

	/**
	 * @see dortanor.framework.shared.notification.operation.command.DeploymentCommand#executeDeploymentCommand(dortanor.framework.server.notification.DeploymentManager, dortanor.framework.shared.manage.MamResponse)
	 */
	public void executeDeploymentCommand(DeploymentManager deploymentManager, MamResponse response) throws DeploymentException
	{
		// The filter is the only switch between the two registration overloads. For example, a
		// command built with (listener) takes the first branch, and one built with (listener,
		// filter) takes the second.
		if (this.getNotificationFilter() == null)
		{
			// User want to register for full notifications:
			executeRegister(deploymentManager, response);

			// Logging happens only after executeRegister returns, so a DeploymentException skips
			// the message.
			if (getLogger().isInfoEnabled())
				getLogger().info(new StringBuffer().append("[").append(this.getChangeListener()).append("]  has been registered !!!").toString());
		} else
		{
			// User want to register for filtered notifications:
			executeRegister(this.getNotificationFilter(), deploymentManager, response);

			if (getLogger().isInfoEnabled())
			{
				getLogger().info(new StringBuffer().append("[").append(this.getChangeListener()).append("]  with filter [ ").append(this.getNotificationFilter()).append(" ] has been registered !!!").toString());
			}
		}
	}

	/**
	 * Implementations register the listener with no filter; called only when the filter is null.
	 */
	protected abstract void executeRegister(DeploymentManager deploymentManager, MamResponse response) throws DeploymentException;

	/**
	 * Implementations register the listener under the given filter, which the caller guarantees is
	 * non-null.
	 */
	protected abstract void executeRegister(CmdbNotificationFilter notificationFilter, DeploymentManager deploymentManager, MamResponse response) throws DeploymentException;

	/**
	 * Lets each concrete command log through its own logger while the branching and messages stay
	 * in this class.
	 */
	protected abstract Log getLogger();

	/**
	 * Get the changeListener.
	 * @return CmdbChangeListener
	 */
	protected CmdbChangeListener getChangeListener()
	{
		return _changeListener;
	}

	/**
	 * Set the changeListener.
	 * @param changeListener The changeListener to set
	 */
	private void setChangeListener(CmdbChangeListener changeListener)
	{
		if (changeListener == null)
			throw new IllegalArgumentException("change listener is null !!!");
		this._changeListener = changeListener;
	}

	/**
	 * Get the notificationFilter.
	 * @return CmdbNotificationFilter
	 */
	protected CmdbNotificationFilter getNotificationFilter()
	{
		return _notificationFilter;
	}

	/**
	 * Set the notificationFilter.
	 * @param notificationFilter The notificationFilter to set
	 */
	private void setNotificationFilter(CmdbNotificationFilter notificationFilter)
	{
		if (notificationFilter == null)
			throw new IllegalArgumentException("notification filter is null !!!");
		this._notificationFilter = notificationFilter;
	}
}
