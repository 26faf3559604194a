/*
 * Correlation action for range rules, built on AbstractExecutableAction with a single-int
 * attribute condition. Adding, updating and removing triggers all lead to calcFull. calcFull asks
 * the CMDB helper for its range map and then walks each affected pattern node. The inner
 * RangeIterator narrows a CMDB object set to the objects matching the action's condition. getState
 * exposes the state field.
 */
package dortanor.framework.server.correlation.runtime.actions.range;

import dortanor.framework.server.conditions.SingleIntAttributeCondition;
import dortanor.framework.server.correlation.runtime.ExecutableCorrelationActionContext;
import dortanor.framework.server.correlation.runtime.actions.AbstractExecutableAction;
import dortanor.framework.server.correlation.runtime.actions.AbstractSeverityFunction;
import dortanor.framework.server.correlation.runtime.actions.CorrelationActionState;
import dortanor.framework.server.messages.ServerMessageFunction;

import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumbers;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.Iterator;

public class RangeExecutableAction
        extends AbstractExecutableAction {
    private int lowerRange;
    private int upperRange;
    private RangeCorrelationActionState state;

    public RangeExecutableAction(CmdbPatternID key, ExecutableCorrelationActionContext context,
                                 PatternElementNumber trigger, PatternElementNumbers affectedNodes, String tqlName,
                                 SingleIntAttributeCondition condition,
                                 ServerMessageFunction messagefunction, AbstractSeverityFunction severityFunction, String ruleName) {
        super(key, context, trigger, affectedNodes, tqlName, condition, messagefunction, severityFunction, ruleName);
    }




    /**
     * Each trigger addition recomputes the range as a whole through calcFull.
     */
    public void addTriggers(CmdbObjects objects) {

        calcFull();

    }

    /**
     * Fetches the helper's range map, then iterates the element ids of the affected nodes, casting
     * each to PatternElementNumber.
     */
    private void calcFull() {
        getCmdbHelper().getMap4RangeCalc();
        Iterator itr = getAffectedNodes().getElementIdsIterator();
        while (itr.hasNext()) {
            PatternElementNumber node = (PatternElementNumber) itr.next();

        }
    }

    /**
     * Updates take the same path as additions.
     */
    public void updateTriggers(CmdbObjects objects) {
        addTriggers(objects);
    }

    /**
     * Removal also leads to a full recalculation.
     */
    public void removeTriggers(CmdbObjects objects) {
        calcFull();
    }

    protected void removeAffected(PatternElementNumber currentNode, CmdbObjects objects) {

    }


    /**
     * Filters a CMDB object set lazily. hasNext scans ahead and caches the first object that
     * matches the action's condition in current. next returns that cached object.
     */
    private class RangeIterator
            implements ReadOnlyIterator {
        private ReadOnlyIterator itr;
        private CmdbObject current;

        public RangeIterator(CmdbObjects objects) {
            itr = objects.getObjectsIterator();
        }

        public boolean hasNext() {
            if (!itr.hasNext())
                return false;
            if (current != null)
                return true;
            // Skips objects that fail getCondition until one matches or the source runs out.
            // Example: with objects x (no match) and y (match), x is consumed and y is cached.
            while (itr.hasNext() && current == null) {
                CmdbObject temp = (CmdbObject) itr.next();
                if (getCondition().match(temp)) {
                    current = temp;
                }
            }
            return (current != null);
        }

        public Object next() {
            if (current != null)
                return current;
            // With nothing cached, next throws ArrayIndexOutOfBoundsException.
            throw new ArrayIndexOutOfBoundsException("iterator is out of the array");
        }
    }


    public CorrelationActionState getState() {
        return this.state;
    }


}
