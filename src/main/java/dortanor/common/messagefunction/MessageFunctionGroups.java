/*
 * Wraps an ordered list of element groups with typed add, remove, indexed get and iteration.
 * Insertion order is kept, duplicates are allowed, and remove drops only the first equal entry.
 */
package dortanor.common.messagefunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageFunctionGroups implements Serializable {
  private ArrayList list;

  public MessageFunctionGroups() {
    this(0);
  }

  public MessageFunctionGroups(int size) {
    list = new ArrayList(size);
  }

  public void add(MessageFunctionElementGroup item) {
    list.add(item);
  }

  public boolean remove(MessageFunctionElementGroup item) {
    return(list.remove(item));
  }

  public MessageFunctionElementGroup get(int index) {
    return((MessageFunctionElementGroup)list.get(index));
  }

  public int size() { return(list.size()); }

  public Iterator iterator() { return(list.iterator()); }


  /**
   * Appends every group of the other instance in its order, reading its list through the private
   * accessor.
   */
  public void addAll(MessageFunctionGroups actions) {
    list.addAll(actions.theList());
  }

  private List theList() { return(list); }

}
