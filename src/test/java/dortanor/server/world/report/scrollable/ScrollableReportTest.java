package dortanor.server.world.report.scrollable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.manage.MamServer;
import dortanor.framework.server.manage.TestServer;
import dortanor.framework.server.utils.CmdbUtils;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationCreateView;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetFirstLayerInView;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.knowledgebase.OnlineDBCreator;
import dortanor.server.mapserver.mapServerUtils.ViewCmdbConverter;
import dortanor.server.security.UserManagerDAO;
import dortanor.server.utils.web.ScrollableReportDescriptor;
import dortanor.server.world.report.ReportManagerDAO;

import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.model.graph.ModifiableCMDBGraph;
import com.mercury.topaz.cmdb.shared.model.graph.impl.CmdbGraphFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.graph.add.ModelUpdateAddOrIgnoreGraph;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.Priority.PatternPriorityType;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 12: the asset report of a view is stored in the database in chunks, and read through
 * ReportManagerDAO chunk by chunk forward and back, past the chunks the cache holds at first.
 */
public class ScrollableReportTest {

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("topaz.home", home.getRoot().getPath());
		TestServer.start();
		OnlineDBCreator.main(new String[0]);
		// a host that contains 12 ips, a persistent view of them
		DataFactory factory = dortanor.common.system.knowledgebase.CmdbFacade.getDataFactory();
		ModifiableCMDBGraph objects = CmdbGraphFactory.createModifiableCMDBGraph();
		CmdbObject host = factory.createObject("host", props("host_key", "h1"));
		objects.addObject(host);
		for (int i = 1; i <= 12; i++) {
			CmdbObject ip = factory.createObject("ip", props("ip_address", "10.0.0." + i));
			objects.addObject(ip);
			objects.addLink(factory.createLink("contained", host.getID(), ip.getID()));
		}
		CmdbFacade.getApi().executeCMDBOperation(new ModelUpdateAddOrIgnoreGraph(objects), CmdbFacade.CONTEXT);
		ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
		graph.addNode(PatternGraphFactory.createPatternNode(PatternElementNumberFactory.createElementNumber(1),
				PatternConditionFactory.createElementCondition("host", true), true, null));
		graph.addNode(PatternGraphFactory.createPatternNode(PatternElementNumberFactory.createElementNumber(2),
				PatternConditionFactory.createElementCondition("ip", true), true, null));
		graph.addLink(PatternGraphFactory.createPatternLink(3, 1, 2, "", "contained", true, true, null));
		ModifiablePattern pattern = PatternDefinitionFactory.createPattern("hostsWithIps", PatternGroupId.PATTERN_GROUP_VIEW, graph);
		pattern.setDefaultLayout(new ViewCmdbConverter(CmdbFacade.CONTEXT).getDefaultPatternLayout(pattern));
		pattern.setState(PatternDefinitionFactory.createPatternState(true, true, PatternPriorityType.MED_PRIORITY, false));
		new CmdbUtils(CmdbFacade.CONTEXT).addTQLPattern(pattern);
		ObjectStateHolder user = new ObjectStateHolder("user", 7);
		user.setAttribute(new AttributeStateHolder("user_login", "joe"));
		user.setAttribute(new AttributeStateHolder("user_profile", new ObjectStateHolder("profile", 7)));
		UserManagerDAO.getInstance().createUser(user);
		ViewDefinitionData data = new ViewDefinitionData("Hosts", "hostsWithIps", "joe");
		data.setPersistent(true);
		ViewOperationCreateView create = new ViewOperationCreateView(data);
		MamServer.getInstance().executeOperation(create, TestServer.context());
		// the view is built by an asynchronous rebuild: the host, its ips and links once built
		ViewOperationGetFirstLayerInView layer = new ViewOperationGetFirstLayerInView(create.getResult().getViewId());
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			MamServer.getInstance().executeOperation(layer, TestServer.context());
			if (layer.getResult().size() == 25)
				break;
		}
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	private static CmdbProperties props(String name, String value) {
		CmdbProperties properties = CmdbPropertyFactory.createProperties();
		properties.add(CmdbPropertyFactory.createProperty(name, value));
		return properties;
	}

	/** the objects of a chunk's lines */
	private static List lines(ObjectStateHolder chunk) {
		List ids = new ArrayList();
		ObjectStateHolderVector lines = (ObjectStateHolderVector) chunk.getAttribute("data").getValue();
		for (int i = 0; i < lines.size(); i++)
			ids.add(lines.get(i).getCmdbId());
		return ids;
	}

	@Test
	public void viewAssetReportIsReadInChunksForwardAndBack() throws Exception {
		ReportManagerDAO dao = ReportManagerDAO.getInstance();
		ScrollableReportDescriptor report = dao.getViewAssetReport("Hosts", 1, "session1");
		assertEquals("a chunk for the host and each ip", 13, report.getSize());

		List forward = new ArrayList();
		forward.add(lines(dao.getChunk(report)));
		while (report.hasNext())
			forward.add(lines(dao.getNextChunk(report)));
		assertEquals(13, forward.size());
		HashSet objects = new HashSet();
		for (int i = 0; i < forward.size(); i++)
			objects.addAll((List) forward.get(i));
		assertEquals("each object once", 13, objects.size());

		for (int chunk = 12; chunk >= 1; chunk--)
			assertEquals("chunk " + chunk, forward.get(chunk - 1), lines(dao.getPreviousChunk(report)));
		assertFalse(report.hasPrevious());
	}
}
