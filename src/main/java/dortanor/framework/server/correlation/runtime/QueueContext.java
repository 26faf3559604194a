package dortanor.framework.server.correlation.runtime;

import dortanor.framework.server.base.dispatcher.command.CommandsFactory;
import dortanor.framework.shared.manage.MamContext;

import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;

/**
 * wrapper for all the context used in the CorrelationQueue.
 *
 */
public interface QueueContext {
	/**
	 * Gives queue code its factories and MAM context.
	 */
	public DataFactory getDataFactory();
	public CommandsFactory getCommandsFactory();
	public MamContext getMamContext();
}
