/*
 * Loads server data rules from an XML file on the test classpath into the world store when the
 * class starts, then drives ServerLogicProvider. The test checks the two rule names, activates and
 * deactivates one rule while the other stays active, and expects a DortanorException that names an
 * unknown rule in angle brackets.
 */
package dortanor.server.logicalobjects.beans.logicalobjectmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.logicalobjects.ServerDataRule;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.actions.providers.ServerLogicProvider;
import dortanor.server.world.manager.WorldManagerDAO;
import dortanor.server.world.manager.WorldSelectorDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The logical object manager bean, reached through its home by ServerLogicProvider: the
 * server data rules, stored as LoadConfiguration stores its file, are listed, one is activated and
 * deactivated, and an unknown rule fails.
 */
public class LogicalObjectManagerSessionBeanTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// Stores every rule of the file in one call; the file must hold the two rules asserted
		// below, with "hosts of db" already active.
		WorldManagerDAO.getInstance().createObjectBulk(ObjectStateHolderVector.parseXml(
				LogicalObjectManagerSessionBeanTest.class.getResourceAsStream("/logicalobjects/serverdatarules.xml"), false));
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	/**
	 * The provider methods read the rule's name from the "Rule Name" parameter of the table.
	 */
	private static ParamHashTable rule(String name) throws Exception {
		ParamHashTable params = new ParamHashTable();
		params.put(new Param("Rule Name", name));
		return params;
	}

	/**
	 * Reads the rule's state back from the store with all its layers, so the checks see what the
	 * provider stored, not what it returned.
	 */
	private static boolean isActive(String name) throws Exception {
		ObjectStateHolder condition = new ObjectStateHolder("serverdatarules", 4);
		condition.setAttribute(new AttributeStateHolder("serverdatarules_name", name));
		return new ServerDataRule(WorldSelectorDAO.getInstance().getObjectLayout(condition, "ALL_LAYERS")).getIsActive();
	}

	@Test
	public void serverDataRulesThroughTheHome() throws Exception {
		ParamHashTable names = ServerLogicProvider.getRuleNames(new ParamHashTable());
		assertEquals("[hosts of db, ips of web]", names.getParamValue("Rule Names").toString());

		ServerLogicProvider.activateServerLogicRule(rule("ips of web"));
		assertTrue(isActive("ips of web"));
		ServerLogicProvider.deactivateServerLogicRule(rule("ips of web"));
		assertFalse(isActive("ips of web"));
		// Deactivating one rule leaves the other rule's state as it was.
		assertTrue(isActive("hosts of db"));

		try {
			ServerLogicProvider.activateServerLogicRule(rule("no such rule"));
			// Reached only when no exception comes; the AssertionError it throws is no
			// DortanorException, so it is not caught below.
			fail("unknown rule activated");
		} catch (DortanorException e) {
			// The message is also the assertion's message, so a failure shows the text that came
			// back.
			assertTrue(e.getMessage(), e.getMessage().contains("<no such rule>"));
		}
	}
}
