package dortanor.server.correlation.beans.correlationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.correlation.EventTopologyRulesManager;
import dortanor.server.correlation.EventTopologyRulesManagerTest;

import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 8: the correlation manager bean answers from the topology rules of the server: the rules
 * and the rules on a TQL.
 */
public class CorrelationManagerSessionBeanTest {

	@BeforeClass
	public static void start() throws Exception {
		// the rule classes, the host_ips TQL and the started server
		EventTopologyRulesManagerTest.start();
		ObjectStateHolder rule = ObjectStateHolder.parseXml(CorrelationManagerSessionBeanTest.class.getResourceAsStream("/correlation/host_down-rule.xml"));
		EventTopologyRulesManager.getInstance().performTopologyRules(new EventMessage(4, "event_manager_update_rules", 0, new Date(), 0, null,
				EventContainerId.OBJET_ID_UKNKOWN, 4, "event topo rules create", rule, -1));
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	@Test
	public void topologyRulesAndTheRulesOfATql() throws Exception {
		CorrelationManagerSessionBean session = new CorrelationManagerSessionBean();
		assertEquals("[host_down]", session.retrieveTopologyRules().toString());
		assertEquals("[host_down]", session.getTopologyRulesNamesBasedOnPql("host_ips").toString());
		assertNull(session.getTopologyRulesNamesBasedOnPql("host_ips_off"));
	}
}
