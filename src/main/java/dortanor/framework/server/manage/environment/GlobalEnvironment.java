/*
 * Gives global subsystems one access point to server-wide services. The settings reader and both
 * queue lookups are forwarded to the MamServer singleton on every call, so nothing is cached here.
 * startUp and shutdown only log at debug level.
 */
package dortanor.framework.server.manage.environment;

import dortanor.framework.server.base.cfg.SettingsReader;
import dortanor.framework.server.base.itc.queue.BlockingQueue;
import dortanor.framework.server.manage.MamServer;
import dortanor.framework.shared.base.log.MamLogFactory;

public class GlobalEnvironment extends AbstractEnvironment {
	public void startUp() {
		MamLogFactory.getMamInfoLog().debug("Global environment start up.");
	}

	public void shutdown() {
		MamLogFactory.getMamInfoLog().debug("Global environment shutdown.");
	}

	private MamServer getCmdServer() {
		return MamServer.getInstance();
	}

	public SettingsReader getSettingsReader() {
		return getCmdServer().getGlobalSettings();
	}

	public BlockingQueue globalQueueLookup(String taskName) {
		return MamServer.getInstance().globalQueueLookup(taskName);
	}

	public BlockingQueue customerTasksQueueLookup(String taskName) {
		return MamServer.getInstance().customerTasksQueueLookup(taskName);
	}
}
