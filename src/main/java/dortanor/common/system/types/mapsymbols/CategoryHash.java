package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.types.ObjectStateHolder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * CategoryHash defines the state of a symbol displayed in a map,
 * each symbol has a "list" of categories.
 * Usually we view the categories names in the map window.
 * For example : discovery, impact can be cateogry names.
 * Each one of them holds internal information about it status deatils 
 * such as (operation status , correletion status , maxIsNew ) 
 */

public interface CategoryHash {
    
    /**
     * getCategories 
     * @return List - get all the categories
     */
    public List getCategories();
    
    
    /**
     * Get an iterator over all the category names
     * @return Iterator
     */
    public Iterator getCategoriesNames();
    
    /**
     * Builds a new set of names on each call, so duplicate names collapse and list order is not
     * kept.
     */
    public HashSet getCategoriesNamesVector();
    
    public MapCategory getCategory(String name);
    
    /**
     * Get an iterator over all the categories
     * @return Iterator
     */ 
    public Iterator getAllCategories();
    
    public String toString();

    /**
     * Stores the new operation state on the named category and returns the previous value.
     */
    public int setOperSate (String key, int value); 
    
    /**
     * 
     * @return boolean - true if there are no categories
     */
    public boolean isEmpty();
    
    /**
     * toOshCategoryNames
     * @return ObjectStateHolder holding the names of all the categories
     */
    public ObjectStateHolder toOshCategoryNames();
    
    
    /**
     * Check if a certain category name is in the category hash.
     * @param categoryName
     * @return boolean - true if the category exists
     */
    public boolean hasCategory(String categoryName);
    
    
    /**
     * Adds one category per name the rule reports; when OTS is true an "operation" category is
     * added as well.
     */
    public void createCategoriesByRule(GuiStateRule stateRule, boolean OTS); 
    
    
    /**
     * The given list becomes the backing list itself and is not copied.
     */
    public void setCategories(List categoies); 
    
    public void  addCategory(MapCategory category);
    
    
    public void setAllCategoriesToDefault();

    
    /**
     * Takes over the other hash's category list and scales each operation state by mappingPercent
     * out of 100.
     */
    public void setCategoriesWithMapping (CategoryHash fromCategoryHash,int mappingPercent);

}
