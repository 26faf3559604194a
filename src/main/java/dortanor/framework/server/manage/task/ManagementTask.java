/*
 * Takes each queued message, casts it to MamRequest and passes it to the ProcessManager for
 * dispatch; init and shutdown do nothing.
 */
package dortanor.framework.server.manage.task;

import dortanor.framework.server.base.itc.task.AbstractTask;
import dortanor.framework.server.manage.pm.ProcessManager;
import dortanor.framework.shared.manage.MamRequest;

public class ManagementTask extends AbstractTask
{
  public static final String NAME = "Management Task";

  private ProcessManager _processManager;

  public ManagementTask(ProcessManager processManager)
  {
    setProcessManager(processManager);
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
    // Every message must be a MamRequest; anything else fails here with ClassCastException.
    MamRequest reqest = (MamRequest) message;
    getProcessManager().dispatch(reqest);
  }

  public void shutdown()
  {
  }

  private ProcessManager getProcessManager()
  {
    return _processManager;
  }

  private void setProcessManager(ProcessManager processManager)
  {
    _processManager = processManager;
  }

}
