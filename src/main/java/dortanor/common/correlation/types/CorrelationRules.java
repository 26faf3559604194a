/*
 * Holds CorrelationRule items in an ArrayList with typed access, and defines equality that ignores
 * order.
 */
package dortanor.common.correlation.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class CorrelationRules implements Serializable {
    private static final long serialVersionUID = -4182750176540050705L;

    private ArrayList list;

    /**
     * Starts at capacity zero; the list grows on the first add.
     */
    public CorrelationRules() {
        this(0);
    }

    public CorrelationRules(int size) {
        list = new ArrayList(size);
    }

    public void add(CorrelationRule item) {
        list.add(item);
    }

    public boolean remove(CorrelationRule item) {
        return list.remove(item);
    }

    public CorrelationRule get(int index) {
        return (CorrelationRule) list.get(index);
    }

    public int size() { return(list.size()); }

    public Iterator iterator() {return(list.iterator());}
    
    /**
     * Requires equal sizes, then checks that each element here is contained in the other list,
     * using the rules' equals.
     */
    public boolean equals(Object o) {
    	if(this == o)
    		return true;

    	if(!(o instanceof CorrelationRules))
    		return false;
    	
    	ArrayList otherList = ((CorrelationRules)o).list;
    	if(list.size() != otherList.size())
    		return false;
    	
    	boolean equal = true;
    	Iterator iter = list.iterator();
    	// The loop stops at the first missing element; for example, [r1, r2] equals [r2, r1],
    	// while [r1, r2] and [r1, r3] stop at r2.
    	while (iter.hasNext() && equal) {
    		if(! otherList.contains(iter.next()))
    			equal = false;
    	}
    	

    	
		return equal;
    }
    
    public String toString() {
    	return list.toString();
    }
}
