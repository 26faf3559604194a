/*
 * Keeps a link symbol's copy of a link together with the merged symbols it stands for, keyed by
 * symbol id, and raises the link's category states to cover those symbols.
 */
package dortanor.server.mapserver.symbols;

import dortanor.common.system.types.mapsymbols.CategoryHash;
import dortanor.common.system.types.mapsymbols.MapCategory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class SymbolLinkMergedMeta extends MapSymbolLinkMeta implements IsymbolLinkMerge{

      /**
       * Merged symbols keyed by their symbol id, where a second entry with the same id replaces
       * the first. The field is transient, so it is not written when the link is serialized.
       */
      transient Hashtable allMergedSymbolsInfo = new Hashtable();

	public SymbolLinkMergedMeta(MapSymbolLinkMeta link) {
		 super(link,link.getRealEnd1(),link.getRealEnd2());
		
	}

	public void addMergeObject(MergedSymbolInfo info) {
		this.allMergedSymbolsInfo.put(info.getSymbolId(), info);
		
	}

	public void removeMergedObject(Object symbolId) {
		this.allMergedSymbolsInfo.remove(symbolId);
	}

	public boolean isEmpty() {

		return allMergedSymbolsInfo.isEmpty();
	}

	/**
	 * This method only raises states: each category keeps the larger of its own state and every
	 * child's state. A child whose state drops therefore leaves the link unchanged.
	 */
	public void setMaxStatus() {
		 Enumeration e = this.allMergedSymbolsInfo.elements();
		 while(e.hasMoreElements()){
			MergedSymbolInfo info = (MergedSymbolInfo) e.nextElement();
			CategoryHash childCategories = info.getAllCategories();
			CategoryHash symbolCategories= getCategoriesHash();
			Iterator ee= symbolCategories.getCategoriesNames();
			while(ee.hasNext()){
				String categoryName = (String) ee.next();
				MapCategory childs = childCategories.getCategory(categoryName);
				MapCategory symbol = symbolCategories.getCategory(categoryName);
				symbol.setOperState(Math.max(childs.getOperState(),symbol.getOperState()));
			}
		 }
		
	}

}
