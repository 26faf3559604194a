/*
 * Collection contract for fat links. asLinks gives a plain Links view, which the shown
 * implementation uses to merge one collection into another.
 */
package dortanor.framework.server.correlation.runtime.actions.links;

import java.util.Iterator;

public interface FatLinks  {

    public void add(FatLink item);

    public boolean remove(FatLink item);

    public FatLink getFatLink(int index);

    public int size();

    public Iterator iterator();

    public void addAll(FatLinks items);

    public String toString();
    
    public Links asLinks();


}
