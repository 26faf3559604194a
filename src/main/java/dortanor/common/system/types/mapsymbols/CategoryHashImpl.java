package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.StringVector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;

/**
 * CategoryHashImpl defines the state of a symbol displayed in a map,
 * each symbol has a "list" of categories.
 * 
 * Usually we view the categories names in the map window.
 * For example : discovery, impact can be cateogry names.
 * Each one of them holds internal information about it status deatils 
 * such as (operation status , correletion status , maxIsNew ) 
 */

class CategoryHashImpl implements CategoryHash,Serializable{

    /**
     * The logger is named after CategoryHashFactory, not after this class.
     */
    static Category cat = Category.getInstance
    (CategoryHashFactory.class.getName()); //$NON-NLS-1$
    
    private List categories = new ArrayList();
    
    
    public CategoryHashImpl(){
        
    }
    
    /**
     * getCategories 
     * @return List - get all the categories
     */
    public List getCategories() {
    	// Returns the live backing list, so changes made by callers alter this hash.
    	return categories;
    }    
    
    
    /**
     * setCategories
     * 
     * @param categoies
     */
    public void setCategories(List categoies) {
    	// Shares the caller's list; a later addCategory here also changes that list.
    	this.categories = categoies;
    }
    
    /**
     * Get an iterator over all the category names
     * @return Iterator
     */
    public Iterator getCategoriesNames(){
		return getCategoriesNamesVector().iterator();
    }
    
    
	/**
	 * Builds a new HashSet of names on each call, so a null-named category throws here.
	 */
	public HashSet getCategoriesNamesVector(){
		HashSet names = new HashSet();
		for (int i = 0; i < categories.size(); i++){
			names.add( ((MapCategory)categories.get(i)).getName() );
		}
		return names;
    }
    
    
	/**
	 * Linear search that returns the first match by name, or null when nothing matches; a category
	 * whose name is null throws.
	 */
	public MapCategory getCategory(String name){
        if (categories == null){
            return null;
        }

        for (int ii = 0;ii<categories.size();ii++){
            MapCategory currentCategory = (MapCategory) categories.get(ii);
            if (currentCategory.getName().equals(name)){
                return currentCategory;
            }
        }
        return null;
    } 

    /**
     * Get an iterator over all the categories
     * @return Iterator
     */
    public Iterator getAllCategories(){
        return categories.iterator();
    }
            
    
    public String toString() {
        String result = "[ CategoryHash ";  //$NON-NLS-1$
        Iterator ee = getAllCategories();
        while(ee.hasNext()){
            MapCategory cur = (MapCategory) ee.next();
            result = result + " " + cur ;  //$NON-NLS-1$
        }
        result = result + " ]";  //$NON-NLS-1$
        return result;
    }
    
    
    /**
     * Throws NullPointerException when no category is named key, since getCategory then returns
     * null.
     */
    public int setOperSate( String key, int value ) { 
        MapCategory tmp = getCategory(key);
        int oldvalue = tmp.getOperState();
        tmp.setOperState(value);
        return oldvalue;
    }
    
    /**
     * 
     * @return boolean - true if there are no categories
     */
    public boolean isEmpty(){
        return categories.isEmpty();
    }
    
    /**
     * toOshCategoryNames
     * @return ObjectStateHolder holding the names of all the categories
     */
    public ObjectStateHolder toOshCategoryNames()
    {
        // The names are stored in list order under "lshCategoriesNames"; if the attribute cannot
        // be set, the error is logged and the holder is returned without it.
        ObjectStateHolder osh = new ObjectStateHolder("categoryHash", 7); //$NON-NLS-1$
        
        
        try {
            StringVector all = new StringVector();
            
            List ee = getCategories();
            
            for (int ii = 0;ii<ee.size(); ii++) {
               String categoryName = ((MapCategory)ee.get(ii)).getName();
               all.add(categoryName);
            }
            
            osh.setAttribute(new AttributeStateHolder(
                    "lshCategoriesNames",all)); //$NON-NLS-1$
        }
        catch (DortanorIllegalParameterException e) {
            cat.error("toOshCategoryNames failed.", e ); //$NON-NLS-1$
        }
        return osh;
    }
    
   
    /**
     * Check if a certain category name is in the category hash.
     * @param categoryName
     * @return boolean - true if the category exists
     */
    public boolean hasCategory(String categoryName){
        HashSet names = getCategoriesNamesVector();
        return names.contains(categoryName);
    }
    
    
    
    public void setAllCategoriesToDefault(){
        Iterator e1 = getAllCategories();
        while(e1.hasNext()){
            MapCategory cur = (MapCategory) e1.next();
            cur.setToDefaults();
        }
    } 
    
    
    public void createCategoriesByRule(GuiStateRule stateRule, boolean OTS) { 
    	 
    	
    	
    	// The StringVector comes from the rule and may be the rule's own vector, so adding
    	// "operation" could alter it.
    	StringVector names = stateRule.getAllCategoryNames();
    	
    	/* Add the operation category even if it is not in the categoryVec ... It is always exist. */
    	if (OTS)
    	{
			// The contains check keeps "operation" from being added a second time.
			if (!names.contains("operation")) { //$NON-NLS-1$
			    names.add("operation"); //$NON-NLS-1$
			}
			
    	}
    	
        // addCategory replaces by name, so repeated names end up as one fresh default category.
        for(int i=0;i<names.size();i++){
            String name = names.get(i); 
            addCategory(new MapCategory(name));
        }
    }   
    

	/**
	 * Replace-by-name keeps names unique; the replacement goes to the end of the list, not into
	 * the old slot.
	 */
	public void addCategory(MapCategory category) {
		 MapCategory toFind = getCategory(category.getName());
		 if (toFind != null){
		 	categories.remove(toFind);
		 }
	    
		 categories.add(category);
	}
	 
	public void setCategoriesWithMapping (CategoryHash fromCategoryHash,int mappingPercent){ 
		
		// Takes over the source's list rather than a copy, so the scaling below also changes the
		// states held by fromCategoryHash.
		this.setCategories(fromCategoryHash.getCategories());
		
    	Iterator ee = fromCategoryHash.getAllCategories();
    	
    	while(ee.hasNext()){
	    	MapCategory cur = (MapCategory) ee.next();
	    	// Integer math truncates toward zero: a state of 7 at 50 percent gives 350 / 100 = 3.
	    	// Multiplying first keeps precision, but a very large state times the percent could
	    	// overflow int.
	    	int withMapping = cur.getOperState() * mappingPercent / 100 ;
	    	cur.setOperState(withMapping);
	    }
	}
	 

}
