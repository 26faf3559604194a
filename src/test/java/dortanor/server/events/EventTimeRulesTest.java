/*
 * Deploys time rules from an XML package resource through EventPackageManager and checks that each
 * rule becomes an internal scheduler job. The job starts at the rule's next time, repeats every 30
 * minutes, and runs timeRuleRunner with the rule's CMDB id. The test then deactivates the rule,
 * tries a package other than Rules.zip, and uninstalls, checking the rule names and jobs after
 * each step. The scheduler is started after the server and shut down before it.
 */
package dortanor.server.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.job.ActionInvocationData;
import dortanor.common.system.types.scheduler.SchedulerJob;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.manage.TestServer;
import dortanor.framework.shared.packaging.PackageException;
import dortanor.framework.shared.packaging.Resource;
import dortanor.server.events.activeevent.EventTimeRulesManager;
import dortanor.server.scheduler.SchedulerManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Time rules come in the rules package; each active rule is kept as an internal scheduler
 * job that runs it every interval (EventManagerSessionBeanTest runs one from its job).
 */
public class EventTimeRulesTest {

	/**
	 * The name of the rule in timerules.xml, also used as its job name.
	 */
	private static final String RULE = "clear old events";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		SchedulerManager.init();
	}

	@AfterClass
	public static void stop() {
		SchedulerManager.shutDown();
		TestServer.stop();
	}

	/**
	 * The proxy returns the timerules.xml bytes for getData, "timeRules" for getSubSystemName and
	 * the given name for getPackageName; every other method returns "timerules".
	 */
	private static Resource resource(final String packageName) {
		return (Resource) Proxy.newProxyInstance(Resource.class.getClassLoader(), new Class[] {Resource.class}, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
				String name = method.getName();
				if (name.equals("getData"))
					return Files.readAllBytes(Paths.get(EventTimeRulesTest.class.getResource("/events/timerules.xml").toURI()));
				return name.equals("getSubSystemName") ? "timeRules" : name.equals("getPackageName") ? packageName : "timerules";
			}
		});
	}

	@Test
	public void timeRulesAreDeployedAsSchedulerJobs() throws Exception {
		EventPackageManager deployer = new EventPackageManager();
		deployer.installResource(resource("Rules.zip"), null);
		EventTimeRulesManager manager = EventTimeRulesManager.getInstance();
		assertEquals("[" + RULE + "]", EventTimeRulesManager.getEventTimeRuleNames().toString());
		// The deployed rule, which the job's attributes are compared against below.
		ObjectStateHolder rule = manager.retrieveEventTimeRules().get(0);

		// one internal job, starting at the rule's next time and repeating every 30 minutes
		ObjectStateHolderVector jobs = SchedulerManager.getInternalJobs();
		assertEquals(1, jobs.size());
		SchedulerJob job = new SchedulerJob(jobs.get(0));
		assertEquals(RULE, job.getName());
		assertEquals(rule.getAttribute("eventtimerules_nexttime").getValue(), job.getStartTime());
		assertEquals(rule.getAttribute("eventtimerules_nexttime").getValue(), jobs.get(0).getAttribute("schedulerjob_nextfiretime").getValue());
		assertEquals(30, job.getDelay());
		assertEquals(SchedulerJob.MINUTES, job.getUnits());
		ActionInvocationData action = job.getActions().get(0);
		assertEquals("timeRuleRunner", action.getActionKey().getName());
		// The job's "Rule" parameter is the CMDB id of the deployed rule.
		assertEquals(rule.getCmdbObjectId(), action.getParamHashTable().getParamValue("Rule"));
		// The check's message is passed as the assertion message, so it is shown on failure.
		assertTrue(manager.isSchedulerJobsAndTimeRulesSynch(), manager.isSchedulerJobsAndTimeRulesSynch().startsWith("Scheduler jobs and the time rules are synchronized"));

		// a deactivated rule keeps its job, unscheduled
		manager.activateRule(RULE, false);
		assertNull(SchedulerManager.getInternalJobs().get(0).getAttribute("schedulerjob_nextfiretime").getValue());

		// time rules come only in the rules package
		try {
			// A package other than Rules.zip is refused with PackageException, and the names show
			// the deployed rule still in place.
			deployer.installResource(resource("other.zip"), null);
			fail("time rules taken from another package");
		} catch (PackageException e) {
			assertEquals("[" + RULE + "]", EventTimeRulesManager.getEventTimeRuleNames().toString());
		}

		// Uninstalling removes both the rule and its internal job.
		deployer.uninstallResource(resource("Rules.zip"), null);
		assertEquals(0, EventTimeRulesManager.getEventTimeRuleNames().size());
		assertEquals(0, SchedulerManager.getInternalJobs().size());
	}
}
