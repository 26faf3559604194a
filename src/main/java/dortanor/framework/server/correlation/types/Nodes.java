/*
 * Holds correlation nodes in one of three states: empty (both fields null), single (the item in
 * node, with no list), or list mode. The second add moves the single node into a new ArrayList,
 * and nothing ever leaves list mode afterwards, even when removals bring it back to zero. While
 * list is non-null it holds every element, and each method reads it and ignores node. iterator
 * returns MyIterator for the empty and single states and the list's own iterator otherwise.
 */
package dortanor.framework.server.correlation.types;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list of correlation nodes that keeps a single node without allocating a list.
 */
public class Nodes {

   private ArrayList list = null;

   private CorrelationNode node = null;

   public Nodes() {
      this(0);
   }

   /**
    * Sizes 0 and 1 start without a list, but any larger size starts in list mode at once;
    * TriggerAffectedMap passes 3.
    */
   public Nodes(int size) {
      if (size > 1) {
         list = new ArrayList(size);
      }
   }

   public void add(CorrelationNode item) {
      // For example, add(a) stores a in node, then add(b) creates a list of capacity 10, moves a
      // into it and appends b, giving [a, b].
      if (list == null && node == null) {
         node = item;
         return;
      } else if (list == null && node != null) {
         list = new ArrayList(10);
         list.add(node);
         node = null;
      }
      list.add(item);
   }

   public boolean remove(CorrelationNode item) {
      if (list == null && node == null) {
         return false; // cannot remove
      } else if (list == null && node != null) {
         // Removing the single node returns the object to the empty state.
         if (node.equals(item)) {
            node = null;
            return true;
         } else {
            return false;
         }
      }
      return list.remove(item);
   }

   public CorrelationNode get(int index) {
      if (list == null && node == null) {
         throw new IndexOutOfBoundsException("Array size is 0, index: "
               + index + " is too big");
      } else if (list == null && node != null) {
         if (index == 0) {
            return node;
         } else {
            throw new IndexOutOfBoundsException("Array size is 1, index: "
                  + index + " is too big");
         }
      }
      return (CorrelationNode) list.get(index);
   }

   public int size() {
      if (list == null && node == null) {
         return 0;
      } else if (list == null && node != null) {
         return 1;
      }
      return list.size();
   }

   public Iterator iterator() {
      if (list == null) {
         return new MyIterator();
      } else {
         return list.iterator();
      }
   }

   /**
    * Forces this object into list mode, even when the other is empty, and then the other copies
    * its single node or its whole list into this list; the other is left unchanged.
    */
   public void addAll(Nodes actions) {
      if (list == null && node == null) {
         list = new ArrayList();
      } else if (list == null && node != null) {
         list = new ArrayList();
         list.add(node);
      }
      actions.add2List(list);
   }

   private void add2List(ArrayList otherList) {
      if (list == null && node != null) {
         otherList.add(node);
      } else if (list != null) {
         otherList.addAll(list);
      }
   }

   private class MyIterator implements Iterator {

      // -4: empty, -3: single node not yet returned, -2: single node returned, >= 0: list index
      private int current = -3;

      private CorrelationNode next = null;

      private MyIterator() {
         if (node == null && list == null) {
            current = -4;
         } else if (node != null && list == null) {
            current = -3;
         } else {
            current = 0;
         }
      }

      /**
       * After next has returned the single node, current is -2, so this clears node and moves
       * current to -3, where hasNext now returns false.
       */
      public void remove() {
         if (current >= 0) {
            list.remove(current);
         } else if (current == -2) {
            node = null;
         }
         current--;
      }

      public boolean hasNext() {
         if (current >= -1) {
            return (current < list.size());
         } else if (current == -3 && node != null) {
            return true;
         } else {
            return false;
         }
      }

      /**
       * Returns null when nothing remains rather than throwing. With a single node, the first call
       * returns it and moves current from -3 to -2, so later calls return null.
       */
      public Object next() {
         Object ret = null;
         if (hasNext()) {
            if (current >= 0) {
               ret = get(current);
            } else {
               ret = node;
            }
            current++;
         }
         return ret;
      }

   }

}
