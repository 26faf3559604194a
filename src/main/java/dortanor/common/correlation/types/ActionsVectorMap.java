/*
 * Groups correlation actions by their trigger pattern element number, keeping one Actions list per
 * trigger in a HashMap. A trigger's list is created on its first action, both in the Actions-based
 * constructor and in put(CorrelationAction). remove(CorrelationAction) removes from that list but
 * leaves the key in place, so an emptied list still counts in size(). Equality, hash code and
 * string form all delegate to the underlying map.
 */
package dortanor.common.correlation.types;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This is a container class for a map of Actions, so that each Actions
 * is contained to its trigger patternelementnumber.
 */
public class ActionsVectorMap implements Serializable, Cloneable {

    private Map map;

    /**
     * Fixed so serialized instances keep the same stream identifier across builds.
     */
    private static final long serialVersionUID = 429748717129250223L;

    public ActionsVectorMap(int size) {

        map = new HashMap(size);
    }

    public ActionsVectorMap() {

        map = new HashMap(10);
    }

    public ActionsVectorMap(Actions actions) {

        // The map must exist before the loop calls get and put.
        this();
        // Example: actions a1 (trigger 5), a2 (trigger 7), a3 (trigger 5) yield two entries, 5 to
        // [a1, a3] and 7 to [a2], each list in input order.
        for(int i=0; i < actions.size(); i++) {
            CorrelationAction action = actions.get(i);
            Actions v = this.get(action.getTrigger());
            if (v == null) {
                v = new Actions();
                this.put(action.getTrigger(), v);
            }
            v.add(action);
        }
    }

    public Actions put(PatternElementNumber key, Actions value) {

        // Replaces the whole list for the trigger and returns the previous list, or null.
        return((Actions) map.put(key, value));
    }

    public Actions get(PatternElementNumber key) {

        return((Actions) map.get(key));
    }

    public boolean containesKey(PatternElementNumber key) {

        return(map.containsKey(key));
    }

    public Actions remove(PatternElementNumber key) {

        return((Actions) map.remove(key));
    }

    public Set keySet() {

        return(map.keySet());
    }

    public Collection values() {

        return(map.values());
    }

    public int size() {

        return(map.size());
    }

    public void clear() {

        map.clear();
    }

    public void put(CorrelationAction action) {

        Actions actions = this.get(action.getTrigger());
        // Lazily creates the trigger's list so the action is never dropped.
        if (actions == null) {
            actions = new Actions();
            this.put(action.getTrigger(), actions);
        }
        actions.add(action);
    }

    public boolean remove(CorrelationAction action) {

        Actions actions = this.get(action.getTrigger());
        if (actions != null) {
            // Only that trigger's list changes; the key stays even when the list becomes empty.
            return actions.remove(action);
        }

        return false;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @param   obj   the reference object with which to compare.
     * @return  <code>true</code> if this object is the same as the obj
     *          argument; <code>false</code> otherwise.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ActionsVectorMap)) {
            return false;
        }

        // Map equality compares the Actions values by their equals, which Actions does not
        // override, so lists match only when they are the same instances.
        return this.map.equals(((ActionsVectorMap)obj).map);
    }

    public int hashCode() {
        // Delegating to the same map keeps hashCode consistent with equals.
        return this.map.hashCode();
    }

    public String toString() {
        return this.map.toString();
    }
}
