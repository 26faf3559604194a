/*
 * Holds a node symbol that stands for several merged symbols and derives the node's category
 * states from them. Children are added, removed or updated in a Hashtable keyed by symbol id. An
 * update changes one child's category state and then recomputes each of the node's categories as
 * the maximum over all children.
 */
package dortanor.server.mapserver.symbols;

import dortanor.common.system.types.mapsymbols.CategoryHash;
import dortanor.common.system.types.mapsymbols.MapCategory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class SymbolNodeMerged extends MapSymbolNode{
    
   transient Hashtable allMergedSymbolsInfo = new Hashtable();
    
    public SymbolNodeMerged(MapSymbolNode node){
        super(node);
    }
    
    public Hashtable getAllSymbolsInfo() {
    	return this.allMergedSymbolsInfo;
    }
    
    public void addMergeObject(MergedSymbolInfo info){
    	this.allMergedSymbolsInfo.put(info.getSymbolId(), info);
    }
    
    public void addMergeObject(MergedSymbolInfoHash info){
    	this.allMergedSymbolsInfo.putAll(info.getAllSymbolsInfo());
    }    
    
    /**
     * The id is boxed as a Long, so it matches only entries whose symbol id key is an equal Long.
     * Removing a child does not recompute the node's states.
     */
    public void removeMergedObject(long logicalId){
    	this.allMergedSymbolsInfo.remove(new Long(logicalId));
    }
    
    /**
     * An unknown id is logged and changes nothing.
     */
    public void updateMeregedObject(long logicalId, int operState, String categoryName){	
    	
    	Object o = this.allMergedSymbolsInfo.get(new Long(logicalId));
    	if(o != null)
    	{
			MergedSymbolInfo info = (MergedSymbolInfo)o;
			info.getAllCategories().setOperSate(categoryName, operState);
			// setMaxStatus recomputes the maximum from the children, so lowering a child's state here
			// can lower this node's state.
			this.setMaxStatus();		
    	}else{
    		cat.error(new StringBuffer().append("SymbolNodeMerged.updateMeregedObject failed !cant find object ").append(logicalId).toString());	
    		if(cat.isDebugEnabled()) cat.debug(new StringBuffer().append("SymbolNodeMerged.updateMeregedObject. all i have: " ).append(this.allMergedSymbolsInfo).toString());
    	}    	
    }
    
	public boolean isEmpty() {
		return this.allMergedSymbolsInfo.isEmpty();
	}
	
	/*
	 * sets the maximum status for every category name based children of me 
	 */
	public void setMaxStatus() {
		 // The first child overwrites each category, so the node's earlier state is dropped. For
		 // example, with a prior state of 5 and children at 3 and 1, the first child sets 3 and
		 // then max(1,3) keeps 3. With no children the states are left as they are.
		 Enumeration e = this.allMergedSymbolsInfo.elements();
		 boolean first = true;
		 while(e.hasMoreElements()){
			MergedSymbolInfo info = (MergedSymbolInfo) e.nextElement();
			CategoryHash childCategories = info.getAllCategories();
			CategoryHash symbolCategories= getCategoriesHash();
			Iterator ee= symbolCategories.getCategoriesNames();
			while(ee.hasNext()){
				String categoryName = (String) ee.next();
				MapCategory childs = childCategories.getCategory(categoryName);
				MapCategory symbol = symbolCategories.getCategory(categoryName);
				symbol.setOperState(first ? childs.getOperState() : Math.max(childs.getOperState(),symbol.getOperState()));
			}
			first = false;
		 }	
	}
}
