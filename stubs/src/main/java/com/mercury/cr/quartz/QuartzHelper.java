// Stand-in for the outside scheduling helper: a started in-memory Quartz scheduler shared in this process.
package com.mercury.cr.quartz;

import java.util.Properties;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

public class QuartzHelper {

	public static final String SCHEDULER_NAME = "HelperDefaultScheduler";

	/**
	 * The first call creates and starts the scheduler with the given number of worker threads;
	 * later calls return that same scheduler.
	 */
	public synchronized Scheduler getDefaultScheduler(int threadCount) throws SchedulerException {
		Properties properties = new Properties();
		properties.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, SCHEDULER_NAME);
		properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
		properties.setProperty(StdSchedulerFactory.PROP_THREAD_POOL_CLASS, "org.quartz.simpl.SimpleThreadPool");
		properties.setProperty("org.quartz.threadPool.threadCount", String.valueOf(threadCount));
		properties.setProperty(StdSchedulerFactory.PROP_JOB_STORE_CLASS, "org.quartz.simpl.RAMJobStore");
		Scheduler scheduler = new StdSchedulerFactory(properties).getScheduler();
		if (!scheduler.isStarted()) {
			scheduler.start();
		}
		return scheduler;
	}
}
