/*
 * Checks the event manager bean and its callers against one test server per class, started with
 * the scheduler and with time rules installed from the test classpath. The single test lists the
 * rule names through the time rules provider and runs the first rule through the scheduler
 * provider's runner, expecting its next time to move ahead. It then asks the session which rules
 * refer to a class, and runs the durable subscriber removal tool twice on one id, expecting
 * success and then failure. Setup starts the server, the scheduler, then the rules; teardown stops
 * the scheduler before the server.
 */
package dortanor.server.events.beans.eventmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dortanor.common.events.eventmanager.MessageReceiverOnDemand;
import dortanor.common.system.defines.DortanorSubsystem;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.actions.providers.EventTimeRulesProvider;
import dortanor.server.actions.providers.SchedulerProvider;
import dortanor.server.events.activeevent.EventTimeRulesManager;
import dortanor.server.events.utils.EventToolsTest;
import dortanor.server.events.utils.RemoveDurableSubscriber;
import dortanor.server.scheduler.SchedulerManager;
import dortanor.server.utils.SessionBeanFactory;

import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The event manager bean, reached through its home as its callers reach it: the action
 * providers list the time rules and run one from its scheduler job, the view server names the
 * rules on a class, and a tool removes a durable subscriber.
 */
public class EventManagerSessionBeanTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// The time rule runner below runs a scheduler job, so the scheduler is started before any
		// rule is run.
		SchedulerManager.init();
		// The assertions below expect this file to hold exactly one rule, named "clear old
		// events", which refers to the "activeevent" class.
		EventTimeRulesManager.getInstance().installResource("Rules.zip", "timeRules", "timerules", "xml",
				EventManagerSessionBeanTest.class.getResourceAsStream("/events/timerules.xml"));
	}

	@AfterClass
	public static void stop() {
		SchedulerManager.shutDown();
		TestServer.stop();
	}

	/**
	 * Reads the rules from the manager on every call, so a call made after the runner sees the
	 * updated next time; it takes the first rule.
	 */
	private static ObjectStateHolder rule() throws Exception {
		return EventTimeRulesManager.getInstance().retrieveEventTimeRules().get(0);
	}

	@Test
	public void eventManagerThroughTheHome() throws Exception {
		ParamHashTable names = EventTimeRulesProvider.getRuleNames(new ParamHashTable());
		assertEquals("[clear old events]", names.getParamValue("Rule Names").toString());

		// the rule's scheduler job runs it: its next time moves an interval ahead
		ParamHashTable job = new ParamHashTable();
		job.put(new Param("Rule", rule().getCmdbObjectId()));
		// Taken before the run, so the check below holds however long the run takes: the next time
		// must be at least before + 30 * 60000 ms, thirty minutes later.
		long before = System.currentTimeMillis();
		new SchedulerProvider().timeRuleRunner(job);
		assertTrue(((Date) rule().getAttribute("eventtimerules_nexttime").getValue()).getTime() >= before + 30 * 60000L);

		EventManagerSession session = SessionBeanFactory.getEventSession();
		// The rules that refer to a class are returned: one for "activeevent", none for "host".
		assertEquals("[clear old events]", session.beforeDeleteClass4TimeRules("activeevent").toString());
		assertEquals(0, session.beforeDeleteClass4TimeRules("host").size());
		session.remove();

		MessageReceiverOnDemand subscriber = new MessageReceiverOnDemand();
		subscriber.initJMSObjects(DortanorSubsystem.EVENT_MANAGER, null, "viewer-1");
		// The receiver is closed, and the first tool run below still finds the subscription under
		// "viewer-1" to remove.
		subscriber.close(false);
		String out = EventToolsTest.run(RemoveDurableSubscriber::main, "viewer-1");
		assertTrue(out, out.contains("Durable subscriber id viewer-1 was removed"));
		// A second run on the same id has nothing left to remove, so the tool prints its failure
		// message instead.
		out = EventToolsTest.run(RemoveDurableSubscriber::main, "viewer-1");
		assertTrue(out, out.contains("removeDurableSubscriber() failed"));
	}
}
