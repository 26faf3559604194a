/*
 * Tests reading a view's asset report chunk by chunk through ReportManagerDAO. Start uses a
 * temporary topaz.home, runs ViewOperationsTest.setUp for the view Hosts, and runs
 * OnlineDBCreator. It then adds host h1 with ten contained ips. Last, it polls the view until it
 * shows twelve ips. The test expects 13 chunks, reads them all forward, checks that 13 distinct
 * objects came back, and walks back from the last chunk to the first, comparing each with its
 * forward copy.
 */
package dortanor.server.world.report.scrollable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.manage.TestServer;
import dortanor.framework.shared.view.operation.ViewOperationsTest;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.knowledgebase.OnlineDBCreator;
import dortanor.server.utils.web.ScrollableReportDescriptor;
import dortanor.server.world.report.ReportManagerDAO;
import dortanor.server.world.report.util.ViewHelper;

import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.model.graph.ModifiableCMDBGraph;
import com.mercury.topaz.cmdb.shared.model.graph.impl.CmdbGraphFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.graph.add.ModelUpdateAddOrIgnoreGraph;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The asset report of a view is stored in the database in chunks, and read through
 * ReportManagerDAO chunk by chunk forward and back, past the chunks the cache holds at first.
 */
public class ScrollableReportTest {

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		// Set before setUp starts the server, as in the other report tests.
		System.setProperty("topaz.home", home.getRoot().getPath());
		// the server with the view "Hosts" of host h1 and the ips it contains
		ViewOperationsTest.setUp();
		OnlineDBCreator.main(new String[0]);
		DataFactory factory = dortanor.common.system.knowledgebase.CmdbFacade.getDataFactory();
		ModifiableCMDBGraph objects = CmdbGraphFactory.createModifiableCMDBGraph();
		CmdbObject host = factory.createObject("host", props("host_key", "h1"));
		objects.addObject(host);
		for (int i = 3; i <= 12; i++) {
			CmdbObject ip = factory.createObject("ip", props("ip_address", "10.0.0." + i));
			objects.addObject(ip);
			objects.addLink(factory.createLink("contained", host.getID(), ip.getID()));
		}
		// One operation sends the whole graph of h1, ten ips and ten links.
		CmdbFacade.getApi().executeCMDBOperation(new ModelUpdateAddOrIgnoreGraph(objects), CmdbFacade.CONTEXT);
		// the view takes them in asynchronously
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100))
			if (ViewHelper.getClassVector("Hosts", "ip").size() == 12)
				break;
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	/**
	 * Builds a property set holding the single given property.
	 */
	private static CmdbProperties props(String name, String value) {
		CmdbProperties properties = CmdbPropertyFactory.createProperties();
		properties.add(CmdbPropertyFactory.createProperty(name, value));
		return properties;
	}

	/** the objects of a chunk's lines */
	private static List lines(ObjectStateHolder chunk) {
		List ids = new ArrayList();
		// A chunk keeps its lines as a vector under "data"; only their CMDB ids are kept, so
		// forward and backward reads can be compared with equals.
		ObjectStateHolderVector lines = (ObjectStateHolderVector) chunk.getAttribute("data").getValue();
		for (int i = 0; i < lines.size(); i++)
			ids.add(lines.get(i).getCmdbId());
		return ids;
	}

	@Test
	public void viewAssetReportIsReadInChunksForwardAndBack() throws Exception {
		ReportManagerDAO dao = ReportManagerDAO.getInstance();
		// The report of view Hosts for session1; 13 is the host plus twelve ips.
		ScrollableReportDescriptor report = dao.getViewAssetReport("Hosts", 1, "session1");
		assertEquals("a chunk for the host and each ip", 13, report.getSize());

		List forward = new ArrayList();
		// getChunk gives the first chunk, and getNextChunk each further one while hasNext holds;
		// 13 reads in all.
		forward.add(lines(dao.getChunk(report)));
		while (report.hasNext())
			forward.add(lines(dao.getNextChunk(report)));
		assertEquals(13, forward.size());
		HashSet objects = new HashSet();
		for (int i = 0; i < forward.size(); i++)
			objects.addAll((List) forward.get(i));
		// The union of all chunks' ids must hold 13 distinct ids, so no object is lost or
		// repeated.
		assertEquals("each object once", 13, objects.size());

		// After the forward pass the report stands on chunk 13. The first getPreviousChunk must
		// give chunk 12, which is forward index 11, and so on down to chunk 1, where no previous
		// chunk is left.
		for (int chunk = 12; chunk >= 1; chunk--)
			assertEquals("chunk " + chunk, forward.get(chunk - 1), lines(dao.getPreviousChunk(report)));
		assertFalse(report.hasPrevious());
	}
}
