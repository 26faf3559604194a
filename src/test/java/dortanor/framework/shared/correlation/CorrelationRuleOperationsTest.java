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
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.correlation.operation.conf.CorrOpCreateRule;
import dortanor.framework.shared.correlation.operation.conf.CorrOpDeleteCorrelationRule;
import dortanor.framework.shared.correlation.operation.conf.CorrOpGetAllCorrelationRules;
import dortanor.framework.shared.correlation.operation.conf.CorrOpUpdateCorrelationRule;
import dortanor.framework.shared.manage.customer.operation.update.impl.MamCustomerUpdateLoadCustomer;
import dortanor.framework.shared.manage.customer.operation.update.impl.MamCustomerUpdateUnloadCustomer;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.operation.MamOperation;

import java.util.Iterator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Correlation rule configuration operations, run through the server's correlation task. */
public class CorrelationRuleOperationsTest {

  @BeforeClass
  public static void start() throws Exception {
    // The correlation manager and task run only in stand-alone mode.
    System.setProperty("MamStandAlone", "true");
    TestServer.start();
    // The manager takes the class model when the customer loads, before the start installs the
    // packages that hold the rule class; loaded again, as a later start would, it has the class.
    run(new MamCustomerUpdateUnloadCustomer(MamConstants.Customer.Default.ID));
    run(new MamCustomerUpdateLoadCustomer(MamConstants.Customer.Default.ID));
  }

  @AfterClass
  public static void stop() {
    TestServer.stop();
    System.clearProperty("MamStandAlone");
  }

  private static void run(MamOperation op) {
    // Every operation runs in the default customer's context.
    MamServer.getInstance().executeOperation(op, TestServer.context());
  }

  private static CorrelationRules all() {
    CorrOpGetAllCorrelationRules get = new CorrOpGetAllCorrelationRules();
    run(get);
    // The result is read from the operation after it has run.
    return get.getResult();
  }

  private static CorrelationRule find(String name) {
    for (Iterator it = all().iterator(); it.hasNext();) {
      CorrelationRule rule = (CorrelationRule) it.next();
      if (rule.getName().equals(name)) return rule;
    }
    // null when no rule has that name.
    return null;
  }

  private static CorrelationRule rule(String name, String tql, boolean active) {
    return new ImmutalbeCorrelationRule(name, tql, new ActionsVectorMap(), new ActionsVectorMap(), "d", active);
  }

  @Test
  public void createUpdateDeleteAndGetAll() {
    run(new CorrOpCreateRule(rule("r1", "tql1", true)));
    run(new CorrOpCreateRule(rule("r2", "tql2", true)));
    // Assumes no rules are stored beforehand. Each test deletes what it creates, so the counts
    // hold in either test order.
    assertEquals(2, all().size());
    assertEquals("tql1", find("r1").getTqlName());

    // The update is matched by name: r1 is replaced, not added, so there are still 2 rules.
    run(new CorrOpUpdateCorrelationRule(rule("r1", "tql3", false)));
    assertEquals(2, all().size());
    assertEquals("tql3", find("r1").getTqlName());
    assertFalse(find("r1").isActive());

    run(new CorrOpDeleteCorrelationRule("r1"));
    assertEquals(1, all().size());
    assertEquals("r2", all().get(0).getName());
    // Leaves no rules behind for failedSaveIsReportedAndStoresNothing, which expects 0.
    run(new CorrOpDeleteCorrelationRule("r2"));
  }

  /** A rule that can't be stored fails the operation and leaves the stored rules as they were. */
  @Test
  public void failedSaveIsReportedAndStoresNothing() {
    CorrelationRule unstorable = new ImmutalbeCorrelationRule("bad", "tql", new ActionsVectorMap(), new ActionsVectorMap()) {
      // A plain Object isn't Serializable, so the save of this rule fails.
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
    // The failed create left nothing at all behind.
    assertEquals(0, all().size());
  }
}
