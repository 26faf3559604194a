/*
 * ArrayList-backed implementation of Links. Entries keep insertion order and may repeat, and
 * removal uses the entries' equals. Trigger lookup is a linear scan that delegates to each link's
 * containesTrigger.
 */
package dortanor.framework.server.correlation.runtime.actions.links;

import dortanor.framework.server.correlation.types.CmdbIdWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SimpleLinks implements Links {

    /**
     * Raw list of Link entries; asList hands out this same list, so changes made through it show
     * here.
     */
    private ArrayList list;

    SimpleLinks() {
        this(0);
    }

    SimpleLinks(int size) {
        // size is only the initial capacity; a negative value makes ArrayList throw
        // IllegalArgumentException.
        list = new ArrayList(size);
    }

    public void add(Link item) {
        list.add(item);
    }

    /**
     * Removes the first entry equal to item, and returns false if none matches.
     */
    public boolean remove(Link item) {
        return list.remove(item);
    }

    public Link get(int index) {
        return (Link) list.get(index);
    }

    public int size() {
        return list.size();
    }

    public Iterator iterator() {
        return list.iterator();
    }

    public void addAll(Links items) {
        list.addAll(items.asList());
    }

    public void clear() {
        list.clear();
    }

    public boolean containesTrigger(CmdbIdWrapper id) {
        return (findByTrigger(id)!=null);
    }


    public String toString() {
        return list.toString();
    }

    /**
     * Returns the first link, in insertion order, that reports the trigger, or null when none
     * does. Example: links [T(a):N(b)] and [T(a):N(c)] both contain a, so the first is returned.
     */
    public Link findByTrigger(CmdbIdWrapper trigger) {
        Iterator itr = iterator();
        while(itr.hasNext()) {
            Link link = (Link) itr.next();
            if (link.containesTrigger(trigger))
                return link;
        }
        return null;
    }
    
    public List asList() {
        return list;
    }

}
