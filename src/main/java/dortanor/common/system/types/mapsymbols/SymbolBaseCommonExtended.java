package dortanor.common.system.types.mapsymbols;

import java.util.List;

/**
 * Adds mutators to the read-only view. Most take an IHolderChanger and a holder describing the
 * change.
 */
public interface SymbolBaseCommonExtended extends SymbolBaseCommon {
    
    /**
     * Takes no IHolderChanger, unlike createCompundCategoriesByRule.
     */
    public void createCategoriesByRule(GuiStateRule rule, boolean addDefaultCategory);
    
    /**
     * Overload taking a raw List, as opposed to the CategoryHash variant below.
     */
    public void setCompoundCategories(List categories);  

    /**
     * Set categoriesHash to symbol
     * @param categoryHash set categoriesHash
     * @param holderChanger information of the list to change
     */        
    public void setCategoriesHash(CategoryHash categoryHash, IHolderChanger holderChanger, SymbolBaseCommonExtended holder);  
    
    
    /**
     * Set statusMapping to symbol
     * @param   statusMapping   new value
     * @param holderChanger information of the list to change
     */        
    public void setStatusMapping(int statusMapping, IHolderChanger holderChanger, SymbolBaseCommonExtended holder);

    /**
     * Set compoundCategories to symbol
     * @param   compoundCategories   new value
     * @param holderChanger information of the list to change
     */        
    public void setCompoundCategories(CategoryHash compoundCategories, IHolderChanger holderChanger, SymbolBaseCommonExtended holder);

    /**
     * Set trigger to symbol
     * @param   trigger   new value
     * @param holderChanger information of the list to change
     */        
    public void setTrigger(boolean trigger, IHolderChanger holderChanger, SymbolBaseCommonExtended holder);
    
    /**
     * Set affected to symbol
     * @param   affected   new value
     * @param holderChanger information of the list to change
     */        
    public void setAffected(boolean affected, IHolderChanger holderChanger, SymbolBaseCommonExtended holder);

    /**
     * Set guiSelectedCategory to symbol
     * @param   guiSelectedCategory   new value
     * @param holderChanger information of the list to change
     */        
    public void setGuiSelectedCategory(String guiSelectedCategory, IHolderChanger holderChanger, SymbolBaseCommonExtended holder);

    /**
     * Set guiStatus to symbol
     * @param   guiStatus   new value
     * @param holderChanger information of the list to change
     */        
    public void setGuiStatus(int guiStatus, IHolderChanger holderChanger, SymbolBaseCommonExtended holder);

    /**
     * Set guiCorrState to symbol
     * @param   guiCorrState   new value
     * @param holderChanger information of the list to change
     */        
    public void setGuiCorrState(int guiCorrState, IHolderChanger holderChanger, SymbolBaseCommonExtended holder);
    
    /**
     * Set guiIsNew to symbol
     * @param   guiIsNew   new value
     * @param holderChanger information of the list to change
     */        
    public void setGuiIsNew(boolean guiIsNew, IHolderChanger holderChanger, SymbolBaseCommonExtended holder);
    
    /**
     * add Category to categoriesHash in symbol-action is told from holderChanger
     * @param cat category from categoriesHash to add or remove
     * @param holderChanger information defining action
     */        
    public void addCategory(MapCategory cat, IHolderChanger holderChanger);
    
    /**
     * add Category to compoundCategoriesHash in symbol-action is told from holderChanger
     * @param cat category from compound categoriesHash to add or remove
     * @param holderChanger information defining action
     */        
    public void addCompundCategory(MapCategory cat, IHolderChanger holderChanger);
    
    /**
     * algorithm actions on all categories in compoundCategoriesHash
     * @param holderChanger information defining action
     */        
    public void createCompundCategoriesByRule(GuiStateRule rule, boolean addDefaultCategory, IHolderChanger holderChanger);

    /**
     * algorithm actions on all categories in categoriesHash
     * @param holderChanger information defining action
     */        
    public void setAllCategoriesToDefault(IHolderChanger holderChanger);
    
    /**
     * algorithm actions on all categories in compoundCategoriesHash
     * @param holderChanger information defining action
     */        
    public void setCompoundCategoriesWithMapping(CategoryHash compoundCategories, int compoundMapping, IHolderChanger holderChanger);
    
    /**
     * Sets the value of the category attribute addressed by the locator
     * @param locator the scope of the attribute and category
     * @param valueToSet
     * @param holderChanger information defining action
     * @return previous value of category or symbol
     */        
    public Object setValueByLocator(MapCategoryAttributeLocator locator, String valueToSet, IHolderChanger holderChanger);
}
