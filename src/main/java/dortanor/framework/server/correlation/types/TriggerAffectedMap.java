/*
 * Maps each trigger node to a Nodes group of affected nodes, backed by a HashMap. Lookups depend
 * on the equals and hashCode of the CorrelationNode keys.
 */
package dortanor.framework.server.correlation.types;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TriggerAffectedMap {

   Map map;

   public TriggerAffectedMap(int size) {
      this.map = new HashMap(size);
   }

   public TriggerAffectedMap() {
      this.map = new HashMap(10);
   }

   public void put(CorrelationNode key, CorrelationNode value) {
      // The first value for a key creates a Nodes(3) group; later values are appended. Putting the
      // same pair twice stores the value twice.
      Nodes nodes = get(key);
      if (nodes == null) {
         nodes = new Nodes(3);
         this.map.put(key, nodes);
      }
      nodes.add(value);
   }

   public Nodes get(CorrelationNode key) {
      return (Nodes) map.get(key);
   }

   public boolean containesKey(CorrelationNode key) {
      return map.containsKey(key);
   }

   /**
    * Returns the Nodes that were paired with the key, or null when the key is absent.
    */
   public Nodes remove(CorrelationNode key) {
      return (Nodes) map.remove(key);
   }

   /**
    * Returns the HashMap's own views, so removing through them also removes entries from this map.
    */
   public Set keySet() {
      return map.keySet();
   }

   public Collection values() {
      return map.values();
   }

   public int size() {
      return map.size();
   }
}
