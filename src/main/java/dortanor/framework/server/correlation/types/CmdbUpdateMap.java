/*
 * Adapts a TQL result map to the UpdateMap interface. The constructor walks the object entries and
 * then the link entries once, and records each entry's element number in one of two collections.
 * Requests for objects or links of a node go straight to the result map. isLink, getLinks and
 * getObjects answer from the recorded numbers, and getNodes builds a new collection that joins
 * them, links first.
 */
package dortanor.framework.server.correlation.types;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumbers;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbLinkResultEntry;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.CmdbObjectResultEntry;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.Iterator;

public class CmdbUpdateMap implements UpdateMap {

   /**
    * Stored as given and not copied, so getMap and the per-node lookups see the caller's result
    * map.
    */
   private final TqlResultMap map;

   private final String tqlName;

   private final PatternElementNumbers links;

   private final PatternElementNumbers objects;

   public CmdbUpdateMap(String tqlName, TqlResultMap resultMap) {
      super();
      this.map = resultMap;
      this.tqlName = tqlName;
      // Both collections start empty and are filled only by the two loops below.
      this.links = PatternElementNumberFactory.createElementNumbers();
      this.objects = PatternElementNumberFactory.createElementNumbers();

      // Each object entry makes one addElementId call with its element number.
      ReadOnlyIterator oItr = map.getObjectResultEntryIterator();
      CmdbObjectResultEntry resultEntry;
      while (oItr.hasNext()) {
         resultEntry = (CmdbObjectResultEntry) oItr.next();
         objects.addElementId(resultEntry.getElementNumber());
      }

      ReadOnlyIterator lItr = map.getLinkResultEntryIterator();
      CmdbLinkResultEntry linkResEnt;
      while (lItr.hasNext()) {
         linkResEnt = (CmdbLinkResultEntry) lItr.next();
         links.addElementId(linkResEnt.getElementNumber());
      }
   }

   /* (non-Javadoc)
    * @see dortanor.framework.server.correlation.types.UpdateMap#getTqlName()
    */
   public String getTqlName() {
      return tqlName;
   }

   /* (non-Javadoc)
    * @see dortanor.framework.server.correlation.types.UpdateMap#getObjects(com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber)
    */
   public CmdbObjects getObjects(PatternElementNumber nodeNumber) {
      return map.getObjects(nodeNumber);
   }

   /* (non-Javadoc)
    * @see dortanor.framework.server.correlation.types.UpdateMap#getLinks(com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber)
    */
   public CmdbLinks getLinks(PatternElementNumber nodeNumber) {
      return map.getLinks(nodeNumber);
   }

   /* (non-Javadoc)
    * @see dortanor.framework.server.correlation.types.UpdateMap#isLink(com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber)
    */
   public boolean isLink(PatternElementNumber nodeNumber) {
      // True only for numbers recorded from link entries, so a number that appears in neither
      // entry list gets false, the same as an object node.
      return links.contains(nodeNumber);
   }

   /* (non-Javadoc)
    * @see dortanor.framework.server.correlation.types.UpdateMap#getLinks()
    */
   public PatternElementNumbers getLinks() {
      // Returns the internal collection itself, so a caller who changes it also changes what
      // isLink reports.
      return links;
   }

   /* (non-Javadoc)
    * @see dortanor.framework.server.correlation.types.UpdateMap#getObjects()
    */
   public PatternElementNumbers getObjects() {
      return objects;
   }

   /* (non-Javadoc)
    * @see dortanor.framework.server.correlation.types.UpdateMap#getNodes()
    */
   public PatternElementNumbers getNodes() {
      // Builds a new collection on each call, adding link numbers before object numbers. For
      // example, links {2} and objects {1, 3} are added in the order 2, 1, 3.
      PatternElementNumbers nodes = PatternElementNumberFactory.createElementNumbers();
      addAll(links.getElementIdsIterator(), nodes);
      addAll(objects.getElementIdsIterator(), nodes);
      return nodes;
   }

   /**
    * Each element is cast to PatternElementNumber, so an iterator that yields another type raises
    * ClassCastException.
    */
   private void addAll(Iterator itr, PatternElementNumbers nodes) {
      while (itr.hasNext()) {
         nodes.addElementId((PatternElementNumber) itr.next());
      }
   }

   public String toString() {
      return map.toString();
   }

   public TqlResultMap getMap() {
      return map;
   }
}
