package dortanor.framework.shared.manage.operation.impl;

import dortanor.framework.server.manage.subsystem.CommonManager;
import dortanor.framework.server.manage.subsystem.GlobalSubsystemManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.base.log.MamLogFactory;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.operation.CmdbGlobalOperation;

import com.mercury.infra.utils.logger.Log;

/**
 * Base class for any operation that should be performed by the global
 * subsystem manager. The CommonManager given to commonExecute is passed to
 * doExecute as a GlobalSubsystemManager.
 *
 *
 */
public abstract class AbstractGlobalOperation extends AbstractCommonOperation implements CmdbGlobalOperation {
	
	/**
	 * The loggers are static, so all global operations share these three instances, created once
	 * when the class loads.
	 */
	private static Log _operationLogger = MamLogFactory.getOperationLog();
	private static Log _shortAuditLogger = MamLogFactory.getShortAuditLog();
	private static Log _detailedAuditLogger = MamLogFactory.getDetailedAuditLog();
	
	public AbstractGlobalOperation()
	{
		super();
	}
	
	protected Log getOperationLogger()
	{
		return _operationLogger;
	}

	/**
	 * The lower-case "short" in the name is kept as is; subclasses call it by this exact name.
	 */
	protected Log getshortAuditLogger()
	{
		return _shortAuditLogger;
	}

	protected Log getdetailedAuditLogger()
	{
		return _detailedAuditLogger;
	}
	
	protected void commonExecute(CommonManager manager, MamResponse response)
	throws MamException
	{
		// The cast throws ClassCastException if any manager other than a GlobalSubsystemManager is
		// passed, so this operation must only be dispatched to the global subsystem.
		doExecute((GlobalSubsystemManager) manager, response);
	}
	
	/**
	 * Perform the given global operation, using the given global subsystem
	 * manager.
	 */
	protected abstract void doExecute(GlobalSubsystemManager manager, MamResponse response)
	throws MamException;
}
