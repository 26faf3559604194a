package dortanor.server.correlation.beans.correlationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.actions.providers.CorrelationProvider;
import dortanor.server.correlation.EventTopologyRulesManager;
import dortanor.server.correlation.EventTopologyRulesManagerTest;
import dortanor.server.correlation.utils.SaveCorrelation;
import dortanor.server.knowledgebase.OnlineDBCreator;
import dortanor.server.utils.SessionBeanFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 8: the correlation manager bean, reached through its home as its callers reach it: the
 * action provider lists the topology rules, the view server asks for the rules on a TQL, and the
 * SaveCorrelation tool saves the correlation data to the database.
 */
public class CorrelationManagerSessionBeanTest {

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("topaz.home", home.getRoot().getPath());
		// the host_ips TQL and the started server
		EventTopologyRulesManagerTest.start();
		OnlineDBCreator.main(new String[0]);
		ObjectStateHolder rule = ObjectStateHolder.parseXml(CorrelationManagerSessionBeanTest.class.getResourceAsStream("/correlation/host_down-rule.xml"));
		EventTopologyRulesManager.getInstance().performTopologyRules(new EventMessage(4, "event_manager_update_rules", 0, new Date(), 0, null,
				EventContainerId.OBJET_ID_UKNKOWN, 4, "event topo rules create", rule, -1));
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	@Test
	public void rulesAndCorrelationDataThroughTheHome() throws Exception {
		ParamHashTable names = CorrelationProvider.getRuleNames(new ParamHashTable());
		assertEquals("[host_down]", names.getParamValue("Rule Names").toString());

		CorrelationManagerSession session = SessionBeanFactory.getCorrelationSession();
		assertEquals("[host_down]", session.getTopologyRulesNamesBasedOnPql("host_ips").toString());
		assertNull(session.getTopologyRulesNamesBasedOnPql("host_ips_off"));
		session.remove();

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			SaveCorrelation.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("Correlation were saved properly"));
	}
}
