/*
 * Runs ReportManagerDAO against a test server. It stores, finds, updates and deletes report
 * definitions, formats a result table in several formats, and checks that each report node is
 * reached by a required path in its PQL pattern. It also checks helpers next to the DAO: exported
 * function definitions, the XML of ReportData and ReportDefinition, DateParser under concurrent
 * threads, and the CmdbUtils link query. The class setup registers an "nt" class derived from host
 * and a report pattern "allhosts" with one host node, which the stored-report tests rely on. Every
 * test that creates "hostrep" deletes it again, since all tests share one server.
 */
package dortanor.server.world.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mercury.topaz.cmdb.shared.classmodel.util.xml.XmlParser;
import com.mercury.topaz.cmdb.shared.common.qualifiedname.CmdbQualifiedNameFactory;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableNodeLinksCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternCreate;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import dortanor.common.system.exceptions.DortanorPQLException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.reporting.ReportColumn;
import dortanor.common.system.types.reporting.ReportData;
import dortanor.common.system.types.reporting.ReportDefinition;
import dortanor.common.system.types.reporting.ReportFinals;
import dortanor.common.system.types.reporting.ReportFunction;
import dortanor.common.system.types.reporting.ReportFunctionDef;
import dortanor.common.system.types.reporting.ReportFunctionParam;
import dortanor.common.system.types.reporting.ReportFunctionParamDef;
import dortanor.common.system.types.reporting.ReportNode;
import dortanor.common.system.types.reporting.ReportRule;
import dortanor.common.system.types.cmdb.CmdbDefinitionConverter;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.parser.DateParser;
import dortanor.framework.server.manage.TestServer;
import dortanor.framework.shared.packaging.Resource;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.common.cmdb.CmdbUtils;
import dortanor.server.common.cmdb.types.NodeDefinition;
import dortanor.server.knowledgebase.KnowledgeBaseCmdbAdaptor;
import dortanor.server.world.manager.WorldManagerDAO;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Report definitions kept in the CMDB through ReportManagerDAO, their formats, the PQL
 * path rules, and the dependency links query.
 */
public class ReportManagerDAOTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// a host class of the test, to offer reports to derived classes
		KnowledgeBaseCmdbAdaptor.setClass(XmlParser.parseClass("<Class class-name=\"nt\" super-class=\"host\"/>"));
		ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
		graph.addNode(node(1, "host", -1));
		// allhosts has only a host node with no links condition and is created in the report
		// pattern group.
		CmdbFacade.getApi().executeCMDBOperation(new TqlUpdatePatternCreate(
				PatternDefinitionFactory.createPattern("", "allhosts", PatternGroupId.PATTERN_GROUP_REPORT, graph)), CmdbFacade.CONTEXT);
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	/** a node of the class; with min >= 0 it needs at least min links of element 3 */
	private static ModifiablePatternNode node(int number, String className, int min) {
		ModifiablePatternNode node = PatternGraphFactory.createModifiablePatternNode(PatternElementNumberFactory.createElementNumber(number),
				PatternConditionFactory.createElementCondition(PatternConditionFactory.createElementClassCondition(
						CmdbQualifiedNameFactory.createCmdbQualifiedName("", className), true)), true, null, "");
		// Element 3 is the number pattern() gives the host-to-ip link, so min 1 makes that link
		// required for the node and min 0 leaves it optional.
		if (min >= 0) {
			ModifiableNodeLinksCondition links = PatternConditionFactory.createNodeLinksCondition();
			links.addLinkCardinality(PatternConditionFactory.createLinkCardinality(3, min, -1));
			node.setLinksCondition(links);
		}
		return node;
	}

	/**
	 * Builds a node for PQL node pqlNodeId with one column whose "value" function takes the given
	 * attribute; the stored definition returns that attribute as the column's PQL layout.
	 */
	private static ReportNode reportNode(int pqlNodeId, int order, String title, String attribute) {
		ReportNode node = new ReportNode(pqlNodeId);
		node.setOrder(order);
		ReportColumn column = new ReportColumn();
		column.setTitle(title);
		column.setOrder(1);
		ReportFunction function = new ReportFunction("value");
		ReportFunctionParam param = new ReportFunctionParam("attribute");
		param.setValue(attribute);
		function.addParam(param);
		column.setFunction(function);
		node.addReportColumn(column);
		return node;
	}

	/**
	 * A report named hostrep over allhosts with one Name column on node 1 reading host_key; only
	 * the presentation title varies.
	 */
	private static ReportDefinition hostReport(String title) {
		ReportDefinition def = new ReportDefinition("hostrep", "allhosts");
		def.setPresentationTitle(title);
		def.addReportNode(reportNode(1, 1, "Name", "host_key"));
		return def;
	}

	/**
	 * Used both to create hosts and as the link ends in the dependency test.
	 */
	private static ObjectStateHolder host(String name) throws Exception {
		ObjectStateHolder host = new ObjectStateHolder("host", 6);
		host.setAttribute(new AttributeStateHolder("host_key", name));
		return host;
	}

	@Test
	public void definitionIsStoredFoundUpdatedAndDeleted() throws Exception {
		ReportManagerDAO dao = ReportManagerDAO.getInstance();
		// packages deploy a report as the XML form of its holder
		final byte[] xml = hostReport("Hosts").toObjectStateHolder().toXmlString().getBytes();
		dao.installResource((Resource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Resource.class },
				(proxy, method, args) -> method.getName().equals("getData") ? xml : null), null);

		assertEquals(1, dao.getAllReports().size());
		assertEquals("hostrep", dao.getReportNamesByPqlName("allhosts").get(0));
		assertEquals(0, dao.getReportNamesByPqlName("other").size());
		ReportDefinition stored = dao.getReportDefinition("hostrep");
		assertEquals("allhosts", stored.getPqlName());
		assertEquals("Hosts", stored.getPresentationTitle());
		ReportColumn column = stored.getReportNode(1).getReportColumns()[0];
		assertEquals("Name", column.getTitle());
		assertEquals("host_key", column.getPqlLayout());
		// offered for classes derived from the first node's class only
		assertEquals(1, dao.getAvailableReportList("nt").size());
		assertEquals(0, dao.getAvailableReportList("report").size());

		// The update returns 1 and replaces the stored definition, since the report count stays at
		// 1.
		assertEquals(1, dao.updateReport(hostReport("All hosts").toObjectStateHolder()));
		assertEquals("All hosts", dao.getReportDefinition("hostrep").getPresentationTitle());
		assertEquals(1, dao.getAllReports().size());

		assertEquals(1, dao.deleteReport("hostrep", false));
		assertEquals(0, dao.getAllReports().size());
		// After deletion the lookup gives null rather than throwing.
		assertNull(dao.getReportDefinition("hostrep"));
	}

	@Test
	public void resultIsFormattedByFormat() throws Exception {
		ReportManagerDAO dao = ReportManagerDAO.getInstance();
		ReportDefinition def = hostReport("Hosts");
		// Row 0 holds the header cell "1#Name", which the outputs show as just Name; rows 1 and 2
		// hold the values.
		StringVector[] result = { new StringVector(), new StringVector(), new StringVector() };
		result[0].add("1#Name");
		result[1].add("h1");
		result[2].add("h2");

		// Format 2 is comma-separated text, with a trailing comma on the header and one line per
		// value; carriage returns are stripped so the check ignores line-ending style.
		assertEquals("Name,\nh1\nh2\n", dao.formatReport(result, def, 2, null).replace("\r", ""));
		// Format 1 is an XML table with a single String column that lists the values in row order.
		String table = dao.formatReport(result, def, 1, null);
		assertTrue(table, table.contains("<column class=\"java.lang.String\" title=\"Name\"><value>h1</value><value>h2</value></column>"));
		// Format 3 takes an object id and writes the presentation title and attrname/attrvalue
		// pairs; only the last value, h2, is checked.
		String host = dao.formatReport(result, def, 3, CmdbObjectID.Factory.restoreObjectID("00"));
		assertTrue(host, host.contains("<title>Hosts</title>") && host.contains("attrname=\"Name\"") && host.contains("attrvalue=\"h2\""));
		// A format number other than those handled, here 7, yields null.
		assertNull(dao.formatReport(result, def, 7, null));
	}

	@Test
	public void functionDefinitionIsExportedAsTheClassItIsReadAs() throws Exception {
		ReportFunctionDef def = new ReportFunctionDef("count");
		def.addParam(new ReportFunctionParamDef("attribute"));
		ObjectStateHolder exported = def.toObjectStateHolder();
		// getAllFunctions reads the definitions by this class
		assertEquals("reportfuncdef", exported.getObjectClass());
		// Each parameter is exported as a holder of its own class inside the params vector
		// attribute.
		ObjectStateHolderVector params = (ObjectStateHolderVector) exported.getAttribute(ReportFinals.ATTR_FUNCTIONDEF_PARAMS).getValue();
		assertEquals("reportfuncparamdef", params.get(0).getObjectClass());
	}

	/** a column of class Object (as DefaultTableModel.addColumn gives) is written as the text of its values */
	@Test
	public void objectColumnIsWrittenAsText() throws Exception {
		// Column titles, column classes and rows are given as parallel vectors; the one row holds
		// the single value "up".
		ReportData data = new ReportData(new Vector(Arrays.asList("Note")), new Vector(Arrays.asList(Object.class)),
				new Vector(Arrays.asList(new Vector(Arrays.asList("up")))));
		String xml = data.toXmlString();
		assertTrue(xml, xml.contains("<column class=\"java.lang.Object\" title=\"Note\"><value>up</value></column>"));
	}

	/** a report saved as XML (as report files keep their definition) or stored is read back with its presentation description */
	@Test
	public void presentationDescriptionSurvivesTheXmlAndTheStore() throws Exception {
		ReportDefinition def = hostReport("Hosts");
		def.setPresentationDescription("all hosts of the site");
		// First checks the round trip through the XML string constructor, then the round trip
		// through the store.
		assertEquals("all hosts of the site", new ReportDefinition(def.toXmlString()).getPresentationDescription());
		ReportManagerDAO dao = ReportManagerDAO.getInstance();
		dao.createReport(def.toObjectStateHolder());
		try {
			assertEquals("all hosts of the site", dao.getReportDefinition("hostrep").getPresentationDescription());
		} finally {
			// Deleting in finally keeps hostrep out of the shared store, where the first test
			// counts exactly one report.
			dao.deleteReport("hostrep", false);
		}
	}

	/** report dates are written and read through the formatters that DateParser shares */
	@Test
	public void sharedDateFormattersServeThreadsAtOnce() throws Exception {
		// Four tasks each round-trip 2000 days in a row, their start dates ten years apart, and
		// count mismatches instead of asserting inside the thread, so all failures add up in one
		// total.
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<Integer>> runs = new ArrayList<>();
		for (int t = 0; t < 4; t++) {
			// Each task owns its Calendar, and the loop moves it forward one day after each check.
			Calendar day = new GregorianCalendar(1990 + 10 * t, 0, 1, 12, 0, 0);
			runs.add(pool.submit(() -> {
				int wrong = 0;
				for (int i = 0; i < 2000; i++, day.add(Calendar.DATE, 1)) {
					Date date = day.getTime();
					// The inner parse turns the Date into text and the outer one reads it back;
					// Date.equals compares milliseconds, and these start times have zero
					// milliseconds.
					if (!date.equals(DateParser.parse(DateParser.parse(date))))
						wrong++;
				}
				return wrong;
			}));
		}
		pool.shutdown();
		int wrong = 0;
		// get waits for each task and rethrows any exception from it wrapped in
		// ExecutionException.
		for (Future<Integer> run : runs)
			wrong += run.get();
		assertEquals(0, wrong);
	}

	@Test
	public void reportPathMustBeRequiredFromTheFirstNode() throws Exception {
		ReportManagerDAO dao = ReportManagerDAO.getInstance();
		ReportDefinition def = new ReportDefinition("iprep", "hostips");
		def.addReportNode(reportNode(1, 1, "Name", "host_key"));
		def.addReportNode(reportNode(2, 2, "Address", "ip_address"));

		// Across the four cases only min2 decides: the path from node 1 to node 2 is required when
		// node 2 demands at least one link, whatever node 1 demands.
		assertTrue(dao.isPathRequiredForNode(pattern(1, 1), 1, 2));
		dao.validatePQLPaths(def, pattern(1, 1));
		assertFalse(dao.isPathRequiredForNode(pattern(1, 0), 1, 2));
		assertFalse(dao.isPathRequiredForNode(pattern(0, 0), 1, 2));
		assertTrue(dao.isPathRequiredForNode(pattern(0, 1), 1, 2));
		try {
			// With node 2's link optional, validation refuses the definition with error code
			// 20005.
			dao.validatePQLPaths(def, pattern(1, 0));
			fail("an optional path to node 2 must be refused");
		} catch (DortanorPQLException expected) {
			assertEquals(20005, expected.getErrorCode());
		}
	}

	@Test
	public void pqlUpdateDropsTheReportsItNoLongerFits() throws Exception {
		ReportManagerDAO dao = ReportManagerDAO.getInstance();
		CmdbFacade.getApi().executeCMDBOperation(new TqlUpdatePatternCreate(pattern(1, 1)), CmdbFacade.CONTEXT);
		ReportDefinition def = new ReportDefinition("iprep", "hostips");
		def.addReportNode(reportNode(1, 1, "Name", "host_key"));
		def.addReportNode(reportNode(2, 2, "Address", "ip_address"));
		def.addReportRule(new ReportRule(1, 2, 0));
		dao.createReport(def.toObjectStateHolder());

		// The update to pattern(0,1) keeps iprep because node 2 still requires the link.
		dao.updatePQL(CmdbDefinitionConverter.patternToOSH(pattern(0, 1)));
		assertEquals(1, dao.getReportNamesByPqlName("hostips").size());
		ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
		graph.addNode(node(1, "host", -1));
		graph.addNode(node(2, "ip", -1));
		// This graph has the same two nodes but no link between them, and the update drops iprep.
		dao.updatePQL(CmdbDefinitionConverter.patternToOSH(
				PatternDefinitionFactory.createPattern("", "hostips", PatternGroupId.PATTERN_GROUP_REPORT, graph)));
		assertEquals(0, dao.getReportNamesByPqlName("hostips").size());
	}

	private static ModifiablePattern pattern(int min1, int min2) {
		ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
		graph.addNode(node(1, "host", min1));
		graph.addNode(node(2, "ip", min2));
		graph.addLink(PatternGraphFactory.createPatternLink(3, 1, 2, "", "contained", true, true, null));
		return PatternDefinitionFactory.createPattern("", "hostips", PatternGroupId.PATTERN_GROUP_REPORT, graph);
	}

	@Test
	public void dependencyLinksJoinBothEnds() throws Exception {
		WorldManagerDAO world = WorldManagerDAO.getInstance();
		// Host c has no dependency link, so a query that joins both ends must leave it out.
		world.createObject(host("a"));
		world.createObject(host("b"));
		world.createObject(host("c"));
		ObjectStateHolder link = new ObjectStateHolder("dependency", 6);
		link.setAttribute(new AttributeStateHolder("link_end1", host("a")));
		link.setAttribute(new AttributeStateHolder("link_end2", host("b")));
		world.createObject(link);

		// The result is keyed by the element numbers given in the NodeDefinitions, 1 and 2, and
		// each side holds only the one linked host.
		TqlResultMap map = CmdbUtils.getObjectsByLink("dependency", new NodeDefinition(1, "host"), new NodeDefinition(2, "host"));
		assertEquals(1, map.getObjects(PatternElementNumberFactory.createElementNumber(1)).size());
		assertEquals(1, map.getObjects(PatternElementNumberFactory.createElementNumber(2)).size());
		assertTrue(map.getLinkResultEntryIterator().hasNext());
	}
}
