/*
 * Sets up discovery data in the CMDB for CollectorsUtilities tests. The data are one TQL, three
 * discovery patterns, "triggers" links from the TQL to two of the patterns, and two resources. The
 * test then reads the pattern names through CollectorsProvider and the TQL's triggered patterns
 * through a session created from the home.
 */
package dortanor.server.collectors.beans.utilities;

import static org.junit.Assert.assertEquals;

import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.actions.providers.CollectorsProvider;
import dortanor.server.collectors.utils.DiscoveryUtils;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.utils.HomeFactory;

import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateAddObjects;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.link.add.ModelUpdateAddOrIgnoreLinks;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyValuesFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The collectors utilities bean, reached through its home as its callers reach it: the
 * action provider lists the deployed discovery patterns, and the view server asks for the
 * discovery patterns that a TQL triggers.
 */
public class CollectorsUtilitiesSessionBeanTest {

	/**
	 * Creates a CMDB object of the given class with its data_name set to the given name.
	 */
	private static CmdbObject named(String className, String name) {
		CmdbProperties props = CmdbPropertyFactory.createProperties();
		props.add(CmdbPropertyFactory.createProperty("data_name", name));
		return CmdbFacade.getDataFactory().createObject(className, props);
	}

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// TQL t1 triggers the patterns dp1 and dp2; dp3 is triggered by nothing
		CmdbObjects objects = CmdbObjectFactory.createObjects();
		objects.add(named("discoverytql", "t1"));
		for (String p : new String[] {"dp1", "dp2", "dp3"})
			objects.add(named("discoverypattern", p));
		// The objects are added first, because the links below join them by the ids computed from
		// their names.
		CmdbFacade.getApi().executeCMDBOperation(new ModelUpdateAddObjects(objects), CmdbFacade.CONTEXT);
		for (String p : new String[] {"dp1", "dp2"}) {
			CmdbProperties props = CmdbPropertyFactory.createProperties();
			props.add(CmdbPropertyFactory.createProperty("triggers_domainlimit", CmdbPropertyValuesFactory.createCmdbStringPropertyValues()));
			// Each link carries an empty string-list triggers_domainlimit property and goes from
			// t1 to one pattern.
			CmdbFacade.getApi().executeCMDBOperation(new ModelUpdateAddOrIgnoreLinks(CmdbFacade.getDataFactory().createLink("triggers",
					DiscoveryUtils.getDiscoveryTqlId("t1"), DiscoveryUtils.getPatternId(p), props)), CmdbFacade.CONTEXT);
		}

		// one pattern resource and one module resource
		new DiscoveryUtils().updateResourceData(1, "ping", "xml", "<pattern/>", true);
		new DiscoveryUtils().updateResourceData(2, "network", "xml", "<module/>", true);
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	@Test
	public void patternsThroughTheHome() throws Exception {
		// The provider returns the names under "Pattern Names"; here only "ping" is listed.
		ParamHashTable names = CollectorsProvider.getPatternNames(new ParamHashTable());
		assertEquals("[ping]", names.getParamValue("Pattern Names").toString());

		CollectorsUtilitiesSession session = HomeFactory.getCollectorsUtilitiesSessionHome().create();
		StringVector patterns = session.getPatternsForPql("t1");
		// Sorted before comparing, since the session's order is not relied on.
		patterns.sort();
		assertEquals("[dp1, dp2]", patterns.toString());
		// A TQL that does not exist gives an empty vector, not an exception.
		assertEquals(0, session.getPatternsForPql("t2").size());
		session.remove();
	}
}
