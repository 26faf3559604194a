/*
 * Tests listing and removing TQLs of the CMDB, once through the PQL provider's action and once
 * through a session created from the PQL manager's home. Start creates two one-node host TQLs
 * after the server is up: allhosts in the report group and hostview in the view group. The test
 * lists both and lists the view group alone, which gives only hostview. It removes hostview, and
 * the provider's listing then shows only allhosts.
 */
package dortanor.server.world.pql.beans.pqlmanager;

import static org.junit.Assert.assertEquals;

import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.Portable;
import dortanor.framework.server.manage.TestServer;
import dortanor.framework.shared.base.MamConstants;
import dortanor.server.actions.providers.PqlProvider;
import dortanor.server.common.cmdb.CmdbFacade;

import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternCreate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The PQL provider's action and a caller of the PQL manager session's home list the TQLs
 * of the CMDB, all or of a group, and remove one.
 */
public class PQLManagerSessionBeanTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// Both TQLs are made once for the class. The test removes hostview, so any later test
		// would see only allhosts.
		tql("allhosts", PatternGroupId.PATTERN_GROUP_REPORT);
		tql("hostview", PatternGroupId.PATTERN_GROUP_VIEW);
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	@Test
	public void tqlsAreListedAndRemoved() throws Exception {
		// The expected text is the list's toString; it has allhosts first and hostview second.
		assertEquals("[allhosts, hostview]", names());
		// The home is looked up by its name and cast; create gives a session that is removed
		// before the last listing.
		PQLManagerSession session = ((PQLManagerSessionHome) Portable.lookUpEJB("dortanor/PQLManagerSessionHome", PQLManagerSessionHome.class)).create();
		// Asks for the view group only, for the default customer, so allhosts in the report group
		// is left out.
		ObjectStateHolderVector views = session.getPQLNames(PatternGroupId.PATTERN_GROUP_VIEW, MamConstants.Customer.Default.ID);
		assertEquals(1, views.size());
		assertEquals("hostview", views.get(0).getAttribute("pattern_name").getValue());
		session.removePQL("hostview");
		session.remove();
		assertEquals("[allhosts]", names());
	}

	/** the TQL names that the PQL provider's action lists */
	private static String names() throws Exception {
		// The provider gets an empty parameter table and returns its list under "Pql Names".
		return PqlProvider.getPqlNames(new ParamHashTable()).getParamValue("Pql Names").toString();
	}

	/**
	 * Builds a pattern graph with a single node, number 1, whose condition is the class host, and
	 * creates it in the given group through the CMDB API.
	 */
	private static void tql(String name, PatternGroupId group) {
		ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
		graph.addNode(PatternGraphFactory.createPatternNode(PatternElementNumberFactory.createElementNumber(1),
				PatternConditionFactory.createElementCondition("host", true), true, null));
		CmdbFacade.getApi().executeCMDBOperation(new TqlUpdatePatternCreate(PatternDefinitionFactory.createPattern("", name, group, graph)),
				CmdbFacade.CONTEXT);
	}
}
