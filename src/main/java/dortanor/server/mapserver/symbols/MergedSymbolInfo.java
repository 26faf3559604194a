/*
 * Pairs a symbol's id with a copy of its categories, made by CategoryHashUtils at construction,
 * for a merged link to aggregate. It can be built from a link or a node, and setAllCategories
 * replaces the categories later.
 */
package dortanor.server.mapserver.symbols;

import dortanor.common.system.types.mapsymbols.CategoryHash;
import dortanor.common.system.types.mapsymbols.CategoryHashUtils;

public class MergedSymbolInfo {

    /**
     * Key under which SymbolLinkMerged stores this info.
     */
    private Object symbolId;
    private CategoryHash allCategories = null;

    public MergedSymbolInfo(MapSymbolLink link) {
        this.symbolId = link.getSymbolId();
        this.allCategories = CategoryHashUtils.copyCategoriesFromSymbol(link);
    }

    public MergedSymbolInfo(MapSymbolNode node) {
    	this.symbolId = node.getSymbolId();
		this.allCategories = CategoryHashUtils
				.copyCategoriesFromSymbol(node);
	}

	public Object getSymbolId() {
        return symbolId;
    }

    public CategoryHash getAllCategories() {
        return allCategories;
    }

    public void setAllCategories(CategoryHash allCategories) {
        this.allCategories = allCategories;
    }

    public String toString() {
        return " symbolId=" + getSymbolId() + " categories=" + allCategories;
    }
}
