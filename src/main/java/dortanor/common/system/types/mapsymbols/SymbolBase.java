/*
 * Keeps one map symbol's own fields (view, parent, pql group, class names, child count, admin
 * state, note, shape) and hands its category and GUI state to a holder. Each symbol starts on a
 * holder shared through a static cache, keyed by the sorted category names of a GuiStateRule.
 * Every write that would change a shared holder first calls createNewHolder, which gives this
 * symbol its own copied holder, and then applies the write there. A symbol can be built from and
 * turned back into an ObjectStateHolder under the "mapnode_*" attribute names, and calcGuiStates
 * with findSelectedGuiCategory picks the category and status shown for the symbol.
 */
package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.ContainerData;
import dortanor.common.system.types.events.EventFinals;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.xml.XmlHelper;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;

/** 
 * this class represent base class of every symbol (it has all the categories done ..)
 */
public abstract class SymbolBase implements Serializable, Cloneable, SymbolBaseCommon,IHolderChanger
{
	
	/** cat**/
	protected static Category cat = Category.getInstance("dortanor.server.mapserver");
	/** the class Symbol name in fetchcontainer process */
	public static final String classSymbolBase = "symbolBase";
	
	/**
	 * Cache of shared holders, keyed by the string from createCacheKey and shared by every symbol
	 * instance in the process; entries are only ever added, never removed.
	 */
	private static HashMap SymbolBaseCommonCache = new HashMap();
	
	/**
	 * Cache key used when a rule is null or has no categories; the holder under this key is left
	 * with empty category hashes.
	 */
	private static final String NO_CATEGORIES_SYMBOL_BASE = "NoCategoriesSymbolBase";

	
	/**
	 * Either a shared SymbolBaseCommonStatic taken from the cache, or, after the first changing
	 * write, an object owned by this symbol only; every category and GUI getter and setter below
	 * goes through it.
	 */
	private SymbolBaseCommonExtended holder;
	
	
	
	
	/** admin state of the node */
  protected int adminState = ContainerData.DEFAULT_STATE.intValue();
  /** id of the parent of the node (or container for doorways)*/
  protected CmdbObjectID parentId = null;
  /** running free pql result id for that node */
  protected int pqlId = 0;
  /** view id of the node */
  protected CmdbObjectID viewId = null;
  /** note that can be enter by the user for a specific object */
  protected String note = "";

	
	/** real class name (actual mapnode_realclass ) */
	protected String className = null;
	/** real classname to be used by the ACS & MAPserver and toOSH */
	protected String nodeClass = classSymbolBase;	
	/** number of sons lodes belongs to that symbol */
	protected int sonsSymbolCount = 0;
	/** shape of the symbol (****symbol shape not node shape!!!!) **/
	protected String shape = null;

	/**
	 * The starting holder is the cached empty shared holder, because createSymbolBaseCommon()
	 * passes a null rule.
	 */
	public SymbolBase()
	{
		super();
		holder = createSymbolBaseCommon();
	}
	/**
	 * Copies the plain fields directly, then pushes categories, compound categories, trigger and
	 * affected through the delegating setters, so any value that differs from the empty shared
	 * holder makes this symbol copy to its own holder.
	 */
	public SymbolBase(SymbolBase symbol) {
		super();
		adminState =symbol.adminState;
		parentId = symbol.parentId;
		pqlId =symbol.pqlId;
		viewId =symbol.viewId;
		className =	symbol.className;
		nodeClass = symbol.nodeClass;
		sonsSymbolCount =symbol.sonsSymbolCount;
		note = symbol.note;
		// The holder must be assigned before the setters below run, since each of them
		// dereferences it.
		holder = createSymbolBaseCommon();
		setCategoriesHash( symbol.getCategoriesHash() );
		setCompoundCategories( symbol.getCompoundCategoriesHash());
		setTrigger(symbol.isTrigger());
		setAffected(symbol.isAffected());
		shape = symbol.shape;
	}
	
	/** return the category with the given name */
	public MapCategory getCategory(String categoryName) {
		return getCategoriesHash().getCategory(categoryName);
	}
	
	public MapCategory getCompoundCategory(String categoryName) {
		return getCompoundCategoriesHash().getCategory(categoryName);
	}
	
	/**
	 * return the operation state of a compound category
	 */
	public int getCompoundOperState(String categoryName)
	{
		// The compound category must exist, because its result is dereferenced without a check.
		return getCompoundCategory(categoryName).getOperState();
	}	
	
	/**
	 * set compound for a new status
	 */
	
	public int setCompoundWithMapping(String categoryName, int compoundstate,int compoundMApping) {
		// The category must exist, as it is used without a null check; the previous operation
		// state is returned to the caller.
		MapCategory category = getCompoundCategory(categoryName);
		int oldvalue = category.getOperState();
		// Integer scaling by a percentage, for example compoundstate 4 with mapping 75 gives
		// 300/100 = 3, and mapping 100 keeps the value unchanged.
		int toset = compoundstate*compoundMApping/100;
		category.setOperState(toset);
		return oldvalue;
	}

	
	
	/**
	 * Returns the previous flag so the caller can tell whether it changed; the category must
	 * exist.
	 */
	public boolean setCompoundIsNew(String categoryName,boolean isnew) {
		MapCategory category = getCompoundCategory( categoryName);
		boolean oldValue = category.isNew();
		category.setNew(isnew);
		return oldValue;
	}
	
	/**
	 * return the real class of the symbol
	 */
	public String getNodeClass()
	{
		return nodeClass;
	}
	/**
	 * set the real class of the symbol
	 */
	public void setNodeClass(String nodeClass)
	{
		this.nodeClass = nodeClass;
	}
	
	/** set the name of the real class */
	public void setClassName(String className)
	{
		this.className = className;
	}
	
	/** set the number of sons symbol */
	public void setSonsSymbolCount(int sonsSymbolCount)
	{
        // A negative count is logged and clamped, so -3 is stored as 0.
        if(sonsSymbolCount<0)
        {
            cat.warn("Trying to set sons symbol count to less than zero, setting as zero.");
            sonsSymbolCount=0;
        }
        
        this.sonsSymbolCount = sonsSymbolCount;
	}
	
	/**
	 * set the admin state
	 * @param adminState
	 */
	public void setAdminState(int adminState) {
	   this.adminState = adminState;
	}
	/** set the parent id **/
	public void setParentId(CmdbObjectID parentId) {this.parentId = parentId;	}
	/** set the pql id **/
	public void setPqlId(int pqlId) {   this.pqlId = pqlId;  }
	/** set the view id **/
	public void setViewId(CmdbObjectID viewId) {	this.viewId = viewId;}
	
	/** get the name of the underline class */
	public String getClassName()
	{
		return className;
	}

	/** get the number of sons symbol */
	public int getSonsSymbolCount()
	{
		return sonsSymbolCount;
	}

	/** get the admin state **/
	public int getAdminState() { return adminState; }
	/** get the parent id **/
	public CmdbObjectID getParentId() { return parentId; }
	/** get the ppql id **/
	public int getPqlId() { return pqlId; }
	/** get the view id **/
	public CmdbObjectID getViewId() { return viewId; }
	
	/** get the note **/
	public String getNote() { 
	    return note;
	}
	
	/** set the note **/
	public void setNote(String note) { 
	    this.note = note;
	}	

	/** dump all information of the symbol as string
	 * 
	 */
	public String toString()
	{
		// The last two entries read through the holder, so the text shows the GUI state of
		// whichever holder is current.
		StringBuffer str = new StringBuffer(50);
		str.append("[node class = " + nodeClass + "]");
		str.append("[class = " + className + "]");
		str.append("[view id  = " + viewId + "]");
		str.append("[parent id = " + parentId + "]");
		str.append("[pql id = " + pqlId + "]");
		str.append("[sons = " + sonsSymbolCount + "]");
		str.append("[admin state = " + adminState + "]");
		str.append("[note = " + note + "]");
		str.append("[selected category = " + getGuiSelectedCategory() + "]");
		str.append("[status = " + getGuiStatus() + "]");
		return str.toString();
	}
	
	/**
	 * Each attribute is read only when it is present and has a non-null value; otherwise the field
	 * keeps its declared default.
	 */
	public SymbolBase(ObjectStateHolder osh)
	{
		try
		{
			// The holder is created first, because the category and GUI setters further down
			// delegate to it.
			holder = createSymbolBaseCommon();
		  nodeClass = osh.getObjectClass();
		  
		  // old view id
		  AttributeStateHolder viewid = osh.getAttribute("mapnode_viewID");
		  if (viewid != null && viewid.getValue() != null)
				viewId = (CmdbObjectID) viewid.getValue();

		  // old pql group
		  AttributeStateHolder pqlid = osh.getAttribute("mapnode_pqlgroup");
		  if (pqlid != null && pqlid.getValue() != null)
				pqlId = pqlid.getIntegerValue();

		  // old class name
		  AttributeStateHolder nodecls = osh.getAttribute("mapnode_realclass");
		  if (nodecls != null && nodecls.getValue() != null)
				className = nodecls.getStringValue();
						  
		  // old parent container
		  AttributeStateHolder cont = osh.getAttribute("root_container");
		  if (cont != null && cont.getValue() != null)
				parentId = (CmdbObjectID) cont.getValue();

		  // old number of sons
		  AttributeStateHolder sonattr = osh.getAttribute("mapnode_sonsNumber");
		  if (sonattr != null && sonattr.getValue() != null)
			sonsSymbolCount = sonattr.getIntegerValue();
		  
		  // old admin state
		  AttributeStateHolder nodead = osh.getAttribute("mapnode_adminstate");
		  if (nodead != null && nodead.getValue() != null)
			adminState = nodead.getIntegerValue();
		  
		  // old shape
		  AttributeStateHolder shapeattr = osh.getAttribute("mapnode_shape");
		  if (shapeattr != null && shapeattr.getValue() != null)
			  shape = shapeattr.getStringValue();
		  
		  // old note
		  AttributeStateHolder noteAttr = osh.getAttribute("mapnode_note");
		  if( noteAttr != null && noteAttr.getValue() != null )
		  {
		      this.note = noteAttr.getStringValue();
		  }
		  AttributeStateHolder categoryAttr = osh.getAttribute("mapnode_categories");
		  if( categoryAttr != null && categoryAttr.getValue() != null)
		  {
		  	ObjectStateHolderVector val = (ObjectStateHolderVector)categoryAttr.getValue(); 
		  	// Each category added here goes through addCategory, so on a shared holder the first
		  	// one triggers a copy to a holder owned by this symbol.
		  	buildMapCategoryHash( val );
		  }
		  AttributeStateHolder compoundCategoryAttr = osh.getAttribute("mapnode_compound_categories");
		  if( compoundCategoryAttr != null && compoundCategoryAttr.getValue() != null)
		  {
		  	ObjectStateHolderVector val = (ObjectStateHolderVector)compoundCategoryAttr.getValue(); 
		  	buildMapCompoundCategoryHash( val );
		  }
		  
		  AttributeStateHolder attSelectCategory = osh.getAttribute("mapnode_selected_category");
		  if(attSelectCategory != null && attSelectCategory.getValue() != null )
		  {
		  	// Status, corr state, isNew, trigger and affected are read only inside this branch,
		  	// that is only when a selected category was stored.
		  	setGuiSelectedCategory( attSelectCategory.getStringValue() );
		  	
		  	AttributeStateHolder attStatus = osh.getAttribute("mapnode_status");
		  	if( attStatus != null && attStatus.getValue() != null )
		  	{
		  		setGuiStatus( (byte)attStatus.getIntegerValue() );
		  	}
		  	
		  	AttributeStateHolder attCorrStatus = osh.getAttribute("mapnode_corrstate");
		  	if( attCorrStatus != null && attCorrStatus.getValue() != null )
		  	{
		  		setGuiCorrState( (byte)attCorrStatus.getIntegerValue() );
		  	}
		  	
		  	AttributeStateHolder attIsNew = osh.getAttribute("mapnode_isNew");
		  	if( attIsNew != null && attIsNew.getValue() != null )
		  	{
		  		setGuiIsNew( attIsNew.getBooleanValue() );
		  	}
		  	
		  	AttributeStateHolder attTrigger = osh.getAttribute("mapnode_trigger");
		  	if( attTrigger != null && attTrigger.getValue() != null )
		  	{
		  		setTrigger( attTrigger.getBooleanValue() );
		  	}
		  	
		  	AttributeStateHolder attaffected = osh.getAttribute("mapnode_affected");
		  	if( attaffected != null && attaffected.getValue() != null )
		  	{
		  		setAffected( attaffected.getBooleanValue() );
		  	}
		  }
		  
		}
		catch (DortanorIllegalParameterException e)
		{
			// On a parameter error the symbol stays partly filled, with whatever fields were read
			// before the failure.
			cat.error("SymbolBase.SymbolBase failed !" , e);
		}
	}
	
	/**
	 * convert the symbol to osh
	 */
	public ObjectStateHolder toOSH()
	{
	  // The second argument is passed to the ObjectStateHolder constructor unchanged.
	  ObjectStateHolder osh = new ObjectStateHolder(nodeClass,7);

	  try {

			osh.setAttribute(new AttributeStateHolder("mapnode_viewID", viewId));
			osh.setAttribute(new AttributeStateHolder("mapnode_pqlgroup", new Integer(pqlId)));
			osh.setAttribute(new AttributeStateHolder("mapnode_realclass", className));
			osh.setAttribute(new AttributeStateHolder("root_container", parentId));
			osh.setAttribute(new AttributeStateHolder("mapnode_sonsNumber", new Integer(sonsSymbolCount)));
			osh.setAttribute(new AttributeStateHolder("mapnode_adminstate", new Integer(adminState)));
			osh.setAttribute(new AttributeStateHolder( "mapnode_note", note ) );
			
			// Trigger and affected are always written here, while the constructor reads them back
			// only when mapnode_selected_category is present.
			osh.setAttribute(new AttributeStateHolder( "mapnode_trigger", Boolean.valueOf( isTrigger() ) ) );
			osh.setAttribute(new AttributeStateHolder( "mapnode_affected", Boolean.valueOf( isAffected() ) ) );
			
			// The four GUI attributes are written only when a selected category exists, which
			// matches the branch the constructor reads them in.
			if( getGuiSelectedCategory() != null )
			{
				osh.setAttribute(new AttributeStateHolder( "mapnode_selected_category", getGuiSelectedCategory() ) );
				osh.setAttribute(new AttributeStateHolder( "mapnode_status", new Integer( getGuiStatus() ) ) );
				osh.setAttribute(new AttributeStateHolder( "mapnode_corrstate", new Integer( getGuiCorrState() ) ) );
				osh.setAttribute(new AttributeStateHolder( "mapnode_isNew", Boolean.valueOf( getGuiIsNew() ) ) );
			}
			
			if( shape != null )
				osh.setAttribute(new AttributeStateHolder( "mapnode_shape", shape ) );
			if( getCategoriesHash() != null )
				osh.setAttribute(new AttributeStateHolder( "mapnode_categories", MapCategoryHashToOsh( getCategoriesHash() ) ) );
			if( getCompoundCategoriesHash() != null )
				osh.setAttribute(new AttributeStateHolder( "mapnode_compound_categories", MapCategoryHashToOsh( getCompoundCategoriesHash()) ) );
		}
	  catch (DortanorIllegalParameterException e)
	  {
	  	// A failing setAttribute is logged, and the holder returned still carries every attribute
	  	// set before the failure.
	  	cat.error( "SymbolBase.toOSH failed !" , e );
	  }
	  
	  return osh;
	}
	
	/**
	 * create the cateogroy hash from a vector api obejct... this is the setter for %mapnode_categories attribute
	 * @param OSHV
	 */
	protected void buildMapCategoryHash( ObjectStateHolderVector OSHV )
	{
		// Converts each element to a MapCategory and adds it through addCategory, so the holder
		// decides whether a copy is needed.
		for(int i=0;i<OSHV.size();i++)
		{
			ObjectStateHolder cur = (ObjectStateHolder)OSHV.get(i);
			MapCategory curCategory = new MapCategory( cur );
			addCategory(curCategory);
		}
	}
	/**
	 * create the compound cateogroy hash from a vector api obejct... this is the setter for %mapnode_compound_categories attribute
	 * @param OSHV
	 */
	protected void buildMapCompoundCategoryHash( ObjectStateHolderVector OSHV )
	{
		// Same as buildMapCategoryHash, but each category goes into the compound hash through
		// addCompundCategory.
		for(int i=0;i<OSHV.size();i++)
		{
			ObjectStateHolder cur = (ObjectStateHolder)OSHV.get(i);
			MapCategory curCategory = new MapCategory( cur );
			addCompundCategory( curCategory );
		}

	}
	/**
	 * convert a category hash into an osh
	 * @param categoryHash
	 * @return ObjectStateHolderVector that represent this catgeory
	 */
	protected static ObjectStateHolderVector MapCategoryHashToOsh( CategoryHash categoryHash )
	{
		// One ObjectStateHolder per category, in the order the hash's iterator gives; an empty
		// hash gives an empty vector.
		ObjectStateHolderVector vec = new ObjectStateHolderVector() ;
		Iterator ee = categoryHash.getAllCategories();
		while( ee.hasNext() )
		{
			MapCategory category = ( MapCategory )ee.next();
			vec.add( category.toObjectStateHolder() );
		}
		return vec;
	}

	/** 
	 * get the shape of the symbol 
	 */
	public String getSymbolShape() { return shape; }
	/**
	 * set the shape of the symbol
	 * @param shape
	 */
	public void setSymbolShape(String shape) { this.shape = shape; }
	
	public Object clone() throws CloneNotSupportedException {
		
		// Object.clone gives a shallow copy, so the clone points at the same holder and field
		// objects as the original.
		return super.clone();
	}
	
	/**
	 * return the max state (category - compound category)
	 */
	public int getMaxOperState(String categoryName) throws Exception {
		int oper,compundOper ; 
		// Any failure in either lookup, such as a missing category, is logged with the known
		// category names and rethrown as a DortanorException.
		try {
			oper = getCategory(categoryName).getOperState();
			compundOper = getCompoundCategory( categoryName ).getOperState();
		} catch (Exception e) {
			cat.error("cant get categoryName " + categoryName + " for " +this);
			cat.error(" have categories " + getCategoriesHash().getCategoriesNamesVector());
			throw new DortanorException("try to find stuck trace .. ");
		}
		// Compares raw states, with no status mapping applied to either one.
		return Math.max(oper,compundOper) ;
	}
	
	/**
	 * Applies the status mapping after the max, for example oper 3, compound 6 and mapping 50 give
	 * 6*50/100 = 3.
	 */
	public int getMaxDefaultStateWithStatusMapping() throws Exception {
		int oper = getMaxOperState("operation");
		int result =getWithMapping(oper);
		return result;
	}
	
	/**
	 * Either missing category counts as not new, so the result is true if either the plain or the
	 * compound category is marked new.
	 */
	public boolean getMaxIsNew(String categoryName) {
		boolean isnew = false;
		MapCategory category = getCategory( categoryName);
		if( category != null )
			isnew = category.isNew();
		boolean compoundIsnew = false;
		MapCategory compoundCategory = getCompoundCategory(  categoryName);
		if( compoundCategory != null )
			compoundIsnew = compoundCategory.isNew();
		return isnew || compoundIsnew;
	}
		
	public boolean getIsNew(String categoryName) {
		MapCategory category = getCategory( categoryName);
		if( category != null )
			return category.isNew();
		return false;
	}
	
	/**
	 * Looks at plain categories only; compound categories are not checked.
	 */
	public boolean getAtLeastOneIsNew() {
		Iterator ee = getCategoriesNames();
		while( ee.hasNext() ) {
			String curCategory = (String)ee.next();
			if(getIsNew(curCategory))
				return true;
		}
		return false;
	}
	
	public boolean getCompoundIsNew(String categoryName) {
		boolean isNew = false;
		// A missing compound category, or any exception from the lookup, gives false.
		try {
			MapCategory compoundCategory = getCompoundCategory(  categoryName);
			if( compoundCategory != null )
				isNew = compoundCategory.isNew();
		} catch (Exception ex) {
			if( cat.isDebugEnabled() )
				cat.debug( "set to false because getCompoundCategory("+categoryName+") is: " + getCompoundCategory(  categoryName) );
			isNew = false;
		}
		return isNew;
	}
	
	/**
	 * A missing category, or an exception, gives EventFinals.NORMAL_STATE; the debug message runs
	 * the lookup a second time.
	 */
	public int getOperState(String category) {
		int operState = EventFinals.NORMAL_STATE;
		try {
			MapCategory myCategory = getCategory(category);
			if( myCategory != null )
				operState = myCategory.getOperState();
			}
		catch (Exception ex) {
				if( cat.isDebugEnabled() )
					cat.debug( "set to NORAML because getCategory("+category+") is: " + getCategory(  category) );
		}
		return operState;
		
	} 

	
	
	/**
	 * Same fallback as getOperState: NORMAL_STATE for a missing category or a failed lookup.
	 */
	public int getCorrState(String category) {
		int corrState = EventFinals.NORMAL_STATE;
		try {
			MapCategory myCategory = getCategory(category);
			if( myCategory != null )
				corrState = myCategory.getCorrState();
			}
		catch (Exception ex) {
				if( cat.isDebugEnabled() )
					cat.debug( "set to NORAML because getCategory("+category+") is: " + getCategory(  category) );
			corrState = EventFinals.NORMAL_STATE;
		}
		return corrState;
		
	} 	
	
	
	/**
	 * These four require an "operation" category in the matching hash, because the result is
	 * dereferenced with no check.
	 */
	public int getDefaultOperState() {
		return getCategory("operation").getOperState();
	}
		
	public int getDefaultCompoundOperState() {
		return getCompoundCategory("operation").getOperState();
	}
	public int getDefaultCorrState() {
		return getCategory("operation").getCorrState();
	} 	
	public boolean getDefaultIsNew() {
		return getCategory("operation").isNew();
	}
	
	public void calcGuiStates( GuiStateRule rule )
	{
		try
		{
			// Nothing changes when either hash or the rule is null.
			if( getCategoriesHash() == null || getCompoundCategoriesHash() == null || rule == null )
				return;
			
			// Any unmanaged admin state overrides the categories: the pseudo category "adminstate"
			// is selected and the admin state value becomes the GUI status.
			if( getAdminState() != EventFinals.MANAGED_STATE.intValue() )
			{
				setGuiSelectedCategory( "adminstate" );
				setGuiStatus( getAdminState() );
				setGuiIsNew( ContainerData.DEFAULT_IS_NEW );
				return;
			}
				
			// Selection must come first, because the three values below are computed for the
			// category it picks.
			findSelectedGuiCategory( rule );
			String selectedCategory =getGuiSelectedCategory();
	
			// With no plain categories the selection is kept, but status, isNew and corr state are
			// not recomputed; each setter copies the holder only when its value differs.
			if( !getCategoriesHash().isEmpty() )
			{
				setGuiStatus( getStatusWithMapping( selectedCategory ) );
				setGuiIsNew( getMaxIsNew( selectedCategory ) );
				setGuiCorrState( getCorrState(selectedCategory) );
			}
		}
		catch(Exception e)
		{
			if( cat.isDebugEnabled() )
				cat.debug( "cant calc calcGuiStates : " + toString() , e );
		}
	}
	
	/**
	 * Scans rule priority levels 0 to 10 in order, and the first level holding a category whose
	 * mapped status differs from ContainerData.DEFAULT_CORR_STATE decides the selection.
	 */
	protected void findSelectedGuiCategory( GuiStateRule rule )
	{
		if(rule == null) {
			return ;
		}
			
		try
		{
			for( int i=0; i < 11; i++ )
			{
				StringVector names = rule.getCategoryNames( i );
				// Levels with no names are skipped.
				if( names == null || names.size() <= 0 )
					continue;
				
				if( names.size() == 1 )
				{
					if( getStatusWithMapping( names.get(0) ) != ContainerData.DEFAULT_CORR_STATE.intValue() )
					{
						setGuiSelectedCategory( names.get(0) );
						return;
					}
				}
				else
				{
					// Among several names the highest mapped status wins, and the strict > keeps
					// the earliest name on ties; for example statuses 2 and 5 select the second
					// name, if 5 differs from the default.
					int max = -1;
					String maxCategoryName = null;
					for( int ee=0; ee < names.size(); ee++ )
					{
						String currentName = names.get( ee );
						int currentStatus = getStatusWithMapping( currentName );
						if( currentStatus > max )
						{
							max = currentStatus;
							maxCategoryName = currentName;
						}
					}
					if( getStatusWithMapping( maxCategoryName ) != ContainerData.DEFAULT_CORR_STATE.intValue() )
					{
						setGuiSelectedCategory( maxCategoryName );
						return;
					}
				}
			}
		
			// If no level picked a category, the first of all rule category names is used; with no
			// names the previous selection is kept.
			if( rule.getAllCategoryNames().size() > 0 )
			{
				setGuiSelectedCategory( rule.getAllCategoryNames().get(0) );
			}
		}
		catch(DortanorException e)
		{
			cat.error( "findSelectedGuiCategory failrd " , e );
		}
	}
	
	/**
	 * The holder decides whether the write needs a copied holder; see
	 * SymbolBaseCommonStatic.setValueByLocator.
	 */
	public Object setValueByLocator(MapCategoryAttributeLocator locator,String valueToSet) {
		return holder.setValueByLocator( locator, valueToSet,this );
	}
	
	public HashSet getAllCategoriesNamesVector() {
		return getCategoriesHash().getCategoriesNamesVector() ;
	}
	
	public Iterator getCategoriesNames() {
		return getCategoriesHash().getCategoriesNames();
	}
	
	public Iterator getCompoundCategoriesNames() {
		return getCompoundCategoriesHash().getCategoriesNames();
	}
	
	/**
	 * Mapping scales only the plain state, and the compound state is compared raw; for example
	 * plain 6 with mapping 50 gives 3, and a compound state of 4 then makes the result 4.
	 */
	public int getStatusWithMapping( String category ) {
		int tmp = getWithMapping(getOperState( category)) ;
		int res = tmp;
		MapCategory compoundCategory = getCompoundCategory(category);
		if( compoundCategory != null ) {
			res = Math.max(tmp,compoundCategory.getOperState());
		}
		return res;
	}
	
	/**
	 * Uses the same mapped plain versus raw compound comparison as getStatusWithMapping; the
	 * compound category must exist.
	 */
	public boolean isCompoundStatusHigher( String categoryName	) {
		int tmp = getWithMapping(getOperState( categoryName)) ;
		int comp =  getCompoundCategory( categoryName).getOperState();
		return comp > tmp;
	}
	
	/**
	 * True only when the compound category is new and the plain category is not.
	 */
	public boolean isCompoundIsNewHigher( String categoryName ) {
		boolean isnew = true;
		return getCompoundIsNew( categoryName ) == isnew && getIsNew( categoryName ) != isnew;
	}
	
	public boolean hasCategory(String categoryName ) {
		return getCategoriesHash().hasCategory(categoryName );
	}
	
	/**
	 * Integer percentage, so state 5 with mapping 50 gives 2; the default holder mapping is 100.
	 */
	private int getWithMapping(int state) {
		return state*getStatusMapping()/100;
	}
	
	/**
	 * Writes one mapCategory element per category inside elementName, and leaves out the name
	 * element when the name is null.
	 */
	protected static String getCategoryXmlString(CategoryHash allcategory,String elementName) {
		StringBuffer xml = new StringBuffer( XmlHelper.openElement(elementName) );
		Iterator ee = allcategory.getAllCategories();
		while( ee.hasNext() )
		{
			MapCategory category = ( MapCategory )ee.next();
			xml.append( XmlHelper.openElement("mapCategory") );
			if (category.getName() != null)
				xml.append( XmlHelper.makeElement("mapCategory_name", category.getName()));
			xml.append( XmlHelper.makeElement("mapCategory_corrState",category.getCorrState()) );
			xml.append( XmlHelper.makeElement("mapCategory_operState",category.getOperState()) );
			xml.append( XmlHelper.makeElement("mapCategory_isNew",category.isNew()) );
			xml.append( XmlHelper.closeElement("mapCategory") );
		}
		xml.append( XmlHelper.closeElement(elementName) );
		return xml.toString();
	}
	
	
	public List getCategories() {
		return getCategoriesHash().getCategories();
	}
	
	/**
	 * The null rule gives the NO_CATEGORIES_SYMBOL_BASE key, so every caller of this overload gets
	 * the same cached holder.
	 */
	public SymbolBaseCommonExtended createSymbolBaseCommon() {
		return createSymbolBaseCommon(null, false) ;
	}
	
	/**
	 * Puts the cached shared holder for the rule's categories in place of the current holder,
	 * dropping any state the old holder held.
	 */
	public void setSymbolBaseCommonByCategories(GuiStateRule guiStateRule, boolean needDefaultCategory) { 
		SymbolBaseCommonExtended symbolBaseCommon = createSymbolBaseCommon(guiStateRule, needDefaultCategory);
		holder = symbolBaseCommon;
	}
	
	public SymbolBaseCommonExtended createSymbolBaseCommon(GuiStateRule guiStateRule,boolean needDefaultCategory) {
		List categories = null ;
		if( guiStateRule != null )
			categories = guiStateRule.getAllCategoryNamesAsList();
		// needDefaultCategory is not part of the key, so for a given category set the first call's
		// flag decides the cached holder's categories.
		String CacheKey = createCacheKey(categories);
		SymbolBaseCommonExtended symbolBaseCommonFromCache = (SymbolBaseCommonExtended)
		SymbolBaseCommonCache.get(CacheKey);
		if( symbolBaseCommonFromCache == null ) {
			// did not find it ..
			if( cat.isDebugEnabled() )
				cat.debug("Symbol cache key not found in cache, key is: " + CacheKey );
			// On a cache miss a new shared holder is built once and stored, and later symbols with
			// the same sorted category names reuse it.
			SymbolBaseCommonExtended newSymbolBaseCommon = new SymbolBaseCommonStatic();
			// Only a non-empty key fills categories from the rule, and then fills the compound
			// hash from the same category list.
			if( !CacheKey.equals(NO_CATEGORIES_SYMBOL_BASE) ){
				newSymbolBaseCommon.createCategoriesByRule(guiStateRule,needDefaultCategory);
				newSymbolBaseCommon.setCompoundCategories(newSymbolBaseCommon.getCategoriesHash().getCategories());
			}
			SymbolBaseCommonCache.put(CacheKey, newSymbolBaseCommon);
			symbolBaseCommonFromCache = newSymbolBaseCommon;
		}
		
		return symbolBaseCommonFromCache;
	}

	
	private String createCacheKey(List categories) {
		// A null or empty list maps to the shared no-categories key.
		if( categories == null || categories.isEmpty() )
			return NO_CATEGORIES_SYMBOL_BASE;
		
		// Sorts the caller's list in place.
		Collections.sort(categories); // so the key does not depend on the category order
		// For example ["operation", "alarm"] sorts to alarm, operation and gives "[  alarm
		// operation ]".
		StringBuffer result = new StringBuffer("[ ");
		Iterator ee = categories.iterator();
		while( ee.hasNext() )
		{
			String cur = ee.next().toString() ;
			result.append(" " + cur);
		}
		result.append(" ]");
		return result.toString();
	}
	
	
	// getters and setters delegating to the holder
	
	public CategoryHash getCategoriesHash() {
		// Reads and writes below all go to whatever holder is current, shared or owned, and each
		// setter passes this symbol as the changer together with the current holder.
		return holder.getCategoriesHash();
	}
	public void setCategoriesHash(CategoryHash categoryHash) {
		holder.setCategoriesHash(categoryHash,this,holder);
	}
	public CategoryHash getCompoundCategoriesHash() {
		return holder.getCompoundCategoriesHash();
	}
	public void setCompoundCategories(CategoryHash compoundCategories) {
		holder.setCompoundCategories(compoundCategories,this,holder);
		
	}
	public byte getStatusMapping() {
		return holder.getStatusMapping();
	}
	public void setStatusMapping(int statusMapping) {
		holder.setStatusMapping(statusMapping,this,holder);
	}

	public boolean isTrigger() {
		return holder.isTrigger();
	}
	public void setTrigger(boolean trigger) {
		holder.setTrigger(trigger, this,holder);
	}
	public boolean isAffected() {
		return holder.isAffected();
	}
	public void setAffected(boolean affected) {
		holder.setAffected(affected,this,holder);
	}
	public String getGuiSelectedCategory() {
		return holder.getGuiSelectedCategory();
	}
	
	public void setGuiSelectedCategory(String guiSelectedCategory) {
		holder.setGuiSelectedCategory(guiSelectedCategory, this,holder);
	}
	public int getGuiStatus() {
		return holder.getGuiStatus();
	}
	public void setGuiStatus(int guiStatus) {
		holder.setGuiStatus(guiStatus,this,holder);
	}
	public int getGuiCorrState() {
		return holder.getGuiCorrState();
	}
	public void setGuiCorrState(int guiCorrState) {
		holder.setGuiCorrState(guiCorrState,this,holder);
	}
	public boolean getGuiIsNew() {
		return holder.getGuiIsNew();
	}
	public void setGuiIsNew(boolean guiIsNew) {
		holder.setGuiIsNew(guiIsNew,this,holder);
	}
	
	public void addCategory(MapCategory category) {
		holder.addCategory( category,this );
	}
	public void addCompundCategory(MapCategory category) {
		holder.addCompundCategory( category,this );
	}
	public void createCategoriesByRule(GuiStateRule rule,boolean addDefaultCategory) {
		holder.createCategoriesByRule( rule , addDefaultCategory) ;
	}
	public void createCompundCategoriesByRule(GuiStateRule rule ,boolean addDefaultCategory) {
		holder.createCompundCategoriesByRule(rule,addDefaultCategory,this );
	}
	public void setAllCategoriesToDefault() {
		holder.setAllCategoriesToDefault(this );
		
	}		
	public void setCompoundCategoriesWithMapping(CategoryHash compoundCategories, int compoundMapping) {
		holder.setCompoundCategoriesWithMapping(compoundCategories,compoundMapping,this );
	}
	
	/* replaces the shared holder with a holder owned by this symbol, starting from copies of the shared state */
	public SymbolBaseCommonExtended createNewHolder() {
		// The shared holder is kept so its values can be copied after the field is reassigned.
		SymbolBaseCommonExtended shared = holder;
		// Runs before holder is reassigned, while the symbol still points at the shared holder.
		CategoryHash categories = CategoryHashUtils.copyCategoriesFromSymbol(this);
		// From here on, writes from this symbol go to its own holder; the setters here pass null
		// as the changer and holder arguments.
		holder = new SymbolBaseCommonObject();
		holder.setCategoriesHash(categories, null, null);
		// Each compound category is copied one at a time with the MapCategory copy constructor.
		for (Iterator ee = shared.getCompoundCategoriesHash().getAllCategories(); ee.hasNext(); )
			holder.addCompundCategory(new MapCategory((MapCategory)ee.next()), null);
		holder.setStatusMapping(shared.getStatusMapping(), null, null);
		holder.setTrigger(shared.isTrigger(), null, null);
		holder.setAffected(shared.isAffected(), null, null);
		holder.setGuiSelectedCategory(shared.getGuiSelectedCategory(), null, null);
		holder.setGuiStatus(shared.getGuiStatus(), null, null);
		holder.setGuiCorrState(shared.getGuiCorrState(), null, null);
		holder.setGuiIsNew(shared.getGuiIsNew(), null, null);
		// Returned so the shared holder's setter that asked for the copy can apply its pending
		// change to the new holder.
		return holder;
	}

	/**
	 * Shared, cache-held holder: its setters never change its own fields, and a differing value
	 * instead makes the calling symbol copy to its own holder and write there.
	 */
	private class SymbolBaseCommonStatic implements SymbolBaseCommonExtended {
		private CategoryHash categories;
		private CategoryHash compoundCategories;
		/**
		 * 100 means getWithMapping leaves states unchanged.
		 */
		private byte statusMapping = 100 ;
		private boolean trigger = false;
		private boolean affected = false;
		private String guiSelectedCategory = null; 
		private byte guiStatus = (byte)ContainerData.DEFAULT_STATE.intValue();
		private byte guiCorrState = (byte)ContainerData.DEFAULT_STATE.intValue();
		private boolean guiIsNew = ContainerData.DEFAULT_IS_NEW;
		
		/**
		 * Both hashes start empty; createSymbolBaseCommon fills them only for a non-empty key.
		 */
		private SymbolBaseCommonStatic() {
			categories = CategoryHashFactory.create() ;
			compoundCategories = CategoryHashFactory.create();
		}
		public CategoryHash getCategoriesHash() {
			return categories;
		}
		
		public CategoryHash getCompoundCategoriesHash() {
			return compoundCategories;
		}
		public void setCompoundCategories(CategoryHash compoundCategories,IHolderChanger IholderChanger,SymbolBaseCommonExtended holder) {
			// An equal hash keeps the symbol on the shared holder; setCategoriesHash follows the
			// same rule.
			if(!compoundCategories.equals(holder.getCompoundCategoriesHash())) {
				SymbolBaseCommonExtended newHolder = IholderChanger.createNewHolder() ;
				newHolder.setCompoundCategories(compoundCategories,null,null);
			}
		}
		public byte getStatusMapping() {
			return statusMapping;
		}
		public void setStatusMapping(int statusMapping,IHolderChanger iHolderChanger,SymbolBaseCommonExtended holder) {
			if(statusMapping != holder.getStatusMapping()) {
				SymbolBaseCommonExtended newHolder = iHolderChanger.createNewHolder() ;
				newHolder.setStatusMapping(statusMapping,null,null);
			}
		}
	
		public boolean isTrigger() {
			return trigger;
		}
		public void setTrigger(boolean trigger,IHolderChanger IholderChanger,SymbolBaseCommonExtended holder) {
			if(trigger != holder.isTrigger()) {
				SymbolBaseCommonExtended newHolder = IholderChanger.createNewHolder() ;
				newHolder.setTrigger(trigger,null,null );
			}
		}
		public boolean isAffected() {
			return affected;
		}
		public void setAffected(boolean affected,IHolderChanger IholderChanger,SymbolBaseCommonExtended holder) {
			if( affected != holder.isAffected() ) {
				SymbolBaseCommonExtended newHolder = IholderChanger.createNewHolder();
				newHolder.setAffected(affected,null,null);
			}
		}
		public String getGuiSelectedCategory() {
			return guiSelectedCategory;
		}
		public void setGuiSelectedCategory(String guiSelectedCategory,IHolderChanger IholderChanger,SymbolBaseCommonExtended holder) {
			// A null value always leads to a copy, even when the current selection is already
			// null.
			if(guiSelectedCategory == null || !guiSelectedCategory.equals(holder.getGuiSelectedCategory())) {
				SymbolBaseCommonExtended newHolder = IholderChanger.createNewHolder();
				newHolder.setGuiSelectedCategory(guiSelectedCategory, null,null);
			}
		}
		public int getGuiStatus() {
			return guiStatus;
		}
		public void setGuiStatus(int guiStatus,IHolderChanger iHolderChanger,SymbolBaseCommonExtended holder) {
			if(guiStatus != holder.getGuiStatus()) {
				SymbolBaseCommonExtended newHolder = iHolderChanger.createNewHolder();
				newHolder.setGuiStatus(guiStatus,null,null);
			}
		}
		public int getGuiCorrState() {
			return guiCorrState;
		}
		public void setGuiCorrState(int guiCorrState,IHolderChanger IholderChanger,SymbolBaseCommonExtended holder) {
			if(guiCorrState != holder.getGuiCorrState()) {
				SymbolBaseCommonExtended newHolder = IholderChanger.createNewHolder();
				newHolder.setGuiCorrState(guiCorrState,null,null);
			}
		}
		public boolean getGuiIsNew() {
			return guiIsNew;
		}
		public void setGuiIsNew(boolean guiIsNew,IHolderChanger IholderChanger,SymbolBaseCommonExtended holder) {
			if(guiIsNew != holder.getGuiIsNew()) {
				SymbolBaseCommonExtended newHolder = IholderChanger.createNewHolder();
				newHolder.setGuiIsNew(guiIsNew,null,null);
			}
		}
		
		/**
		 * Adds always copy the holder first, with no check whether the category is already
		 * present.
		 */
		public void addCategory(MapCategory category,IHolderChanger IholderChanger) {
			SymbolBaseCommonExtended newHolder = IholderChanger.createNewHolder();
			newHolder.addCategory(category,null);
		}
		public void addCompundCategory(MapCategory category,IHolderChanger IholderChanger) {
			SymbolBaseCommonExtended newHolder = IholderChanger.createNewHolder();
			newHolder.addCompundCategory(category,null);
		}
		/**
		 * Changes this holder's category hash in place with no copy; createSymbolBaseCommon calls
		 * it while building the cached instance.
		 */
		public void createCategoriesByRule(GuiStateRule rule,boolean addDefaultCategory) {
			categories.createCategoriesByRule(rule,addDefaultCategory);
		}
		public void createCompundCategoriesByRule(GuiStateRule rule ,boolean addDefaultCategory,IHolderChanger IholderChanger) {
			SymbolBaseCommonExtended newHolder = IholderChanger.createNewHolder();
			newHolder.createCompundCategoriesByRule(rule,addDefaultCategory,null);
		}
		public void setAllCategoriesToDefault(IHolderChanger IholderChanger) {
			SymbolBaseCommonExtended newHolder = IholderChanger.createNewHolder();
			newHolder.setAllCategoriesToDefault(null);
			
		}		
		public void setCompoundCategoriesWithMapping(CategoryHash compoundCategories,
				int compoundMapping, IHolderChanger IholderChanger) {
			SymbolBaseCommonExtended newHolder = IholderChanger.createNewHolder();
			newHolder.setCompoundCategoriesWithMapping(compoundCategories,compoundMapping,null);
		}
		/**
		 * The located category must exist, and its current value is compared with equals, so a
		 * null current value fails here.
		 */
		public Object setValueByLocator(MapCategoryAttributeLocator locator,String valueToSet,IHolderChanger IholderChanger) {
			MapCategory current = categories.getCategory( locator.getCategoryName() );
			String oldValue = current.getValueByLocator(locator.getIndexIncategory());
			SymbolBaseCommonExtended newHolder=null;
			if(! oldValue.equals(valueToSet) ) {
				newHolder = IholderChanger.createNewHolder();
			}
			// the same value keeps the shared holder, and the category gives back the value it holds
			return newHolder == null ? current.setValueByLocator( locator.getIndexIncategory(),valueToSet ) : newHolder.setValueByLocator( locator,valueToSet,null );
		}
		/**
		 * Replaces the compound hash contents with the given list; createSymbolBaseCommon uses it
		 * to give a new cached holder the same categories in both hashes.
		 */
		public void setCompoundCategories(List categories) {
			compoundCategories.setCategories(categories);
 		}
		/**
		 * Equal hashes keep the shared holder; a different one makes the symbol copy to its own
		 * holder and then receive the given hash.
		 */
		public void setCategoriesHash(CategoryHash categoryHash,IHolderChanger iHolderChanger,SymbolBaseCommonExtended holder) {
			if( ! categoryHash.equals( holder.getCategoriesHash() ) ) {
				SymbolBaseCommonExtended newHolder = iHolderChanger.createNewHolder();
				newHolder.setCategoriesHash(categoryHash,null,null);
			}
		}
	}	
}
