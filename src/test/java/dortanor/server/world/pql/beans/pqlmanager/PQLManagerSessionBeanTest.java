package dortanor.server.world.pql.beans.pqlmanager;

import static org.junit.Assert.assertEquals;

import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.manage.TestServer;
import dortanor.framework.shared.base.MamConstants;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.events.EventClassModel;

import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternCreate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The PQL manager session lists the TQLs of the CMDB, all or of a group, and removes one. */
public class PQLManagerSessionBeanTest {

	@BeforeClass
	public static void start() throws Exception {
		EventClassModel.start();
		tql("allhosts", PatternGroupId.PATTERN_GROUP_REPORT);
		tql("hostview", PatternGroupId.PATTERN_GROUP_VIEW);
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	@Test
	public void tqlsAreListedAndRemoved() throws Exception {
		PQLManagerSessionBean bean = new PQLManagerSessionBean();
		assertEquals("[allhosts, hostview]", names(bean.getPQLDefinitions()));
		assertEquals("[hostview]", names(bean.getPQLNames(PatternGroupId.PATTERN_GROUP_VIEW, MamConstants.Customer.Default.ID)));
		bean.removePQL("hostview");
		assertEquals("[allhosts]", names(bean.getPQLDefinitions()));
	}

	private static String names(ObjectStateHolderVector tqls) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tqls.size(); i++)
			names.add((String) tqls.get(i).getAttribute("pattern_name").getValue());
		Collections.sort(names);
		return names.toString();
	}

	private static void tql(String name, PatternGroupId group) {
		ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
		graph.addNode(PatternGraphFactory.createPatternNode(PatternElementNumberFactory.createElementNumber(1),
				PatternConditionFactory.createElementCondition("host", true), true, null));
		CmdbFacade.getApi().executeCMDBOperation(new TqlUpdatePatternCreate(PatternDefinitionFactory.createPattern("", name, group, graph)),
				CmdbFacade.CONTEXT);
	}
}
