package dortanor.server.collectors.beans.results;

import static org.junit.Assert.assertEquals;

import dortanor.common.collectors.CollectorsException;
import dortanor.common.collectors.TaskResultInfo;
import dortanor.common.collectors.TaskResults;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.manage.TestServer;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.server.collectors.utils.DiscoveryUtils;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.packaging.PackageContextFactory;
import dortanor.server.packaging.PackageManager;
import dortanor.server.packaging.cmdb.impl.PackageManagerFactory;
import dortanor.server.packaging.types.ResourceInfo;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateAddObjects;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementSimpleLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.PatternLayoutFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetNeighborsGraph;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Discovery results are stored in the CMDB and counted per pattern and class. */
public class ResultsProcessorTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// the class the collected results are of
		byte[] xml = PackageManager.inputStreamToBytes(ResultsProcessorTest.class.getResourceAsStream("/collectors/collectedhost.xml"));
		((PackageDeployer) PackageManagerFactory.create()).installResource(new ResourceInfo("class", "class/", "collectedhost", "xml", xml, 0, "test"),
				PackageContextFactory.create(MamConstants.Customer.Default.ID));
		// the discovery pattern the results come from
		CmdbProperties props = CmdbPropertyFactory.createProperties();
		props.add(CmdbPropertyFactory.createProperty("data_name", "dp1"));
		CmdbObjects objects = CmdbObjectFactory.createObjects();
		objects.add(CmdbFacade.getDataFactory().createObject("discoverypattern", props));
		CmdbFacade.getApi().executeCMDBOperation(new ModelUpdateAddObjects(objects), CmdbFacade.CONTEXT);
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	private static ObjectStateHolder host(String name, String os) throws Exception {
		ObjectStateHolder host = new ObjectStateHolder("collectedhost", 0);
		host.setAttribute(new AttributeStateHolder("name", name));
		host.setAttribute(new AttributeStateHolder("os", os));
		return host;
	}

	/** created/updated/removed counts on the statistics link of pattern dp1 */
	private static String counts() {
		ElementSimpleLayout layout = PatternLayoutFactory.createElementSimpleLayout();
		layout.addKey("patternstats_createdcount");
		layout.addKey("patternstats_updatedcount");
		layout.addKey("patternstats_removedcount");
		TqlQueryGetNeighborsGraph query = new TqlQueryGetNeighborsGraph(DiscoveryUtils.getPatternId("dp1"), 1, layout);
		CmdbFacade.getApi().executeCMDBOperation(query, CmdbFacade.CONTEXT);
		CmdbLink link = (CmdbLink) query.getResultGraph().getLinksIterator().next();
		assertEquals(DiscoveryUtils.getCmdbClassOID("collectedhost"), link.getEnd2());
		return link.getProperty("patternstats_createdcount").getValue() + "/" + link.getProperty("patternstats_updatedcount").getValue()
				+ "/" + link.getProperty("patternstats_removedcount").getValue();
	}

	@Test
	public void resultsAreStoredAndCounted() throws Exception {
		ObjectStateHolderVector found = new ObjectStateHolderVector();
		found.add(host("h1", "linux"));
		found.add(host("h2", "linux"));
		String thread = Thread.currentThread().getName();
		ResultsProcessor.getInstance().processResults(new TaskResultInfo("task1", "dp1", "svc", "127.0.0.1", found));
		assertEquals(thread, Thread.currentThread().getName());
		assertEquals("2/0/0", counts());

		// the next result of the pattern adds to the counts kept on its statistics link
		found = new ObjectStateHolderVector();
		found.add(host("h1", "windows"));
		found.add(host("h3", "linux"));
		ResultsProcessor.getInstance().processResults(new TaskResultInfo("task2", "dp1", "svc", "127.0.0.1", found));
		assertEquals("3/1/0", counts());

		// removed objects are taken out and counted too
		ObjectStateHolderVector gone = new ObjectStateHolderVector();
		gone.add(host("h2", "linux"));
		TaskResultInfo removal = new TaskResultInfo(new ObjectStateHolderVector(), gone);
		removal.setTaskId("task3");
		removal.setPatternId("dp1");
		ResultsProcessor.getInstance().processResults(removal);
		assertEquals("3/1/1", counts());

		// a result that came as XML keeps its removed objects
		gone = new ObjectStateHolderVector();
		gone.add(host("h3", "linux"));
		removal = new TaskResultInfo(new ObjectStateHolderVector(), gone);
		removal.setTaskId("task4");
		removal.setPatternId("dp1");
		TaskResults sent = new TaskResults();
		sent.addResult(removal);
		ResultsProcessor.getInstance().processResults((TaskResultInfo) new TaskResults(sent.toXmlString()).getResults().get(0));
		assertEquals("3/1/2", counts());
	}

	/** A result that cannot be written as XML fails the results XML instead of being left out of it. */
	@Test(expected = CollectorsException.class)
	public void unwritableResultFailsTheResultsXml() throws Exception {
		TaskResults sent = new TaskResults();
		sent.addResult(new TaskResultInfo("task5", "dp1", "svc\u0007", "127.0.0.1", new ObjectStateHolderVector()));
		sent.toXmlString();
	}
}
