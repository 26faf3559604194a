package dortanor.server.events.beans.eventmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.events.EventClassModel;
import dortanor.server.events.activeevent.EventTimeRulesManager;
import dortanor.server.scheduler.SchedulerManager;

import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 9: the event manager bean lists the time rules, names those on a class, and runs a rule.
 */
public class EventManagerSessionBeanTest {

	@BeforeClass
	public static void start() throws Exception {
		EventClassModel.start();
		SchedulerManager.init();
		EventTimeRulesManager.getInstance().installResource("Rules.zip", "timeRules", "timerules", "xml",
				EventManagerSessionBeanTest.class.getResourceAsStream("/events/timerules.xml"));
	}

	@AfterClass
	public static void stop() {
		SchedulerManager.shutDown();
		TestServer.stop();
	}

	private static Date nextTime() throws Exception {
		return (Date) EventTimeRulesManager.getInstance().retrieveEventTimeRules().get(0).getAttribute("eventtimerules_nexttime").getValue();
	}

	@Test
	public void timeRulesAreListedAndRun() throws Exception {
		EventManagerSessionBean session = new EventManagerSessionBean();
		assertEquals("[clear old events]", session.getTimeRuleNames().toString());
		assertEquals("[clear old events]", session.beforeDeleteClass4TimeRules("activeevent").toString());
		assertEquals(0, session.beforeDeleteClass4TimeRules("host").size());

		// a run sets the rule's next time an interval ahead
		ObjectStateHolder rule = EventTimeRulesManager.getInstance().retrieveEventTimeRules().get(0);
		long before = System.currentTimeMillis();
		session.performEventTimeRule(rule.getCmdbObjectId());
		assertTrue(nextTime().getTime() >= before + 30 * 60000L);
	}
}
