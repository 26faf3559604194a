/*
 * Serializable, ordered collection of links with lookup by trigger id. In the shown
 * implementation, findByTrigger returns the first link containing the id, containesTrigger answers
 * the same as a boolean, and asList exposes the backing list.
 */
package dortanor.framework.server.correlation.runtime.actions.links;

import dortanor.framework.server.correlation.types.CmdbIdWrapper;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public interface Links extends Serializable {

    public void add(Link item);

    public boolean remove(Link item);

    public Link get(int index);

    public int size();

    public Iterator iterator();

    public void addAll(Links items);

    public void clear();

    public boolean containesTrigger(CmdbIdWrapper id);

    public String toString();

    public Link findByTrigger(CmdbIdWrapper trigger);

    public List asList();

}
