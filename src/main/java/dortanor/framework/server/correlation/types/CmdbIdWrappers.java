/*
 * Keeps an ordered list of CmdbIdWrapper items, with duplicates allowed, and can convert it to a
 * CMDB object id collection when every item is an object.
 */
package dortanor.framework.server.correlation.types;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.object.id.impl.CmdbObjectIdsFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CmdbIdWrappers {

   private ArrayList list;

   public CmdbIdWrappers() {
      this(0);
   }

   public CmdbIdWrappers(int size) {
      list = new ArrayList(size);
   }

   public void add(CmdbIdWrapper item) {
      list.add(item);
   }

   public boolean remove(CmdbIdWrapper item) {
      return list.remove(item);
   }

   public CmdbIdWrapper get(int index) {
      return (CmdbIdWrapper) list.get(index);
   }

   public int size() {
      return list.size();
   }

   public Iterator iterator() {
      return list.iterator();
   }

   /**
    * Appends the other container's items in their order by reading its private list through
    * theList.
    */
   public void addAll(CmdbIdWrappers actions) {
      list.addAll(actions.theList());
   }

   private List theList() {
      return list;
   }

   public CmdbObjectIds toCmdbObjectIds() {
      CmdbObjectIds ret = CmdbObjectIdsFactory.create();
      for (int i = 0; i < size(); i++) {
         // The first link found raises IllegalArgumentException naming that wrapper, and any ids
         // already collected are dropped with ret.
         if (get(i).isLink()) {
            throw new IllegalArgumentException("the vector contains link: "
                  + get(i));
         }
         ret.add(get(i).getObjectId());
      }
      return ret;
   }

   public void clear() {
      list.clear();
   }

   /**
    * Membership, like remove, uses CmdbIdWrapper.equals, so an item matches only by kind and id.
    */
   public boolean contains(CmdbIdWrapper tid) {
      return list.contains(tid);
   }

   public String toString() {
      return list.toString();
   }
}
