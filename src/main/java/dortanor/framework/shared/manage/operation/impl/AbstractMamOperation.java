package dortanor.framework.shared.manage.operation.impl;

import dortanor.framework.server.manage.subsystem.CommonManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.operation.MamOperation;
import dortanor.framework.shared.manage.operation.query.MamQuery;
import dortanor.framework.shared.manage.operation.update.MamUpdate;

/**
 * Base MAM operation class. execute runs doExecute on the given subsystem manager and reports a
 * failure as a MamResponseException carrying the response id; updateWithResponse hands the
 * response to the query or update that the operation is.
 */
public abstract class AbstractMamOperation implements MamOperation
{
	/**
	 * Unchecked exceptions from doExecute are not caught here and reach the caller unwrapped.
	 */
	public void execute(CommonManager manager, MamResponse response) throws MamResponseException
	{
		try
		{
			doExecute(manager, response);
		}
		catch (MamResponseException e)
		{
			// One built from a message alone names no response; it is tied to this one, so the
			// waiting caller still gets it.
			if (e.getID() == null)
			{
				throw new MamResponseException(e.getMessage(), e, response.getID());
			}
			throw e;
		}
		catch (MamException e)
		{
			// Any other framework failure is wrapped, so it carries this response's id like the
			// rest.
			throw new MamResponseException(e, response.getID());
		}
	}

	/**
	 * Perform the operation, using the given subsystem manager, and put its results in the response.
	 */
	protected abstract void doExecute(CommonManager manager, MamResponse response) throws MamException;

	/**
	 * Queries read their results from the response and updates whatever they return; commands
	 * return nothing.
	 */
	public void updateWithResponse(MamResponse response)
	{
		// Both checks run, so an operation that is both a query and an update is updated once in
		// each role.
		if (this instanceof MamQuery)
		{
			((MamQuery) this).updateQueryWithResponse(response);
		}
		if (this instanceof MamUpdate)
		{
			((MamUpdate) this).updateUpdateWithResponse(response);
		}
	}

	/**
	 * The operation is shown by its name alone.
	 */
	public String toString()
	{
		return getOperationName();
	}
}
