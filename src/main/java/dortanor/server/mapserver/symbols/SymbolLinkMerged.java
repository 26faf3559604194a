/*
 * A map link that stands for several merged symbols. MergedSymbolInfo entries are kept by symbol
 * id through add and remove, and setMaxStatus raises each of this link's category oper states to
 * the highest value among the entries. isEmpty tells callers when no merged symbols remain.
 */
package dortanor.server.mapserver.symbols;

import dortanor.common.system.types.mapsymbols.CategoryHash;
import dortanor.common.system.types.mapsymbols.MapCategory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class SymbolLinkMerged extends MapSymbolLink implements IsymbolLinkMerge{

	transient Hashtable allMergedSymbolsInfo = new Hashtable();

    /**
     * Main C'tor
     * @param link
     */
    public SymbolLinkMerged(MapSymbolLink link) {
    	super(link);
    }
    
    /**
     * Keyed by symbol id, so a second info with the same id replaces the first.
     */
    public void addMergeObject(MergedSymbolInfo info) {
       allMergedSymbolsInfo.put(info.getSymbolId(),info);
    }
    
    public void removeMergedObject(Object symbolId) {
        allMergedSymbolsInfo.remove(symbolId);
    }
    
    public boolean isEmpty() {
        return allMergedSymbolsInfo.isEmpty();
    }

    /**
     * iterate over the aggregated nodes\links
     * refresh this link's categories:
     * oper <- max(ChildOper...)
     */
    public void setMaxStatus() {
        // Only raises: link oper 2 with children 4 and 3 ends at 4, and a lower child value never
        // lowers the link. Each category name on the link must also exist in every child's
        // categories.
        Enumeration e = allMergedSymbolsInfo.elements();
        while(e.hasMoreElements()) {
            MergedSymbolInfo info = (MergedSymbolInfo)e.nextElement();
            CategoryHash childCategories = info.getAllCategories();
            CategoryHash symbolCategories= getCategoriesHash();
            Iterator ee = symbolCategories.getCategoriesNames();
            while(ee.hasNext()){
                String categoryName = (String)ee.next();
                MapCategory childs = childCategories.getCategory(categoryName);
                MapCategory symbol = symbolCategories.getCategory(categoryName);
                symbol.setOperState(Math.max(childs.getOperState(),symbol.getOperState()));
            }
        }
    }
}
