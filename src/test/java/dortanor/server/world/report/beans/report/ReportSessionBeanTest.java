package dortanor.server.world.report.beans.report;

import static org.junit.Assert.assertEquals;

import dortanor.common.system.types.reporting.ReportDefinition;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.knowledgebase.KnowledgeBaseCmdbAdaptor;
import dortanor.server.world.report.ReportManagerDAO;

import com.mercury.topaz.cmdb.shared.classmodel.util.xml.XmlParser;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternCreate;

import java.util.Iterator;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 12: the report session answers with the report definitions that ReportManagerDAO keeps. */
public class ReportSessionBeanTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		Element classes = new SAXBuilder().build(ReportSessionBeanTest.class.getResourceAsStream("/reports/report-classes.xml")).getRootElement();
		for (Iterator it = classes.getChildren().iterator(); it.hasNext();)
			KnowledgeBaseCmdbAdaptor.setClass(XmlParser.parseClass(new XMLOutputter().outputString((Element) it.next())));
		ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
		graph.addNode(PatternGraphFactory.createPatternNode(PatternElementNumberFactory.createElementNumber(1),
				PatternConditionFactory.createElementCondition("host", true), true, null));
		CmdbFacade.getApi().executeCMDBOperation(new TqlUpdatePatternCreate(
				PatternDefinitionFactory.createPattern("", "allhosts", PatternGroupId.PATTERN_GROUP_REPORT, graph)), CmdbFacade.CONTEXT);
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	@Test
	public void reportsAreListedAndFoundByTheirTql() throws Exception {
		ReportManagerDAO.getInstance().createReport(new ReportDefinition("hostrep", "allhosts").toObjectStateHolder());
		ReportSessionBean bean = new ReportSessionBean();
		assertEquals(1, bean.getAllReports().size());
		assertEquals("hostrep", bean.getAllReports().get(0).getAttribute("report_name").getValue());
		assertEquals("[hostrep]", bean.getReportNamesByPqlName("allhosts").toString());
	}
}
