/*
 * Builds new CategoryHash objects from a SymbolBase's categories, each taken from a newly
 * constructed SymbolBaseCommonObject and filled through addCategory. The four public methods
 * differ only in what each new MapCategory carries: states read from the symbol by name, a copy of
 * the symbol's category, a default category, or an empty one. With CategoryHashImpl's addCategory,
 * which drops any category of the same name before appending, a result holds at most one category
 * per name, and a later duplicate replaces an earlier one and moves to the end.
 */
package dortanor.common.system.types.mapsymbols;

import java.util.HashSet;
import java.util.Iterator;

/**
 * CategoryHashUtils 
 *
 */


public class CategoryHashUtils {

   
    /**
     * createSymbolStateHolder 
     * @param symbol - SymbolBase
     * @return CategoryHash
     */
    public static CategoryHash createSymbolStateHolder(SymbolBase symbol){
        
        SymbolBaseCommon symbolBaseCommon = new SymbolBaseCommonObject();
        
       
        // Names come from a HashSet, so duplicate names collapse to one and the iteration order
        // below, and so the order of the result, is unspecified.
        HashSet all  =  symbol.getCategoriesHash().getCategoriesNamesVector();   
        createSymbolStateHolderGeneral(all, symbol,symbolBaseCommon);
        
        return symbolBaseCommon.getCategoriesHash();
        
    } 
   
    
    /**
     * 
     * @param allNames - the category names to create
     * @param symbol - SymbolBase 
     * @param symbolBaseCommon - SymbolBaseCommon
     */
    private static void createSymbolStateHolderGeneral(HashSet allNames,SymbolBase symbol,SymbolBaseCommon symbolBaseCommon){
        
        Iterator ee = allNames.iterator();
        
        while(ee.hasNext()){
            String categoryName = (String) ee.next();
            
            MapCategory cur  = new MapCategory(categoryName);
            
            // Each state is asked of the symbol by category name, not copied from its existing
            // MapCategory; the operation state takes the symbol's mapped status.
            cur.setCorrState(symbol.getCorrState(categoryName));
            
            cur.setOperState(symbol.getStatusWithMapping(categoryName));
            
            cur.setNew(symbol.getMaxIsNew(categoryName));
            
            symbolBaseCommon.getCategoriesHash().addCategory(cur);
        }
    }
    
    
    
    public static CategoryHash copyCategoriesFromSymbol(SymbolBase symbol){
        SymbolBaseCommon symbolBaseCommon = new SymbolBaseCommonObject();
        Iterator ee = symbol.getCategoriesHash().getAllCategories();
        while(ee.hasNext()){
            MapCategory cur = (MapCategory) ee.next();
            // Each category is wrapped in a new MapCategory built from it, so the result holds
            // different objects from those in the symbol's list.
            symbolBaseCommon.getCategoriesHash().addCategory( new MapCategory(cur) );
        }
        return symbolBaseCommon.getCategoriesHash();
    }
    
    /**
     * Copy the category names of the symbol into categories with default values
     * @param symbol
     * @return CategoryHash
     */
    public static CategoryHash copyCategoriesFromSymbolWithDefaults(SymbolBase symbol)
    {
        SymbolBaseCommon symbolBaseCommon = new SymbolBaseCommonObject();
        Iterator ee = symbol.getCategoriesHash().getAllCategories();
        while(ee.hasNext())
        {
            MapCategory cur = (MapCategory) ee.next();
            symbolBaseCommon.getCategoriesHash().addCategory( new MapCategory(cur.getName()) );
        }
        return symbolBaseCommon.getCategoriesHash();
    }
    
    /**
     * Get CategoryHash with no default values assigned
     * @param symbol
     * @return CategoryHash
     */
   public static CategoryHash getCategoryHashWithNoDefaulValues(SymbolBase symbol){
        
        SymbolBaseCommon symbolBaseCommon = new SymbolBaseCommonObject();
        Iterator ee = symbol.getCategoriesHash().getCategoriesNames();
        while(ee.hasNext()){
            String categoryName = (String) ee.next();
            symbolBaseCommon.getCategoriesHash().addCategory( MapCategory.getEmptyCategory(categoryName) );
        }
        return symbolBaseCommon.getCategoriesHash();
    } 
  
 }
