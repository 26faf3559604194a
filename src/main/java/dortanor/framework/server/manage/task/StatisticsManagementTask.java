/*
 * Named task whose init, execute and shutdown all have empty bodies, so a message passed to
 * execute has no effect.
 */
package dortanor.framework.server.manage.task;

import dortanor.framework.server.base.itc.task.AbstractTask;

public class StatisticsManagementTask extends AbstractTask
{
  public static final String NAME = "Statistics Management Task";

  public StatisticsManagementTask()
  {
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
  }

  public void shutdown()
  {
  }
}
