/*
 * Keeps CorrelationAction items in insertion order in an ArrayList, with typed add, get and
 * remove; addAll appends another Actions' items through its private list accessor.
 */
package dortanor.common.correlation.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Actions implements Serializable {

    private ArrayList list;

    public Actions() {
        // Ten is only the list's initial capacity, not a limit.
        this(10);
    }

    public Actions(int size) {
        list = new ArrayList(size);
    }

    public void add(CorrelationAction item) {
        list.add(item);
    }

    public boolean remove(CorrelationAction item) {
        return list.remove(item);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size()-1.
     */
    public CorrelationAction get(int index) {
        return (CorrelationAction) list.get(index);
    }

    public int size() { return(list.size()); }

    public Iterator iterator() {return(list.iterator());}

    public void addAll(Actions actions) {
        list.addAll(actions.theList());
    }

    private List theList() {

        return(list);
    }

    public void clear() {
        list.clear();
    }
}
