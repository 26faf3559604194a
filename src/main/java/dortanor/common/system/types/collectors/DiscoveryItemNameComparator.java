package dortanor.common.system.types.collectors;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders discovery items by name; items without a name come first.
 */
class DiscoveryItemNameComparator implements Comparator, Serializable
{

    public int compare(Object o1, Object o2)
    {
        String name1 = ((DiscoveryItem)o1).getName();
        String name2 = ((DiscoveryItem)o2).getName();
        // Two nameless items compare as equal (0), and a nameless item sorts before any named one.
        if(name1 == null)
            return name2 == null ? 0 : -1;
        if(name2 == null)
            return 1;
        // String.compareTo is case sensitive, so "Zeta" sorts before "alpha".
        return name1.compareTo(name2);
    }
}
