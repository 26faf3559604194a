package dortanor.framework.shared.correlation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import dortanor.common.correlation.types.ActionsVectorMap;
import dortanor.common.correlation.types.CorrelationRule;
import dortanor.common.correlation.types.CorrelationRules;
import dortanor.common.correlation.types.impl.ImmutalbeCorrelationRule;
import dortanor.framework.server.manage.MamServer;
import dortanor.framework.server.manage.TestServer;
import dortanor.framework.shared.correlation.operation.conf.CorrOpCreateRule;
import dortanor.framework.shared.correlation.operation.conf.CorrOpDeleteCorrelationRule;
import dortanor.framework.shared.correlation.operation.conf.CorrOpGetAllCorrelationRules;
import dortanor.framework.shared.correlation.operation.conf.CorrOpUpdateCorrelationRule;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.operation.MamOperation;
import dortanor.server.common.cmdb.CmdbFacade;

import com.mercury.topaz.cmdb.shared.classmodel.impl.ClassModelXml;
import com.mercury.topaz.cmdb.shared.classmodel.operation.command.impl.ClassModelCommandCommitUpdates;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.cmdbclass.ClassModelUpdateCreateCmdbClass;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 5: correlation rule configuration operations, run through the server's correlation task. */
public class CorrelationRuleOperationsTest {

  @BeforeClass
  public static void start() throws Exception {
    // The correlation manager and task run only in stand-alone mode.
    System.setProperty("MamStandAlone", "true");
    // The CMDB holds the rule class before the customer loads its class model.
    InputStream in = CorrelationRuleOperationsTest.class.getResourceAsStream("/correlation/correlationRule-class.xml");
    String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    CmdbFacade.getApi().executeCMDBOperation(new ClassModelUpdateCreateCmdbClass(ClassModelXml.parseClass(xml)), CmdbFacade.CONTEXT);
    CmdbFacade.getApi().executeCMDBOperation(new ClassModelCommandCommitUpdates(), CmdbFacade.CONTEXT);
    TestServer.start();
  }

  @AfterClass
  public static void stop() {
    TestServer.stop();
    System.clearProperty("MamStandAlone");
  }

  private static void run(MamOperation op) {
    MamServer.getInstance().executeOperation(op, TestServer.context());
  }

  private static CorrelationRules all() {
    CorrOpGetAllCorrelationRules get = new CorrOpGetAllCorrelationRules();
    run(get);
    return get.getResult();
  }

  private static CorrelationRule find(String name) {
    for (Iterator it = all().iterator(); it.hasNext();) {
      CorrelationRule rule = (CorrelationRule) it.next();
      if (rule.getName().equals(name)) return rule;
    }
    return null;
  }

  private static CorrelationRule rule(String name, String tql, boolean active) {
    return new ImmutalbeCorrelationRule(name, tql, new ActionsVectorMap(), new ActionsVectorMap(), "d", active);
  }

  @Test
  public void createUpdateDeleteAndGetAll() {
    run(new CorrOpCreateRule(rule("r1", "tql1", true)));
    run(new CorrOpCreateRule(rule("r2", "tql2", true)));
    assertEquals(2, all().size());
    assertEquals("tql1", find("r1").getTqlName());

    run(new CorrOpUpdateCorrelationRule(rule("r1", "tql3", false)));
    assertEquals(2, all().size());
    assertEquals("tql3", find("r1").getTqlName());
    assertFalse(find("r1").isActive());

    run(new CorrOpDeleteCorrelationRule("r1"));
    assertEquals(1, all().size());
    assertEquals("r2", all().get(0).getName());
    run(new CorrOpDeleteCorrelationRule("r2"));
  }

  /** A rule that can't be stored fails the operation and leaves the stored rules as they were. */
  @Test
  public void failedSaveIsReportedAndStoresNothing() {
    CorrelationRule unstorable = new ImmutalbeCorrelationRule("bad", "tql", new ActionsVectorMap(), new ActionsVectorMap()) {
      private final Object notSerializable = new Object();
    };
    try {
      run(new CorrOpCreateRule(unstorable));
      fail("an unstorable rule was accepted");
    } catch (MamResponseException e) {
      // A failed save is a DortanorException: only its error code (the default, 0) goes on.
      assertEquals("0", e.getMessage());
    }
    assertEquals(null, find("bad"));
    assertEquals(0, all().size());
  }
}
