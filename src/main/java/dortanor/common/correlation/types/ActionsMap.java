package dortanor.common.correlation.types;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This is a container class for a map of actions, which its keys
 * are all the actions pattern elements trigger numbers.
 * @see <code>CorrelationAction</code>
 */
public class ActionsMap implements Serializable, Cloneable {

    /**
     * A map of the trigger numbers and their associated
     * actions.
     */
    Map map;

    /**
     * Construct a new class instance with the
     * specified size.
     * @param size the size to set.
     */
    public ActionsMap(int size) {

        // Size is only an initial capacity hint; a negative value makes HashMap throw
        // IllegalArgumentException.
        map = new HashMap(size);
    }

    /**
     * Construct a new default class instance.
     */
    public ActionsMap() {

        map = new HashMap(10);
    }

    /**
     * Add an action key.
     * @param key the key map to add.
     * @param value the key value.
     * @return the previous value associated with the key,
     *         or null if there was no mapping for key.
     *         (A null return can also indicate that the
     *         map previously associated null with the key,
     *         if the implementation supports null values.)
     */
    public CorrelationAction put(PatternElementNumber key, CorrelationAction value) {

        return((CorrelationAction) map.put(key, value));
    }

    /**
     * Gets the <code>CorrelationAction</code> associated
     * with the specified pattern element number.
     * @param key the number to get its associated action.
     * @return returns the associated <code>CorrelationAction</code>
     */
    public CorrelationAction get(PatternElementNumber key) {

        return((CorrelationAction) map.get(key));
    }

    /**
     * Check if the supplied number is already in the correlation
     * rule trigger nodes.
     * @param key the trigger number to check.
     * @return true if the key already exists, otherwise false.
     */
    public boolean containesKey(PatternElementNumber key) {

        // Lookup relies on PatternElementNumber equals and hashCode, not on identity.
        return(map.containsKey(key));
    }

    /**
     * Remove the action associated with the supplied rule
     * trigger.
     * @param key the trigger number for the action to remove.
     * @return the removed <code>CorrelationAction</code>.
     */
    public CorrelationAction remove(PatternElementNumber key) {

        return((CorrelationAction) map.remove(key));
    }

    /**
     * Get the rule trigger nodes numbers.
     * @return the pattern element number trigger nodes.
     */
    public Set keySet() {

        // The returned key set is live; removing a key from it also removes that entry.
        return(map.keySet());
    }

    /**
     * Returns a collection of all the <code>CorrelationAction</code> values
     * stored in the container <code>ActionsMap</code>.
     * @return the values (<code>Collection</code>) of this map.
     * @see <code>CorrelationAction</code>
     */
    public Collection values() {

        // A live view of the backing map, not a copy.
        return(map.values());
    }

    /**
     * Get the number of action elements, which is also the number of the rule trigger.
     * @return the number of action objects, which is the trigger nodes.
     */
    public int size() {

        return(map.size());
    }
}
