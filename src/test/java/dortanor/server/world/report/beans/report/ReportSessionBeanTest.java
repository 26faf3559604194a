/*
 * Tests report definitions and report files on a test server started once for the class. Start
 * gives the JVM a temporary topaz.home, starts the server, runs OnlineDBCreator and creates the
 * report TQL allhosts. The test stores one definition, hostrep, on allhosts. It lists it through
 * the report provider's action and finds it by its TQL through a session of the report home. Then
 * it creates host web01 and runs the scheduler provider's report job for hostrep. Exactly one
 * report file must result, and its CSV text must hold the column title and the host's key.
 */
package dortanor.server.world.report.beans.report;

import static org.junit.Assert.assertEquals;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.reporting.ReportColumn;
import dortanor.common.system.types.reporting.ReportDefinition;
import dortanor.common.system.types.reporting.ReportFileInfo;
import dortanor.common.system.types.reporting.ReportFunction;
import dortanor.common.system.types.reporting.ReportFunctionParam;
import dortanor.common.system.types.reporting.ReportNode;
import dortanor.common.utils.Portable;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.actions.providers.ReportProvider;
import dortanor.server.actions.providers.SchedulerProvider;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.knowledgebase.OnlineDBCreator;
import dortanor.server.world.manager.WorldManagerDAO;
import dortanor.server.world.report.ReportManagerDAO;

import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternCreate;

import java.util.Collection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The report provider's action and a caller of the report session's home get the report
 * definitions that ReportManagerDAO keeps, all or by their TQL; the scheduler provider's report job
 * has it write a report file of the report's result into the database, which reads back as CSV.
 */
public class ReportSessionBeanTest {

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		// report files are kept in the database of the start, its files in a home folder of the test's own
		System.setProperty("topaz.home", home.getRoot().getPath());
		TestServer.start();
		// Runs with no arguments once the server is up and before any report is stored.
		OnlineDBCreator.main(new String[0]);
		ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
		graph.addNode(PatternGraphFactory.createPatternNode(PatternElementNumberFactory.createElementNumber(1),
				PatternConditionFactory.createElementCondition("host", true), true, null));
		// The report definition below names this TQL; the "other" lookup in the test finds nothing
		// because no TQL or report uses that name.
		CmdbFacade.getApi().executeCMDBOperation(new TqlUpdatePatternCreate(
				PatternDefinitionFactory.createPattern("", "allhosts", PatternGroupId.PATTERN_GROUP_REPORT, graph)), CmdbFacade.CONTEXT);
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	@Test
	public void reportsAreListedFoundByTheirTqlAndWrittenToFiles() throws Exception {
		// Named hostrep and bound to the TQL allhosts made in start.
		ReportDefinition definition = new ReportDefinition("hostrep", "allhosts");
		// Node number 1, the number of the single pattern node created in start.
		ReportNode node = new ReportNode(1);
		ReportColumn column = new ReportColumn();
		column.setTitle("Name");
		// The column titled Name takes the value of each object's host_key. For the host web01 the
		// CSV is the title line "Name," and the line "web01".
		ReportFunction value = new ReportFunction("value");
		ReportFunctionParam attribute = new ReportFunctionParam("attribute");
		attribute.setValue("host_key");
		value.addParam(attribute);
		column.setFunction(value);
		node.addReportColumn(column);
		definition.addReportNode(node);
		// The definition is stored as an object state holder through the DAO, not through the
		// session.
		ReportManagerDAO.getInstance().createReport(definition.toObjectStateHolder());
		assertEquals("[hostrep]", ReportProvider.getReportNames(new ParamHashTable()).getParamValue("Report Names").toString());
		ReportSession session = ((ReportSessionHome) Portable.lookUpEJB("dortanor/ReportSessionHome", ReportSessionHome.class)).create();
		// Lookup by TQL name: allhosts gives hostrep and an unused name gives an empty collection.
		assertEquals("[hostrep]", session.getReportNamesByPqlName("allhosts").toString());
		assertEquals(0, session.getReportNamesByPqlName("other").size());
		session.remove();

		// a scheduled job writes the report of a host into a report file, read back as CSV
		ObjectStateHolder host = new ObjectStateHolder("host", 6);
		host.setAttribute(new AttributeStateHolder("host_key", "web01"));
		// The host is created only now, after the listings, so only the report file depends on it.
		WorldManagerDAO.getInstance().createObject(host);
		ParamHashTable job = new ParamHashTable();
		job.put(new Param("Report Name", "hostrep"));
		// The same 2 is passed to getReportFile below as its second argument.
		job.put(new Param("Number Of Backups", new Integer(2)));
		new SchedulerProvider().reportRunner(job);
		// One run of the job must leave exactly one stored report file.
		Collection files = ReportManagerDAO.getInstance().getReportFilesInfo();
		assertEquals(1, files.size());
		ReportFileInfo file = (ReportFileInfo) files.iterator().next();
		// Carriage returns are stripped, so the check holds whether lines end in CRLF or LF.
		assertEquals("Name,\nweb01\n", ReportManagerDAO.getInstance().getReportFile(file.getId(), 2).replace("\r", ""));
	}
}
