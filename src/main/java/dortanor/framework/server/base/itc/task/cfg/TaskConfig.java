/*
 * Supplies a task's thread count, thread priority and daemon flag, taking each either from an
 * explicit constructor value or from a SettingsReader with a fixed fallback. Only the thread count
 * can be fixed at construction. Priority and daemon flag are looked up in the reader on every
 * call, so a change in the reader shows on the next call.
 */
package dortanor.framework.server.base.itc.task.cfg;

import dortanor.framework.server.base.cfg.SettingsReader;
import dortanor.framework.server.base.cfg.impl.SettingsLoaderFactory;

public class TaskConfig
{
  /**
   * Filled lazily by getDefaultTaskConfig. It is public and non-final, so other code may also
   * assign it directly.
   */
  public static TaskConfig DEFAULT_TASK_CONFIG;
  public static final String TASK_TOTAL_THREADS = "TASK_TOTAL_THREADS";
  public static final String TASK_PRIORITY = "TASK_PRIORITY";
  public static final String TASK_IS_DAEMON_THREAD = "TASK_IS_DAEMON_THREAD";
  public static final String TASK_OUT_QUEUE = "TASK_OUT_QUEUE";
  public static final int TOTAL_THREADS_INIT_VALUE = -1;
  public static final int TASK_TOTAL_THREADS_DEFAULT_VALUE = 1;
  public static final boolean TASK_IS_DAEMON_THREAD_DEFAULT_VALUE = true;
  SettingsReader _cfg;
  int _totalThreads;

  public TaskConfig(int totalThreads, SettingsReader cfg)
  {
    this._totalThreads = totalThreads;

    this._cfg = cfg;
  }

  public TaskConfig(SettingsReader cfg) {
    this(-1, cfg);
  }

  public TaskConfig() {
    this(-1, SettingsLoaderFactory.createSettingsLoader().loadSettingsReader());
  }

  public static TaskConfig getDefaultTaskConfig()
  {
    if (DEFAULT_TASK_CONFIG == null) {
      DEFAULT_TASK_CONFIG = new TaskConfig();
    }
    return DEFAULT_TASK_CONFIG;
  }

  public SettingsReader getCMDBCfg()
  {
    return this._cfg;
  }

  public int getTotalThreads()
  {
    // -1 means no explicit count. new TaskConfig(cfg) with no TASK_TOTAL_THREADS entry yields 1,
    // while new TaskConfig(10, cfg) yields 10 without reading the settings at all.
    if (this._totalThreads == -1) {
      if (getCMDBCfg().isExist("TASK_TOTAL_THREADS"))
      {
        return getCMDBCfg().getInt("TASK_TOTAL_THREADS", 1);
      }
      return 1;
    }

    return this._totalThreads;
  }

  public int getTaskPriority()
  {
    if (getCMDBCfg().isExist("TASK_PRIORITY")) {
      return getCMDBCfg().getInt("TASK_PRIORITY", 5);
    }
    return 5;
  }

  public boolean isDaemon()
  {
    if (getCMDBCfg().isExist("TASK_IS_DAEMON_THREAD"))
    {
      return getCMDBCfg().getBoolean("TASK_IS_DAEMON_THREAD", true);
    }
    return true;
  }
}
