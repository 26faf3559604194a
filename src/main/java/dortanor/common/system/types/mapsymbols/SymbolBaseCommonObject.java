package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.types.events.ContainerData;

import java.util.List;

/**
 * Plain field-backed implementation. Every IHolderChanger and holder argument is accepted but
 * ignored, so changes apply directly to this object.
 */
public class SymbolBaseCommonObject implements SymbolBaseCommonExtended{
    
    private CategoryHash     categories                    = CategoryHashFactory.create(); 
    
    private CategoryHash     compoundCategories            = CategoryHashFactory.create();    

    /**
     * 100 is the initial status mapping.
     */
    private byte             statusMapping                 = 100;

    private boolean          trigger                       = false;

    private boolean          affected                      = false;

    private String           guiSelectedCategory           = null;  
    
    private byte             guiStatus                     = ContainerData.DEFAULT_STATE.byteValue();

    private byte             guiCorrState                  = ContainerData.DEFAULT_STATE.byteValue();
    
    private boolean          guiIsNew                      = ContainerData.DEFAULT_IS_NEW;

    /**
     * Protected so only subclasses and the package construct it.
     */
    protected SymbolBaseCommonObject (){}

    public CategoryHash getCategoriesHash() {
        return categories;
    }

    public CategoryHash getCompoundCategoriesHash() {
        return compoundCategories;
    }

    /**
     * Set compoundCategories to symbol
     * @param   compoundCategories   new value
     * @param holderChanger information of the list to change
     */        
    public void setCompoundCategories(CategoryHash compoundCategories, IHolderChanger holderChanger, SymbolBaseCommonExtended holder) {
        // Copies the given hash's categories into the existing compound hash instead of replacing
        // the reference. A null argument throws NullPointerException.
        this.compoundCategories.setCategories(compoundCategories.getCategories());
    }
    
    public byte getStatusMapping() {
        return statusMapping;
    }

    /**
     * Set statusMapping to symbol
     * @param   statusMapping   new value
     * @param holderChanger information of the list to change
     */        
    public void setStatusMapping(int statusMapping, IHolderChanger holderChanger, SymbolBaseCommonExtended holder) {
        // Narrowed to a byte, so values outside -128..127 wrap, e.g. 200 becomes -56.
        this.statusMapping = (byte)statusMapping;
    }

    public boolean isTrigger() {
        return trigger;
    }

    /**
     * Set trigger to symbol
     * @param   trigger   new value
     * @param holderChanger information of the list to change
     */        
    public void setTrigger(boolean trigger, IHolderChanger holderChanger, SymbolBaseCommonExtended holder) {
        this.trigger = trigger;
    }

    public boolean isAffected(){
        return affected;
    }
    
    /**
     * Set affected to symbol
     * @param   affected   new value
     * @param holderChanger information of the list to change
     */        
    public void setAffected(boolean affected, IHolderChanger holderChanger, SymbolBaseCommonExtended holder){
        this.affected = affected;
    }
    
    public String getGuiSelectedCategory() {
        return guiSelectedCategory;
    }

    /**
     * Set guiSelectedCategory to symbol
     * @param   guiSelectedCategory   new value
     * @param holderChanger information of the list to change
     */        
    public void setGuiSelectedCategory(String guiSelectedCategory, IHolderChanger holderChanger, SymbolBaseCommonExtended holder) {
        this.guiSelectedCategory = guiSelectedCategory;
    }

    public int getGuiStatus() {
        return guiStatus;
    }
    
    /**
     * Set guiStatus to symbol
     * @param   guiStatus   new value
     * @param holderChanger information of the list to change
     */        
    public void setGuiStatus(int guiStatus, IHolderChanger holderChanger, SymbolBaseCommonExtended holder) {
        // Same byte narrowing as statusMapping, e.g. 300 is stored as 44.
        this.guiStatus = (byte)guiStatus;
    }

    public int getGuiCorrState() {
        return guiCorrState;
    }
    
    /**
     * Set guiCorrState to symbol
     * @param   guiCorrState   new value
     * @param holderChanger information of the list to change
     */        
    public void setGuiCorrState(int guiCorrState, IHolderChanger holderChanger, SymbolBaseCommonExtended holder) {
        // Same byte narrowing as guiStatus.
        this.guiCorrState = (byte)guiCorrState;
    }
    
    public boolean getGuiIsNew() {
        return guiIsNew;
    }

    /**
     * Set guiIsNew to symbol
     * @param   guiIsNew   new value
     * @param holderChanger information of the list to change
     */         
    public void setGuiIsNew(boolean guiIsNew, IHolderChanger holderChanger, SymbolBaseCommonExtended holder) {
        this.guiIsNew = guiIsNew;
    }
    
    /**
     * add Category to categoriesHash in symbol-action is told from holderChanger
     * @param category from categoriesHash to add or remove
     * @param holderChanger information defining action
     */        
    public void addCategory(MapCategory category, IHolderChanger holderChanger) {
        categories.addCategory(category);
    }
    
    /**
     * add Category to compoundCategoriesHash in symbol-action is told from holderChanger
     * @param category from compound categoriesHash to add or remove
     * @param holderChanger information defining action
     */        
    public void addCompundCategory(MapCategory category, IHolderChanger holderChanger) {
        compoundCategories.addCategory(category);
    }

    
    
    
    /**
     * algorithm actions on all categories in categoriesHash
     */        
    public void createCategoriesByRule(GuiStateRule rule, boolean addDefaultCategory) {
        categories.createCategoriesByRule(rule, addDefaultCategory);
    }

    /**
     * algorithm actions on all categories in compoundCategoriesHash
     * @param holderChanger information defining action
     */        
    public void createCompundCategoriesByRule(GuiStateRule rule, boolean addDefaultCategory, IHolderChanger holderChanger) {
        compoundCategories.createCategoriesByRule(rule, addDefaultCategory);
    }

    
    
    /**
     * algorithm actions on all categories in categoriesHash
     * @param holderChanger information defining action
     */        
    public void setAllCategoriesToDefault(IHolderChanger holderChanger) {
        categories.setAllCategoriesToDefault();
    }
    
    /**
     * algorithm actions on all categories in compoundCategoriesHash
     * @param holderChanger information defining action
     */        
    public void setCompoundCategoriesWithMapping(CategoryHash compoundCategories, int compoundMapping, IHolderChanger holderChanger) {
        this.compoundCategories.setCategoriesWithMapping(compoundCategories, compoundMapping);
    }
    
    /**
     * Sets the value of the category attribute addressed by the locator
     * @param locator the scope of the attribute and category
     * @param valueToSet value to set
     * @param holderChanger information defining action
     * @return previous value of category or symbol
     */        
    public Object setValueByLocator(MapCategoryAttributeLocator locator, String valueToSet, IHolderChanger holderChanger) {
        // Looks up the category by name in the regular (not compound) hash. If no category matches
        // and getCategory returns null, the next line throws.
        MapCategory current = this.getCategoriesHash().getCategory(locator.getCategoryName());
        return current.setValueByLocator(locator.getIndexIncategory(), valueToSet);
    }

    public void setCompoundCategories(List categories) {
    	compoundCategories.setCategories(categories);
    }

    public void setCategoriesHash(CategoryHash categoryHash, IHolderChanger holderChanger, SymbolBaseCommonExtended holder) {
        // Unlike setCompoundCategories, this replaces the reference, so the caller's hash is
        // shared.
        this.categories = categoryHash;
    }
}
