package dortanor.framework.shared.manage.operation.impl;

import dortanor.framework.server.manage.subsystem.CommonManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.MamResponse;

import com.mercury.infra.utils.logger.Log;

/**
 * Base class for operations that write to the operation log and the audit logs: each run is
 * logged when it starts, audited with its running time when it ends, and logged with its error
 * when it fails. The loggers come from the subclass.
 */
public abstract class AbstractCommonOperation extends AbstractMamOperation
{
	public AbstractCommonOperation()
	{
		super();
	}

	protected void doExecute(CommonManager manager, MamResponse response) throws MamException
	{
		Log operationLogger = getOperationLogger();
		// Checked first so the message string is built only when debug output is on.
		if (operationLogger.isDebugEnabled())
		{
			operationLogger.debug("Start operation [" + getOperationName() + "], response [id=" + response.getID() + "]");
		}

		// The time measured covers commonExecute only, not the logging around it.
		long startTime = System.currentTimeMillis();
		try
		{
			commonExecute(manager, response);
		}
		catch (MamException e)
		{
			operationLogger.error("Operation [" + getOperationName() + "] failed, response [id=" + response.getID() + "]", e);
			throw e;
		}
		// Reached only on success, so failed runs are never audited.
		long runningTime = System.currentTimeMillis() - startTime;

		// The short audit holds just the operation name; the detailed one adds class, running time
		// and response id. Example: "ran 42 ms".
		if (getshortAuditLogger().isInfoEnabled())
		{
			getshortAuditLogger().info(getOperationName());
		}
		if (getdetailedAuditLogger().isInfoEnabled())
		{
			getdetailedAuditLogger().info("Operation [" + getOperationName() + "] of class [" + getClass().getName()
					+ "] ran " + runningTime + " ms, response [id=" + response.getID() + "]");
		}
	}

	/**
	 * Perform the operation on the given manager.
	 */
	protected abstract void commonExecute(CommonManager manager, MamResponse response) throws MamException;

	protected abstract Log getOperationLogger();

	protected abstract Log getshortAuditLogger();

	protected abstract Log getdetailedAuditLogger();
}
