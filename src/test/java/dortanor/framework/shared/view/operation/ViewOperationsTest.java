package dortanor.framework.shared.view.operation;

import static org.junit.Assert.*;

import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.server.manage.MamServer;
import dortanor.framework.server.manage.TestServer;
import dortanor.framework.server.utils.CmdbUtils;
import dortanor.framework.shared.manage.operation.MamOperation;
import dortanor.framework.shared.view.operation.query.impl.*;
import dortanor.framework.shared.view.operation.update.impl.*;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationCreateView;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.mapserver.mapServerUtils.ViewCmdbConverter;

import com.mercury.topaz.cmdb.shared.classmodel.operation.command.impl.ClassModelCommandCommitUpdates;
import com.mercury.topaz.cmdb.shared.classmodel.operation.query.impl.ClassModelQueryGetWholeClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.cmdbclass.ClassModelUpdateCreateCmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;
import com.mercury.topaz.cmdb.shared.classmodel.util.xml.XmlParser;
import com.mercury.topaz.cmdb.shared.manage.operation.CmdbOperation;
import com.mercury.topaz.cmdb.shared.model.graph.ModifiableCMDBGraph;
import com.mercury.topaz.cmdb.shared.model.graph.impl.CmdbGraphFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.graph.add.ModelUpdateAddOrIgnoreGraph;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;

import com.mercury.topaz.cmdb.shared.tql.definition.Priority.PatternPriorityType;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6: view operations run through MamServer over a view of a TQL pattern on CMDB objects. */
public class ViewOperationsTest {

  @BeforeClass
  public static void setUp() throws Exception {
    TestServer.start();
    // class model: the view's own classes, users and a small topology, one class per line
    for (String line : Files.readAllLines(Paths.get(ViewOperationsTest.class.getResource("/view/classmodel.txt").toURI()))) {
      cmdb(new ClassModelUpdateCreateCmdbClass(XmlParser.parseClass(line)));
    }
    cmdb(new ClassModelCommandCommitUpdates());
    // topology: host h1 contains ip 10.0.0.1 and 10.0.0.2
    ClassModelQueryGetWholeClassModel model = new ClassModelQueryGetWholeClassModel(true);
    cmdb(model);
    // the knowledge base model, as the server's controlled start sets it (the un-controlled start skips it)
    dortanor.common.system.knowledgebase.CmdbFacade.init(model.getClassModel());
    addIp("10.0.0.1");
    addIp("10.0.0.2");
    // the view's TQL: host -contained-> ip, in the view group
    ModifiablePatternGraph pg = PatternGraphFactory.createModifiableGraph();
    pg.addNode(node(1, "host"));
    pg.addNode(node(2, "ip"));
    pg.addLink(PatternGraphFactory.createPatternLink(3, 1, 2, "", "contained", true, true, null));
    CmdbUtils utils = new CmdbUtils(CmdbFacade.CONTEXT);
    ModifiablePattern pattern = PatternDefinitionFactory.createPattern(TQL, PatternGroupId.PATTERN_GROUP_VIEW, pg);
    pattern.setDefaultLayout(new ViewCmdbConverter(CmdbFacade.CONTEXT).getDefaultPatternLayout(pattern));
    pattern.setState(PatternDefinitionFactory.createPatternState(true, true, PatternPriorityType.MED_PRIORITY, false));
    utils.addTQLPattern(pattern);
  }

  /** host h1 and an ip it contains */
  static void addIp(String address) {
    DataFactory df = dortanor.common.system.knowledgebase.CmdbFacade.getDataFactory();
    ModifiableCMDBGraph graph = CmdbGraphFactory.createModifiableCMDBGraph();
    CmdbObject host = df.createObject("host", props("host_key", "h1"));
    CmdbObject ip = df.createObject("ip", props("ip_address", address));
    graph.addObject(host);
    graph.addObject(ip);
    graph.addLink(df.createLink("contained", host.getID(), ip.getID()));
    cmdb(new ModelUpdateAddOrIgnoreGraph(graph));
  }

  static final String TQL = "hostsWithIps";

  static PatternNode node(int number, String className) {
    return PatternGraphFactory.createPatternNode(PatternElementNumberFactory.createElementNumber(number),
        PatternConditionFactory.createElementCondition(className, true), true, null);
  }

  static CmdbProperties props(String name, String value) {
    CmdbProperties properties = CmdbPropertyFactory.createProperties();
    properties.add(CmdbPropertyFactory.createProperty(name, value));
    return properties;
  }

  static void cmdb(CmdbOperation op) {
    CmdbFacade.getApi().executeCMDBOperation(op, CmdbFacade.CONTEXT);
  }

  @AfterClass
  public static void tearDown() {
    TestServer.stop();
  }

  static <T extends MamOperation> T run(T op) throws Exception {
    MamServer.getInstance().executeOperation(op, TestServer.context());
    return op;
  }

  @Test
  public void viewLifecycle() throws Exception {
    ViewDefinitionData data = new ViewDefinitionData("Hosts", TQL, "admin");
    data.setPersistent(true);
    ViewOperationCreateView create = run(new ViewOperationCreateView(data));
    System.out.println("created: " + create.getResult());
    Thread.sleep(2000);
    System.out.println("names: " + run(new ViewOperationGetAllViewsNames()).getResult());
    System.out.println("exists: " + run(new ViewOperationIsExist("Hosts")).getResult());
    System.out.println("layer: " + run(new ViewOperationGetFirstLayerInView("Hosts")).getResult());
    System.out.println("status: " + run(new ViewOperationGetViewStatus("Hosts")).getResult());
  }
}
