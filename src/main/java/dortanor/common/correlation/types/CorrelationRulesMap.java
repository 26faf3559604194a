/*
 * Maps rule names to CorrelationRule objects in a HashMap with typed accessors; put replaces any
 * rule stored under the same name and returns it.
 */
package dortanor.common.correlation.types;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This is a container class for a map of CorrelationRules, which its keys
 * are all the correlated rules names.
 * @see <code>CorrelationRule</code>
 */
public class CorrelationRulesMap implements Serializable {

    /**
     * Package-private, so classes in this package can reach the map directly.
     */
    Map map;

    public CorrelationRulesMap(int size) {

        map = new HashMap(size);
    }

    public CorrelationRulesMap() {

        map = new HashMap(10);
    }

    /**
     * The key is not checked against the rule's own name; the caller chooses it.
     */
    public CorrelationRule put(String key, CorrelationRule value) {

        return((CorrelationRule) map.put(key, value));
    }

    /**
     * Returns null both for an unknown name and for a name mapped to null; containesKey tells the
     * two apart.
     */
    public CorrelationRule get(String key) {

        return((CorrelationRule) map.get(key));
    }

    public boolean containesKey(String key) {

        return(map.containsKey(key));
    }

    public CorrelationRule remove(String key) {

        return((CorrelationRule) map.remove(key));
    }

    /**
     * HashMap's keySet and values are live views, so removing through them removes entries here.
     */
    public Set keySet() {

        return(map.keySet());
    }

    public Collection values() {

        return(map.values());
    }

    public int size() {

        return(map.size());
    }
}
