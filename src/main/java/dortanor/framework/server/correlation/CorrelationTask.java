/*
 * Stateless worker task for correlation that logs a message on init and on shutdown. Its thread
 * count is fixed at 10 by the constructor.
 */
package dortanor.framework.server.correlation;

import dortanor.framework.server.base.itc.task.AbstractStatelessWorkerTask;
import dortanor.framework.server.base.itc.task.cfg.TaskConfig;
import dortanor.framework.server.manage.environment.GlobalEnvironment;
import dortanor.framework.shared.base.log.MamLogFactory;
import dortanor.framework.shared.correlation.CorrelationRuleManager;

public class CorrelationTask extends AbstractStatelessWorkerTask
{
  public static final String NAME = "Correlation task";
  public static final int THREAD_POOL_SIZE = 10;
  private CorrelationRuleManager manager;

  public CorrelationTask(GlobalEnvironment globalEnvironment)
  {
    // Passing 10, the same value as THREAD_POOL_SIZE, instead of -1 makes
    // TaskConfig.getTotalThreads return 10 and ignore any TASK_TOTAL_THREADS setting. Priority and
    // the daemon flag still come from the global settings reader.
    super(new TaskConfig(10, globalEnvironment.getSettingsReader()), globalEnvironment);
  }

  public String getName()
  {
    return "Correlation task";
  }

  public void init()
  {
    MamLogFactory.getMamInfoLog().info("Correlation is started up properly !!!");
  }

  public void shutdown()
  {
    MamLogFactory.getMamInfoLog().info("Correlation is shutdown properly !!!");
  }

  public CorrelationRuleManager getManager()
  {
    return this.manager;
  }
}
