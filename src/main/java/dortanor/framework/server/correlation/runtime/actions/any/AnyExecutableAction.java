/*
 * Runs an "any" correlation rule: trigger objects whose condition matches gain links to their
 * related affected objects, and those that stop matching lose them. New and updated objects are
 * sorted into the inherited pending add and remove sets. applyAction then filters those sets
 * against the stored state, looks up relatives for the new triggers, updates the state and sends
 * create and cancel events. Trigger or affected removals only take links out of the state and
 * collect them, without sending events.
 */
package dortanor.framework.server.correlation.runtime.actions.any;

import dortanor.framework.server.conditions.SingleIntAttributeCondition;
import dortanor.framework.server.correlation.runtime.ExecutableCorrelationActionContext;
import dortanor.framework.server.correlation.runtime.actions.AbstractExecutableAction;
import dortanor.framework.server.correlation.runtime.actions.AbstractSeverityFunction;
import dortanor.framework.server.correlation.runtime.actions.CorrelationActionState;
import dortanor.framework.server.correlation.runtime.actions.links.FatLinks;
import dortanor.framework.server.correlation.runtime.actions.links.Links;
import dortanor.framework.server.correlation.types.CmdbIdWrapper;
import dortanor.framework.server.messages.ServerMessageFunction;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumbers;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

public class AnyExecutableAction extends AbstractExecutableAction
{
  static Log logger = LogFactory.getEasyLog(AnyExecutableAction.class);
  /**
   * Each instance owns its own state, which holds the links for every pattern key it has seen.
   */
  private AnyCorrelationActionState actionState = new SimpleCorrelationActionState();

  public AnyExecutableAction(CmdbPatternID key, ExecutableCorrelationActionContext context, PatternElementNumber trigger, PatternElementNumbers affectedNodes, String tqlName, SingleIntAttributeCondition condition, ServerMessageFunction messagefunction, AbstractSeverityFunction severityFunction, String ruleName)
  {
    super(key, context, trigger, affectedNodes, tqlName, condition, messagefunction, severityFunction, ruleName);
  }

  public CorrelationActionState getState()
  {
    return this.actionState;
  }

  /**
   * Runs the inherited matching step on the objects, then applies the pending adds and removes in
   * one pass.
   */
  public void addTriggers(CmdbObjects objects)
  {
    doMatch(objects);
    applyAction();
  }

  private void applyAction()
  {
    AnyCorrelationActionState state = (AnyCorrelationActionState)getState();

    // Triggers already linked are dropped here, so their relatives are not looked up again and no
    // second create event is sent for them.
    state.filter4Add(this.currentAdd, getKey());
    // Only triggers that are linked now stay as removals, so cancel events go out only for links
    // that exist.
    state.filter4Remove(this.currentRemove, getKey());

    FatLinks added = getCmdbHelper().getAnyRelatives(this.currentAdd, getTriggerNode(), getAffectedNodes());

    // The new links are stored before the events go out, so a later removal of the same trigger
    // will find them.
    state.putAll(added.asLinks(), getKey());
    Links removed = state.removeTriggers(this.currentRemove, getKey());

    if (logger.isDebugEnabled()) {
      logger.debug(new StringBuffer().append("Sending events: ADDED: ").append(added.size()).append(" REMOVED: ").append(removed.size()).toString());
    }

    sendCreateEvents(added);
    sendCancelEvents(removed);

    // Clearing the sets at the end means the next add or update starts from empty sets.
    this.currentAdd.clear();
    this.currentRemove.clear();
  }

  /**
   * Each object is classed by the condition: if A matches and B does not, currentAdd is {A} and
   * currentRemove is {B}. If A is already linked, filter4Add drops it and no create event is sent.
   */
  public void updateTriggers(CmdbObjects objects)
  {
    // Both sets are cleared first, so nothing left from an earlier call is applied again.
    this.currentAdd.clear();
    this.currentRemove.clear();

    ReadOnlyIterator itr = objects.getObjectsIterator();
    if (logger.isDebugEnabled()) logger.debug(new StringBuffer().append(" update triggers got the following objects size: [").append(objects.size()).append("] data: ").append(objects).toString());
    while (itr.hasNext()) {
      updateObject((CmdbObject)itr.next());
    }
    if (logger.isDebugEnabled()) {
      logger.debug(new StringBuffer().append(" ADDED size: [").append(this.currentAdd.size()).append("] data: ").append(this.currentAdd).toString());
      logger.debug(new StringBuffer().append(" REMOVED size: [").append(this.currentRemove.size()).append("] data: ").append(this.currentRemove).toString());
    }
    applyAction();
  }

  private void updateObject(CmdbObject object)
  {
    CmdbIdWrapper id = CmdbIdWrapper.Factory.getIdByObject(object.getID());
    if (getCondition().match(object)) {
      this.currentAdd.add(id);
    } else {
      this.currentRemove.add(id);
    }
  }

  /**
   * Unlike applyAction, this neither filters nor sends events; the removed links go into the
   * inherited currentRemovedLinks.
   */
  protected void removeTriggers(CmdbObjects objects)
  {
    AnyCorrelationActionState state = (AnyCorrelationActionState)getState();

    Links links = state.removeTriggers(objects, getKey());
    this.currentRemovedLinks.addAll(links);
  }

  /**
   * Only links under this action's key whose affected node is node are removed.
   */
  protected void removeAffected(PatternElementNumber node, CmdbObjects objects)
  {
    AnyCorrelationActionState state = (AnyCorrelationActionState)getState();

    Links links = state.removeAffected(node, objects, getKey());
    this.currentRemovedLinks.addAll(links);
  }
}
