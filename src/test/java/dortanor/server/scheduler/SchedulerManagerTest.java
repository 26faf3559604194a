/*
 * Starts the server, stores three command definitions and starts the scheduler, once for all
 * tests. Jobs are built as SchedulerJob objects, handed to SchedulerManager in their stored form,
 * and then checked three ways: in Quartz, by their fire times through SchedulerAdapter, and in the
 * stored job list. A job's actions call record on this class, which pushes the parameters onto a
 * queue, so a test can wait for a run with a timeout. Since the scheduler is shared, each test
 * removes the jobs it made by name.
 */
package dortanor.server.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.job.ActionInvocationData;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.scheduler.SchedulerJob;
import dortanor.common.system.types.vectors.ActionInvocationDataVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.server.manage.TestServer;
import dortanor.framework.shared.packaging.Resource;
import dortanor.server.events.activeevent.EventRulesUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Scheduler jobs run on Quartz and are stored in the CMDB, from where a start schedules
 * them again.
 */
public class SchedulerManagerTest {

	/** Parameters each run of {@link #record} received. */
	static final BlockingQueue<ParamHashTable> runs = new ArrayBlockingQueue<ParamHashTable>(100);

	/** An action provider: ActionManager creates it by name and calls the action by reflection. */
	public ParamHashTable record(ParamHashTable params) {
		// BlockingQueue.add throws IllegalStateException once 100 runs wait unread, where offer
		// would return false.
		runs.add(params);
		return params;
	}

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// commands of the scheduler (subsystem bit 128) and of another subsystem
		EventRulesUtil.createObjectToDb(command("runReport", 128));
		// 130 = 128 + 2 has bit 128 set and 5 = 4 + 1 does not, which is why the command test
		// expects runReport and restartHost but not sendMail.
		EventRulesUtil.createObjectToDb(command("restartHost", 130));
		EventRulesUtil.createObjectToDb(command("sendMail", 5));
		// init runs only after the commands are in the CMDB; isInitialized confirms Quartz is up
		// before any test starts.
		SchedulerManager.init();
		assertTrue(SchedulerAdapter.isInitialized());
	}

	@AfterClass
	public static void stop() {
		// The scheduler stops before the server it stores its jobs in.
		SchedulerManager.shutDown();
		TestServer.stop();
	}

	private static ObjectStateHolder command(String name, int subsystem) throws Exception {
		ObjectStateHolder command = new ObjectStateHolder("actiondefinition", 4);
		command.setAttribute(new AttributeStateHolder("actiondefinition_name", name));
		command.setAttribute(new AttributeStateHolder("actiondefinition_subsystem", Integer.valueOf(subsystem)));
		return command;
	}

	@Test
	public void jobActionsAreTheSchedulerCommands() {
		// Names are compared as sets, so the order and any repeats in the returned vector don't
		// matter.
		ObjectStateHolderVector commands = SchedulerManager.getJobActionDefinitions();
		Set<Object> names = new HashSet<Object>();
		for (int i = 0; i < commands.size(); i++)
			names.add(commands.get(i).getAttribute("actiondefinition_name").getValue());
		assertEquals(new HashSet<Object>(Arrays.asList("runReport", "restartHost")), names);
	}

	private static ObjectStateHolderVector jobs(SchedulerJob... jobs) {
		// Each job is turned into its stored form with toDb, the shape that createJobs and
		// updateJobs take; no jobs give an empty vector.
		ObjectStateHolderVector v = new ObjectStateHolderVector();
		for (SchedulerJob job : jobs)
			v.add(job.toDb());
		return v;
	}

	private static Scheduler quartz() throws Exception {
		// StdSchedulerFactory hands back the scheduler already registered under the configured
		// name, so this reaches the one SchedulerManager runs.
		return new StdSchedulerFactory().getScheduler();
	}

	private static ObjectStateHolder stored(String name) {
		// Gives the first stored job with that name, or null, so assertNull here means the job is
		// not stored.
		ObjectStateHolderVector jobs = SchedulerManager.getJobs();
		for (int i = 0; i < jobs.size(); i++)
			if (name.equals(jobs.get(i).getAttribute("schedulerjob_name").getValue()))
				return jobs.get(i);
		return null;
	}

	@Test
	public void jobIsStoredRunsItsActionsAndComesBackAfterRestart() throws Exception {
		SchedulerJob job = new SchedulerJob("every second", SchedulerJob.DELAY);
		// A delay of 1 second makes the job repeat every second, so a run comes well inside the
		// 10-second wait below.
		job.setDelay(1, SchedulerJob.SECONDS);
		job.setOwner("admin");
		// a failing action first: the next action still runs
		ActionInvocationData bad = new ActionInvocationData("no.such.Provider", "act");
		ActionInvocationData good = new ActionInvocationData(SchedulerManagerTest.class.getName(), "record");
		good.addParam("p", "v");
		ActionInvocationDataVector actions = new ActionInvocationDataVector();
		actions.add(bad);
		actions.add(good);
		job.setActions(actions);

		SchedulerManager.createJobs(jobs(job));
		// poll blocks up to 10 seconds and returns null on timeout, which the next assertion
		// reports.
		ParamHashTable params = runs.poll(10, TimeUnit.SECONDS);
		assertNotNull("the job did not run", params);
		assertEquals("v", params.getParamValue("p"));
		// The runner adds the job name, the owner and the action's position to the parameters;
		// record is the second action in the list, so "order" counts from 1 and is 2.
		assertEquals("every second", params.getParamValue("job name"));
		assertEquals("admin", params.getParamValue("job owner"));
		assertEquals(Integer.valueOf(2), params.getParamValue("order"));
		// the runner keeps the failures and the last run time in the job's data
		Thread.sleep(300);
		// The short pause gives the run that called record time to write the job data read here.
		StringVector states = (StringVector) quartz().getJobDetail("every second", "dortanor").getJobDataMap().get(JobRunner.ACTION_STATE_VECTOR);
		assertEquals(1, states.size());
		// Only the failing action is listed, by its provider class name; the action that succeeded
		// leaves no entry.
		assertEquals("no.such.Provider", states.get(0));
		assertNotNull(SchedulerAdapter.getLastFireTime("every second"));

		// stored, with its fire times
		ObjectStateHolder stored = stored("every second");
		assertNotNull(stored.getAttribute("schedulerjob_nextfiretime").getValue());
		// Both actions survive storing, the failing one included.
		assertEquals(2, new SchedulerJob(stored).getActions().size());

		// a restart schedules the stored job again, actions and parameters included
		SchedulerManager.shutDown();
		// After shutDown the adapter no longer knows the job, so init below can only find it among
		// the stored jobs.
		assertNull(SchedulerAdapter.getNextFireTime("every second"));
		SchedulerManager.init();
		assertNotNull(SchedulerAdapter.getNextFireTime("every second"));
		// Runs queued before this point are dropped, so the poll below waits for a run made after
		// the restart.
		runs.clear();
		params = runs.poll(10, TimeUnit.SECONDS);
		assertNotNull("the job did not run after the restart", params);
		assertEquals("v", params.getParamValue("p"));

		// Removing the job takes it out of Quartz and out of the store.
		SchedulerManager.removeJobs(new StringVector(new String[] {"every second"}));
		assertNull(quartz().getJobDetail("every second", "dortanor"));
		assertNull(stored("every second"));
	}

	/** Internal jobs (those of the time rules) are kept apart from the users' jobs. */
	@Test
	public void internalJobsAreKeptApart() throws Exception {
		SchedulerJob user = new SchedulerJob("user job", SchedulerJob.DELAY);
		// An hour's delay keeps these jobs from firing while the test runs.
		user.setDelay(1, SchedulerJob.HOURS);
		SchedulerJob internal = new SchedulerJob("rule job", SchedulerJob.DELAY);
		internal.setDelay(1, SchedulerJob.HOURS);
		internal.setInternal(true);
		SchedulerManager.createJobs(jobs(user, internal));
		assertNotNull(stored("user job"));
		// An internal job is scheduled but not stored; getInternalJobs is the only place it shows.
		assertNull(stored("rule job"));
		ObjectStateHolderVector internals = SchedulerManager.getInternalJobs();
		assertEquals(1, internals.size());
		assertEquals("rule job", internals.get(0).getAttribute("schedulerjob_name").getValue());

		SchedulerManager.removeInternalJobs();
		assertEquals(0, SchedulerManager.getInternalJobs().size());
		assertNull(SchedulerAdapter.getNextFireTime("rule job"));
		// Removing the internal jobs leaves the user job scheduled.
		assertNotNull(SchedulerAdapter.getNextFireTime("user job"));
		SchedulerManager.removeJobs(new StringVector(new String[] {"user job"}));
	}

	/** A stored job without the internal flag is a user job: removing the internal jobs keeps it. */
	@Test
	public void jobWithoutInternalFlagIsKeptAsAUserJob() throws Exception {
		SchedulerJob job = new SchedulerJob("unflagged", SchedulerJob.DELAY);
		job.setDelay(1, SchedulerJob.HOURS);
		ObjectStateHolderVector v = jobs(job);
		// toDb writes the internal flag; removing it checks how a job stored without the flag is
		// handled.
		v.get(0).removeAttribute("schedulerjob_isinternal");
		SchedulerManager.createJobs(v);
		assertNotNull(stored("unflagged"));
		SchedulerManager.removeInternalJobs();
		assertNotNull(stored("unflagged"));
		assertNotNull(SchedulerAdapter.getNextFireTime("unflagged"));
		SchedulerManager.removeJobs(new StringVector(new String[] {"unflagged"}));
	}

	/** A one-time job given no start time starts now. */
	@Test
	public void onceJobWithoutStartTimeIsScheduled() throws Exception {
		SchedulerManager.createJobs(jobs(new SchedulerJob("once now", SchedulerJob.ONCE)));
		assertNotNull(SchedulerAdapter.getNextFireTime("once now"));
		SchedulerManager.removeJobs(new StringVector(new String[] {"once now"}));
	}

	@Test
	public void triggersFollowTheJobSettings() throws Exception {
		// a delay is repeated forever, in the units given
		SchedulerJob delay = new SchedulerJob("delay", SchedulerJob.DELAY);
		// 2 hours give a repeat interval of 2 × 3600 × 1000 = 7,200,000 ms, checked against the
		// trigger below.
		delay.setDelay(2, SchedulerJob.HOURS);
		// daily at 03:30
		SchedulerJob daily = new SchedulerJob("daily", SchedulerJob.DAILY);
		daily.setHours("3");
		daily.setMinutes("30");
		// once, in the past: not run
		SchedulerJob past = new SchedulerJob("past", SchedulerJob.ONCE);
		// A start 60 seconds in the past gives no fire time.
		past.setStartTime(new Date(System.currentTimeMillis() - 60000));
		// once, in the future: at that time
		Date at = new Date(System.currentTimeMillis() + 3600000);
		SchedulerJob future = new SchedulerJob("future", SchedulerJob.ONCE);
		future.setStartTime(at);
		// inactive: not run
		SchedulerJob inactive = new SchedulerJob("inactive", SchedulerJob.DELAY);
		// An inactive job is not put on the scheduler, so it has no next fire time.
		inactive.setDelay(1, SchedulerJob.MINUTES);
		inactive.setActive(false);
		SchedulerManager.createJobs(jobs(delay, daily, past, future, inactive));

		// The trigger is named after the job with "_trigger", in the group "dortanor".
		SimpleTrigger trigger = (SimpleTrigger) quartz().getTrigger("delay_trigger", "dortanor");
		assertEquals(2 * 3600 * 1000L, trigger.getRepeatInterval());
		assertEquals(SimpleTrigger.REPEAT_INDEFINITELY, trigger.getRepeatCount());

		Calendar next = Calendar.getInstance();
		// Calendar.getInstance uses the default time zone, so 03:30 is checked in local time.
		next.setTime(SchedulerAdapter.getNextFireTime("daily"));
		assertEquals(3, next.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, next.get(Calendar.MINUTE));

		assertNull(SchedulerAdapter.getNextFireTime("past"));
		assertEquals(at, SchedulerAdapter.getNextFireTime("future"));
		assertNull(SchedulerAdapter.getNextFireTime("inactive"));

		// an update that deactivates a job takes it off the scheduler
		daily.setActive(false);
		// The update matches the stored job by name and removes its trigger, while the delay
		// trigger stays.
		SchedulerManager.updateJobs(jobs(daily));
		assertNull(SchedulerAdapter.getNextFireTime("daily"));
		assertTrue(quartz().getTrigger("delay_trigger", "dortanor") != null);
		SchedulerManager.removeJobs(new StringVector(new String[] {"delay", "daily", "past", "future", "inactive"}));
		// removeJobs takes each trigger away along with its job.
		assertNull(quartz().getTrigger("delay_trigger", "dortanor"));
	}

	/** A monthly job at midnight: hours 0 with a day of the month. */
	@Test
	public void monthlyJobAtMidnightIsScheduled() throws Exception {
		SchedulerJob monthly = new SchedulerJob("monthly", SchedulerJob.MONTHLY);
		monthly.setHours("0");
		monthly.setMinutes("0");
		// Hours "0" stand for midnight here; the next fire time must fall on day 15 at hour 0.
		monthly.setDays("15");
		SchedulerManager.createJobs(jobs(monthly));
		Calendar next = Calendar.getInstance();
		next.setTime(SchedulerAdapter.getNextFireTime("monthly"));
		assertEquals(15, next.get(Calendar.DAY_OF_MONTH));
		assertEquals(0, next.get(Calendar.HOUR_OF_DAY));
		SchedulerManager.removeJobs(new StringVector(new String[] {"monthly"}));
	}

	private static Resource resource(final String file) {
		// The proxy answers getData with the bytes of the classpath resource and getSubSystemName
		// with "scheduler"; any other method returns null, which throws NullPointerException for a
		// primitive return type.
		return (Resource) Proxy.newProxyInstance(Resource.class.getClassLoader(), new Class[] {Resource.class}, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
				if (method.getName().equals("getData"))
					return Files.readAllBytes(Paths.get(SchedulerManagerTest.class.getResource(file).toURI()));
				return method.getName().equals("getSubSystemName") ? "scheduler" : null;
			}
		});
	}

	@Test
	public void packagedJobIsDeployedAndRemoved() throws Exception {
		SchedulerPackageManager deployer = new SchedulerPackageManager();
		deployer.installResource(resource("/events/schedulerjob.xml"), null);
		Calendar next = Calendar.getInstance();
		next.setTime(SchedulerAdapter.getNextFireTime("nightly"));
		// The job in schedulerjob.xml must come out as "nightly", firing next at 02:15.
		assertEquals(2, next.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, next.get(Calendar.MINUTE));
		ActionInvocationDataVector actions = (ActionInvocationDataVector) quartz().getJobDetail("nightly", "dortanor").getJobDataMap().get(JobRunner.JOB_ACTION_LIST);
		assertEquals("hotDeployer", actions.get(0).getActionKey().getName());

		// Uninstalling with the same resource takes the job named in it off the scheduler.
		deployer.uninstallResource(resource("/events/schedulerjob.xml"), null);
		assertNull(SchedulerAdapter.getNextFireTime("nightly"));
	}
}
