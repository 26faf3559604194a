package dortanor.framework.server.base.itc.schedule;

import dortanor.framework.shared.base.log.MamLogFactory;

import com.mercury.infra.utils.logger.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs periodic tasks: each added task is executed on the scheduler's own daemon thread after the
 * given delay and from then on every getIntervalInSec seconds.
 */
public class Scheduler {

	private static Log _infoLogger = MamLogFactory.getMamInfoLog();

	/**
	 * Created with the first task, so a scheduler that is never used holds no thread.
	 */
	private Timer _timer;

	public Scheduler() {
	}

	/**
	 * Schedules a task. A failing run is logged and does not stop the later runs.
	 * 
	 * @param task
	 *            the periodic task
	 * @param delayInMilli
	 *            delay before the first run
	 */
	public synchronized void addPeriodicTask(final PeriodicTaskable task, long delayInMilli) {
		// Multiplied as a long, e.g. 30 sec gives 30000 ms. An interval of zero or less makes
		// Timer.schedule throw IllegalArgumentException, as does a negative delay.
		long periodInMilli = task.getIntervalInSec() * 1000L;
		TimerTask timerTask = new TimerTask() {
			public void run() {
				try {
					task.execute();
				} catch (Throwable t) {
					// Throwable is caught because an exception escaping run would end the Timer
					// thread and cancel every task on it.
					_infoLogger.error("periodic task [id=" + task.getTaskId() + "] failed: " + t, t);
				}
			}
		};
		// The method is synchronized, so concurrent first calls create only one Timer.
		if (_timer == null) {
			// A daemon thread, so the scheduler never keeps the JVM alive.
			_timer = new Timer("MAM Scheduler", true);
		}
		_timer.schedule(timerTask, delayInMilli, periodInMilli);
		_infoLogger.debug("periodic task [id=" + task.getTaskId() + "] is scheduled every "
				+ task.getIntervalInSec() + " sec");
	}
}
