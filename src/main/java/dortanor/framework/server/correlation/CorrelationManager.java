/*
 * Keeps an in-memory map of correlation rules keyed by rule name, backed by a CmdbAdapter store.
 * startUp builds the store and loads every stored rule into the map only when the MamStandAlone
 * system property is set. The write methods persist through the adapter first and update the map
 * only after the adapter call returns, so a DortanorException leaves the cache unchanged. Reads by
 * name come from the map, while getCorrelationRules prefers a fresh read from the store.
 */
package dortanor.framework.server.correlation;

import dortanor.common.correlation.types.CorrelationRule;
import dortanor.common.correlation.types.CorrelationRules;
import dortanor.common.correlation.types.CorrelationRulesMap;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.server.correlation.dal.ConfigurationAdapter;
import dortanor.framework.server.manage.environment.LocalEnvironment;
import dortanor.framework.server.manage.subsystem.AbstractSubsystemManager;
import dortanor.framework.shared.correlation.CorrelationRuleManager;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.impl.MamContextFactory;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CorrelationManager extends AbstractSubsystemManager
  implements CorrelationRuleManager
{
  static Log log = LogFactory.getEasyLog(CorrelationManager.class);
  /**
   * Keyed by CorrelationRule.getName(). Putting a rule whose name is already present replaces the
   * earlier one, so the last rule saved under a name wins.
   */
  private CorrelationRulesMap rules = new CorrelationRulesMap();
  private Map queues = new HashMap();
  /**
   * Assigned only in start(), so the persisting methods and getCorrelationRules need startUp to
   * have run with MamStandAlone set.
   */
  private CmdbAdapter cmdbAdapter;
  private DataFactory dataFactory;

  public CorrelationManager(LocalEnvironment localEnvironment)
  {
    super(localEnvironment);
  }

  public List getCorrelationRulesName()
  {
    // Returns a new list, so callers may modify it without touching the rule map.
    List names = new ArrayList(this.rules.keySet().size());
    getMapKeys(names, this.rules);
    return names;
  }

  private void getMapKeys(List names, CorrelationRulesMap map)
  {
    names.addAll(map.keySet());
  }

  public CorrelationRule getCorrelationRule(String ruleName)
    throws DortanorException
  {
    // Reads only the in-memory map and never consults the adapter.
    return (CorrelationRule)this.rules.get(ruleName);
  }

  public void saveCorrelationRule(CorrelationRule rule)
    throws DortanorException
  {
    this.cmdbAdapter.save(rule);
    this.rules.put(rule.getName(), rule);
  }

  public void createCorrelationRules(CorrelationRules newRules)
    throws DortanorException
  {
    // The whole batch is persisted before any rule is cached, so a failing save adds none of them
    // to the map.
    this.cmdbAdapter.save(newRules);

    Iterator itr = newRules.iterator();
    while (itr.hasNext()) {
      CorrelationRule rule = (CorrelationRule)itr.next();
      addRule(rule);
    }
  }

  public void deleteCorrelationRule(String ruleName)
    throws DortanorException
  {
    this.cmdbAdapter.remove(ruleName);
    this.rules.remove(ruleName);
  }

  public void updateCorrelationRule(CorrelationRule rule)
    throws DortanorException
  {
    // Updating is the same as saving: the rule is persisted and then replaces any cached rule of
    // the same name.
    saveCorrelationRule(rule);
  }

  public CorrelationRules getCorrelationRules()
  {
    // ret is only the fallback. On success the adapter's full list is returned instead, and ret is
    // used only when getAll throws DortanorException.
    CorrelationRules ret = new CorrelationRules();
    Iterator itr = this.rules.values().iterator();
    while (itr.hasNext()) {
      CorrelationRule rule = (CorrelationRule)itr.next();
      ret.add(rule);
    }

    try
    {
      return this.cmdbAdapter.getAll();
    }
    catch (DortanorException e)
    {
    }return ret;
  }

  public CorrelationRules getActiveCorrelationRules()
  {
    return new CorrelationRules();
  }

  public StringVector getCorrelationRulesNameBasedOnPql(String pqlName)
  {
    return null;
  }

  public StringVector getCorrelationRulesNameBasedOnPqls(StringVector pqlsName)
  {
    return null;
  }

  public void setRuleActiveState(String ruleName, boolean isActive)
    throws DortanorException
  {
  }

  public boolean isExist(String ruleName)
  {
    return this.rules.containesKey(ruleName);
  }

  public StringVector ruleNamesContainingDeletedAttr(StringVector deletedAttrNames)
    throws Exception
  {
    return null;
  }

  public void closeMap(Integer uniqueId)
    throws Exception
  {
  }

  public CorrelationRules getShowImpactRulesList(int objectId, StringVector viewCategories)
    throws DortanorException
  {
    return null;
  }

  public CorrelationRules getShowCorrRulesList(int objectId, StringVector viewCategories)
    throws DortanorException
  {
    return null;
  }

  public void saveCorrelation()
    throws DortanorException
  {
  }

  public void createCorrelationRule(CorrelationRule rule)
    throws DortanorException
  {
    saveCorrelationRule(rule);
  }

  public void startUp()
  {
    // Any non-null value of the property enables start, whatever its content.
    if (System.getProperty("MamStandAlone") != null) start();
  }

  private void start()
  {
    log.info("starting the correlation manager");
    MamContext mamContext = MamContextFactory.create(getLocalEnvironment().getCustomerID(), 0, null);
    this.dataFactory = DataFactoryCreator.create(getLocalEnvironment().getClassModel());
    // The DataFactory kept in this.dataFactory is the same one shared with the adapter through the
    // request context.
    CmdbRequestContext adapterContext = new CmdbRequestContext(mamContext, getLocalEnvironment().getClassModel(), this.dataFactory);
    this.cmdbAdapter = new ConfigurationAdapter(adapterContext);
    try
    {
      CorrelationRules rules = this.cmdbAdapter.getAll();
      if (log.isDebugEnabled()) log.debug(new StringBuffer().append("got ").append(rules.size()).append(" rules from the database").toString());
      Iterator iter = rules.iterator();
      while (iter.hasNext()) {
        CorrelationRule rule = (CorrelationRule)iter.next();
        addRule(rule);
      }
    } catch (DortanorException e) {
      // A failed load aborts startUp with a RuntimeException, and the "correlation manager is up"
      // message is never logged.
      throw new RuntimeException(e);
    }
    log.info("correlation manager is up");
  }

  private void addRule(CorrelationRule rule)
  {
    this.rules.put(rule.getName(), rule);
  }

  public void shutdown()
  {
  }

  private void stop()
  {
  }
}
