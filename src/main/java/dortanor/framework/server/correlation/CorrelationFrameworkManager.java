/*
 * Lifecycle component whose constructors keep the LocalEnvironment and then reflectively
 * instantiate a CorrelationRuleManager from a driver class name. Its startUp and shutdown do
 * nothing.
 */
package dortanor.framework.server.correlation;

import dortanor.framework.server.base.Lifecycle;
import dortanor.framework.server.manage.environment.LocalEnvironment;
import dortanor.framework.shared.correlation.CorrelationRuleManager;

public class CorrelationFrameworkManager
  implements Lifecycle
{
  private LocalEnvironment localEnvironment;
  private CorrelationRuleManager manager;
  private static final String DEFAULT_DRIVER = "";

  public CorrelationFrameworkManager(LocalEnvironment localEnvironment)
  {
    this(localEnvironment, "");
  }

  public CorrelationFrameworkManager(LocalEnvironment localEnvironment, String driver)
  {
    this.localEnvironment = localEnvironment;
    init(driver);
  }

  /**
   * Loads the named class and creates an instance through its no-argument constructor. The three
   * checked reflection exceptions are swallowed, so construction still completes when loading or
   * instantiation fails. An object that is not a CorrelationRuleManager raises ClassCastException
   * out of the constructor.
   */
  private void init(String driver)
  {
    try {
      Class cls = Class.forName(driver);
      Object obj = cls.newInstance();
      CorrelationRuleManager ruleManager = (CorrelationRuleManager)obj;
    }
    catch (InstantiationException e) {
    }
    catch (IllegalAccessException e) {
    }
    catch (ClassNotFoundException e)
    {
    }
  }

  public void startUp()
  {
  }

  public void shutdown()
  {
  }
}
