/*
 * Command that hands a batch of CMDB changes from a named subsystem to the deployment manager for
 * publication. Both values are validated and fixed in the constructor. executeDeploymentCommand
 * forwards them in one publishChanges call and then writes a debug line with the number of
 * changes.
 */
package dortanor.framework.shared.notification.operation.command.impl;

import dortanor.framework.server.notification.DeploymentManager;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.change.CmdbChange;
import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.change.impl.CmdbChangeFactory;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.notification.exception.DeploymentException;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

public class DeploymentCommandPublishChanges extends AbstractDeploymentCommand
{
	private static final Log _logger = LogFactory.getEasyLog(DeploymentCommandPublishChanges.class);
	/**
	 * Non-null after construction; only the private setter writes it.
	 */
	private MamConstants.Subsystem _subsystem = null;
	/**
	 * Non-null after construction; only the private setter writes it.
	 */
	private CmdbChanges _changes = null;

	public DeploymentCommandPublishChanges(MamConstants.Subsystem subsystem, CmdbChanges changes)
	{
		// The subsystem is checked first, so a call with both arguments null reports the subsystem
		// in the exception message.
		this.setSubsystem(subsystem);
		this.setChanges(changes);
	}

	public DeploymentCommandPublishChanges(MamConstants.Subsystem subsystem, CmdbChange change)
	{
		// Wraps a single change into a CmdbChanges collection via the factory; if the factory
		// returned null, setChanges would throw IllegalArgumentException.
		this(subsystem, CmdbChangeFactory.createCmdbChangesForOneChange(change));
	}

	/**
	 * @return the name of this operation
	 */
	public String getOperationName()
	{
		return "Deployment command: publish changes"; //$NON-NLS-1$
	}

	/**
	 * @see dortanor.framework.shared.notification.operation.command.DeploymentCommand#executeDeploymentCommand(dortanor.framework.server.notification.DeploymentManager, dortanor.framework.shared.manage.MamResponse)
	 */
	public void executeDeploymentCommand(DeploymentManager deploymentManager, MamResponse response) throws DeploymentException
	{
		// A DeploymentException from the manager propagates and skips the debug log below.
		deploymentManager.publishChanges(this.getSubsystem(), this.getChanges());

		// The guard avoids building the message string when debug is off. size() is read after
		// publishing, so a one-change batch logs "Number of changes is 1".
		if (_logger.isDebugEnabled())
			_logger.debug(new StringBuffer().append("notification from subsystem: ").append(this.getSubsystem()).
					append(" is transfered to notification service. Number of changes is ").append(this.getChanges().size()).toString()); //$NON-NLS-1$
	}

	/**
	 * Get the subsystem.
	 * @return MamConstants.Subsystem
	 */
	private MamConstants.Subsystem getSubsystem()
	{
		return _subsystem;
	}

	/**
	 * Set the subsystem.
	 * @param subsystem The subsystem to set
	 */
	private void setSubsystem(MamConstants.Subsystem subsystem)
	{
		if (subsystem == null)
			throw new IllegalArgumentException("subsystem is null !!!"); //$NON-NLS-1$
		this._subsystem = subsystem;
	}

	/**
	 * Get the changes.
	 * @return CmdbChanges
	 */
	private CmdbChanges getChanges()
	{
		return _changes;
	}

	/**
	 * Set the changes.
	 * @param changes The changes to set
	 */
	private void setChanges(CmdbChanges changes)
	{
		if (changes == null)
			throw new IllegalArgumentException("list of changes is null !!!"); //$NON-NLS-1$
		this._changes = changes;
	}
}
