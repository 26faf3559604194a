/*
 * Periodic job that writes the ClassCreationProfiler's collected data to the log once per
 * interval, five minutes by default.
 */
package dortanor.framework.server.manage.task;

import dortanor.framework.server.base.itc.schedule.PeriodicTaskable;
import dortanor.framework.shared.base.profile.ClassCreationProfiler;

public class ProfilerTask implements PeriodicTaskable
{
  /**
   * In seconds: 5 * 60 = 300.
   */
  public static final int DEFAULT_INTARVAL = 5 * 60; // five min

  private Object _taskId;

  private int _intervalInSec;

  public ProfilerTask()
  {
    this(DEFAULT_INTARVAL);
  }

  public ProfilerTask(int intervalInSec)
  {
    setIntervalInSec(intervalInSec);
  }

  public void execute()
  {
    ClassCreationProfiler.getInstance().saveToLog();
  }

  /**
   * Returns null: _taskId is assigned only in this method, and only to null.
   */
  public Object getTaskId()
  {
    if (_taskId == null)
    {
      _taskId = null;
    }

    return _taskId;
  }

  public int getIntervalInSec()
  {
    return _intervalInSec;
  }

  private void setIntervalInSec(int intervalInSec)
  {
    this._intervalInSec = intervalInSec;
  }
}
