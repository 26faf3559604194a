/*
 * Receives response messages and passes each to SyncManager.handleResponse, which wakes the thread
 * waiting on that response's request ID; init and shutdown do nothing.
 */
package dortanor.framework.server.manage.task;

import dortanor.framework.server.base.itc.task.AbstractTask;
import dortanor.framework.server.manage.sync.SyncManager;
import dortanor.framework.shared.manage.MamResponse;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

public class ResponseManagmentTask extends AbstractTask
{
	/**
	 * The logger's class is resolved once through loadClass and cached in
	 * responseManagmentTaskClass, the same pattern SyncManager uses.
	 */
	private static Log _logger = LogFactory.getEasyLog(ResponseManagmentTask.responseManagmentTaskClass == null ? (responseManagmentTaskClass = loadClass("dortanor.framework.server.manage.task.ResponseManagmentTask")) : ResponseManagmentTask.responseManagmentTaskClass);
	public static final String NAME = "Response Managment Task";

	private SyncManager _syncManager;

	public ResponseManagmentTask(SyncManager syncManager)
	{
		setSyncManager(syncManager);
	}

	public String getName()
	{
		return NAME;
	}

	public void init()
	{
	}

	public void execute(Object message)
	{
		// A message that is not a MamResponse fails the cast here; a null message passes the cast,
		// and handleResponse logs it and returns.
		getSyncManager().handleResponse((MamResponse) message);
	}

	public void shutdown()
	{
	}

	private SyncManager getSyncManager()
	{
		return _syncManager;
	}

	private void setSyncManager(SyncManager syncManager)
	{
		_syncManager = syncManager;
	}

	static Class responseManagmentTaskClass;

	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
