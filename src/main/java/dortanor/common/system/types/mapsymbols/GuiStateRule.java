/*
 * Holds a GUI rule as up to eleven priority slots, each either null or a StringVector of category
 * names, and converts it to and from three forms. The first form is ObjectStateHolder trees under
 * "guirulestate_guiRuleVector". The second is CMDB graphs with one "guiRuleStatElement" per filled
 * slot, linked from a "guirulestate" object by "container_f". The third is JiBX XML built from
 * HashTableEntry items keyed by the slot index as a string. Constructors that read a source fall
 * back to the single name "operation" at priority 1 when no slot was read.
 */
package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.HashTableEntry;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;
import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.graph.ModifiableCMDBGraph;
import com.mercury.topaz.cmdb.shared.model.graph.impl.CmdbGraphFactory;
import com.mercury.topaz.cmdb.shared.model.graph.iterator.CmdbGraphIterator;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbPropertyValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class GuiStateRule implements java.io.Serializable ,Cloneable{

	protected static Category cat = Category.getInstance(GuiStateRule.class);
	/**
	 * Length of the slot array built by the no-argument constructor, and the loop bound for the
	 * conversion, lookup and equality loops, so slot indexes run 0 to 10.
	 */
	public static final int MAX_CATEGORY_ALLOWED =11;
	/**
	 * The index is the priority and a null entry means no category at that priority.
	 */
	private StringVector[] categories ;
	
	/**
	 * Creates a rule with every slot empty; the JiBX factory uses it before unmarshalling fills
	 * slots.
	 */
	public GuiStateRule(){
			

			categories = new StringVector[MAX_CATEGORY_ALLOWED];
			
	
	}
	/**
	 * With withDefault true the rule starts with the same fallback the reading constructors use:
	 * "operation" at priority 1.
	 */
	public GuiStateRule(boolean withDefault)
	{
		this();
		if(withDefault)
		{
			putDefaultCategory();
		}
	}	
	/**
	 * Overwrites slot 1 with a fresh vector holding only "operation"; other slots are left as they
	 * are.
	 */
	private void putDefaultCategory()
	{
		categories[1]=new StringVector();
		categories[1].add("operation");	
	}
	
	/**
	 * Reads each element of the "guirulestate_guiRuleVector" vector and stores its categories at
	 * the slot named by its priority attribute; elements with a missing or null priority or names
	 * are skipped, and a later element with the same priority replaces an earlier one.
	 */
	public GuiStateRule(ObjectStateHolder osh) {
		this();

		// Stays true until some slot is filled, which decides whether the default is applied at
		// the end.
		boolean isempty = true;
		AttributeStateHolder all = osh.getAttribute("guirulestate_guiRuleVector");	
		if (all != null) {
			Object val = all.getValue();
			if (val!=null) {
				ObjectStateHolderVector tmp = (ObjectStateHolderVector)val;
					for(int i = 0; i < tmp.size(); i++) {
						ObjectStateHolder cur = tmp.get(i);
						AttributeStateHolder attrpriority = cur.getAttribute("guiRuleStatElement_priority");
						AttributeStateHolder attrnames = cur.getAttribute("guiRuleStatElement_categoreis");
						if (attrpriority != null && attrnames != null && attrpriority.getValue() != null && attrnames.getValue() != null) {
							try {
								int priority = attrpriority.getIntegerValue();
								// The priority read from the holder is used directly as the array
								// index.
								categories[priority] = (StringVector)attrnames.getValue();
								isempty=false;
							}
							catch(DortanorIllegalParameterException e) {
								cat.error("failed on building " + attrpriority + " value " + attrnames,e);
							}
						}
					}
				} 
			}
			 else if (cat.isInfoEnabled()) {
				cat.info("set to default - cant build GuiStateRule " + osh.toXmlString());
			}
		if (isempty){ //no category was read, fall back to the default one
				putDefaultCategory();	
			}
			
		
		
	}
	/**
	 * Builds the rule from an iterator positioned on the rule object: each child object is one
	 * rule element, whose priority property picks the slot and whose categories property is
	 * converted to a StringVector.
	 */
	public GuiStateRule(CmdbGraphIterator cmdbGraphIterator) 
	{
		this();
		
		 boolean isempty=true;
		 
		 while(cmdbGraphIterator.hasNextChild())
		 {
			 CmdbGraphIterator childIterator = cmdbGraphIterator .nextChildIterator();
			 CmdbObject ruleElement = childIterator.getCurrentObject();
			 CmdbProperty priorityProperty=ruleElement.getProperty("guiRuleStatElement_priority");
			 CmdbProperty namesProperty = ruleElement.getProperty("guiRuleStatElement_categoreis");
			 // Elements with an empty priority or names value are skipped, and as in the holder
			 // constructor a repeated priority keeps the last element read.
			 if(! priorityProperty.isValueEmpty() && ! namesProperty.isValueEmpty())
			 {
				 int priority=(Integer)priorityProperty.getValue();
				 StringVector data = ViewDefinitionData.CmdbStringPropertyValuesToStringVector((CmdbPropertyValues)namesProperty.getValue());
				 categories[priority] =data;
				 isempty=false;
			
			 }	 
			 
		 }
		 if (isempty){ //no category was read, fall back to the default one
			putDefaultCategory();		
		 }
	}

	/**
	 * Stores the given array reference as the slot table, replacing all slots; its length then
	 * bounds the loops that use categories.length.
	 */
	public void setAllCategories(StringVector[] all)
	{
		categories = all;
	}
	
	/**
     * adds a category to the rule
     * */
	public void addCategory(int priority, String categoryName) throws DortanorException
	{
		if( priority > MAX_CATEGORY_ALLOWED)
		{
			cat.error("priority is to high --> max pririty is " + MAX_CATEGORY_ALLOWED );
			throw new DortanorException("priority is to high");
			
			
		}
		
		// A slot is created on first use, so adding to an empty priority gives a one-name vector,
		// and later names are appended to it.
		if(categories[priority]== null){
			
			categories[priority]=new StringVector();
			
		}
		
		StringVector data = categories[priority];
		data.add(categoryName);
		
	}
	
	

	/**
	 * Builds a new graph with one "guirulestate" object plus, for each non-null slot in index
	 * order, a "guiRuleStatElement" holding the index as priority and the converted names; this is
	 * the shape the iterator constructor reads back.
	 */
	public CmdbGraph toCmdbGraph(CmdbClassModel schema) 
	{
		ModifiableCMDBGraph cmdbGraph = CmdbGraphFactory.createModifiableCMDBGraph();
		CmdbProperties cmdbProperties = CmdbPropertyFactory.createProperties();
		DataFactory dataFactory = DataFactoryCreator.create(schema);
		CmdbObject guiRule=dataFactory.createObject("guirulestate",cmdbProperties);
		cmdbGraph.addObject(guiRule);
		for(int i=0;i<MAX_CATEGORY_ALLOWED;i++)
		{
			if(categories[i]!= null)
			{
			CmdbProperties ElementProperties = CmdbPropertyFactory.createProperties();
			CmdbProperty cmdbProperty = CmdbPropertyFactory.createProperty("guiRuleStatElement_priority", new Integer(i));
			ElementProperties.add(cmdbProperty);
			
			cmdbProperty = CmdbPropertyFactory.createProperty("guiRuleStatElement_categoreis", ViewDefinitionData.StringVectorToCmdbStringPropertyValues( categories[i]) );
			ElementProperties.add(cmdbProperty);
			CmdbObject guiElementRule = dataFactory.createObject("guiRuleStatElement",ElementProperties);
			// The link runs from the rule's id to the element's id, making each element a child of
			// the rule object.
			CmdbLink link=dataFactory.createLink("container_f",guiRule.getID(),guiElementRule.getID());
			cmdbGraph.addObject(guiElementRule);
			cmdbGraph.addLink(link);
			}
		 
			 
		}
		
		return cmdbGraph;
		
	}
	
	/**
	 * Mirror of the holder constructor: each non-null slot becomes a "guiRuleStatElement" holder
	 * with priority and categories attributes, gathered into one vector attribute; a slot that
	 * fails to set is logged and left out, and the holder is still returned.
	 */
	public ObjectStateHolder toOSH() {
		
		ObjectStateHolder osh = new ObjectStateHolder("guirulestate",7);
		ObjectStateHolderVector all = new ObjectStateHolderVector();
		
		
		for(int i=0;i<MAX_CATEGORY_ALLOWED;i++){
			if(categories[i] != null){
				ObjectStateHolder tmp = new ObjectStateHolder("guiRuleStatElement",7);
				try{
					tmp.setAttribute(new AttributeStateHolder("guiRuleStatElement_priority",new Integer(i)));
					tmp.setAttribute(new AttributeStateHolder("guiRuleStatElement_categoreis",categories[i]));
					all.add(tmp);
				}
				catch(DortanorIllegalParameterException e){
					cat.error("faild on priority " + i +" values " +  categories[i] , e);
				}
			}
		}
		try{
			osh.setAttribute(new AttributeStateHolder("guirulestate_guiRuleVector",all));
		}catch(DortanorIllegalParameterException e){
			cat.error("fail to build vector !! " , e);
		}
		
	
		return osh;	
	}
	

	
		
	/**
	 * Returns the slot's own vector, or null for an empty slot, so changes made through the result
	 * reach this rule.
	 */
	public StringVector getCategoryNames(int priority) throws DortanorException{
		
		if( priority > MAX_CATEGORY_ALLOWED)
		{
			cat.error("priority is to high --> max pririty is " + MAX_CATEGORY_ALLOWED );
			throw new DortanorException("priority is to high");
		}
		return categories[priority];
	}
	/**
	 * Maps each filled slot's Integer index to a HashSet of its names, so duplicates within a slot
	 * collapse and order is lost; empty slots get no key.
	 */
	public Hashtable getCategoriesPriorityAndNames(){
			
		Hashtable result= new Hashtable();
		
		for(int i=0;i<MAX_CATEGORY_ALLOWED;i++){
			if(categories[i]!= null){
				HashSet value  = new  HashSet();
				value.addAll(categories[i].values());			
				result.put(new Integer(i),value);
			}
			}
		
		
		return result;
	}
	
	/**
	 * Collects names from slot 0 upward into a new vector, so the result is ordered by priority.
	 */
	public StringVector getAllCategoryNames(){
		
		StringVector result = new StringVector();
		for(int i=0;i<MAX_CATEGORY_ALLOWED;i++){
			if(categories[i]!= null){
				result.addAll(categories[i]);
			}
		}
		
		return result;		
	}
	
	/**
	 * Same traversal as getAllCategoryNames, but into an ArrayList of the vectors' values.
	 */
	public List getAllCategoryNamesAsList(){
			
		List result = new ArrayList();
		for(int i=0;i<MAX_CATEGORY_ALLOWED;i++){
				if(categories[i]!= null){
					result.addAll(categories[i].values());		
				}
			}
			
	  return result;
	}

	/**
	 * Two rules are equal when, for each slot 0 to 10, both are null or the vectors are equal by
	 * StringVector.equals.
	 */
	public boolean equals (Object o){
		
		if (this == o) {
			return true;
		  }
		  if (!(o instanceof GuiStateRule)) {
			return false;
		  }
		  boolean result = true;
		GuiStateRule other = (GuiStateRule) o;
		for(int i=0;i<MAX_CATEGORY_ALLOWED;i++){
			
			try{
			StringVector thisVec = this.getCategoryNames(i);
			StringVector otherVec = other.getCategoryNames(i);
			if(thisVec == null ? otherVec != null : !(thisVec.equals(otherVec))){
				return false;
			}
			}
			catch(DortanorException e) {
				// A failure from the priority check is logged and the loop moves on to the next
				// slot.
				cat.error("equals failed" , e);
			}
		}
		return result;
	}

	/**
	 * Removes the name from the old slot, then adds it to the new one; the old slot must be
	 * non-null, and it stays in the array even if this leaves it empty.
	 */
	public void changeCategoryPriority(String categoryName,int oldPriority,int newPriority) throws Exception{

		categories[oldPriority].remove(categoryName);
		addCategory(newPriority, categoryName);
	
	}

		/**
		 * removes the given categories from all priorities
		 * @param CategoriesNames names of the categories to remove
		 * @return null if the deletion left the rule empty, otherwise whether anything was removed
		 */
		public Boolean deleteCategories(StringVector CategoriesNames)
		{
			// The names to delete go into a set so each check is a hash lookup.
			HashSet toDelete = new HashSet (CategoriesNames.values());
			boolean wasChanged=false;
			for(int i=0;i<MAX_CATEGORY_ALLOWED;i++)
			{
				StringVector current =categories[i];
				
				if( current !=null )
				{		
					
					// Removes through the iterator of current.values(), so deletion acts on the
					// slot's vector while it is being walked.
					for(Iterator ii=current.values().iterator();ii.hasNext(); ){
						String name =(String)ii.next(); 
						if(toDelete.contains(name) ){
							ii.remove();
							if (cat.isDebugEnabled()) {
								cat.debug("remove category " + name);
							}
							wasChanged=true;
						}
					}
				}
				// Emptied slots are set to null, so hasCategories and the converters treat them as
				// absent; a slot that was already empty before the call is cleared as well.
				if( current != null && current.size()==0){
					if(cat.isDebugEnabled()){
						cat.debug("priority " + i + " is empty !");
					}
					categories[i]=null;
				}
			}
			
			// Null is returned only when this call removed something and left no names anywhere; a
			// rule that was already empty and had no matches gives false.
			if(wasChanged && getAllCategoryNames().size()==0){
				if(cat.isDebugEnabled()){
					cat.debug("rule was empty view should be deleted !!!");
				}
				return null;
			} 
			
			return wasChanged;
			
			
		}
		
/**
 * Gives the clone its own slot array and a clone of each non-null vector, so replacing or editing
 * the clone's slots does not touch this rule's array.
 */
public Object clone() throws CloneNotSupportedException {
			
			GuiStateRule rule = (GuiStateRule) super.clone();
			rule.categories= new StringVector[categories.length]; 
			for(int i=0;i<categories.length;i++){
				if(categories[i] != null){
					rule.categories[i] = (StringVector)categories[i].clone();
				}
			}
			return rule;
		}
	

	/**
	 * Yields every slot in index order, nulls included, unlike categoriesListIterator.
	 */
	protected Iterator getIterator() {
		Collection categoriesArray = new ArrayList(categories.length);
		for(int i=0;i<categories.length;i++){
			categoriesArray.add(categories[i]);
		}
		return categoriesArray.iterator();
	}
	
  public String toString() {
	  
	  String s ="[ GuiStateRule ";
	  for(int i=0;i<MAX_CATEGORY_ALLOWED;i++){
		
		  if(categories[i]!= null){
			  s +="(priority=" +String.valueOf(i)+ " names "+ categories[i] + ")";
		  }
	  }
	  s +=" ]";
	  return s;
  }
  
  /**
   * Feeds the JiBX marshaller: each filled slot becomes a HashTableEntry keyed by its index as a
   * string, for example slot 1 gives key "1"; empty slots are skipped.
   */
  private Iterator categoriesListIterator() {
		ArrayList categoriesList = new ArrayList(categories.length);
		for(int i=0;i<categories.length;i++){
			StringVector category = categories[i];
			if (category != null){
				Object key = Integer.toString(i);
				categoriesList.add(new HashTableEntry(key,category));
			}
		}
		return categoriesList.iterator();
	}
	
	/**
	 * Reverse of categoriesListIterator for unmarshalling: parses the key back to a slot index and
	 * builds that slot's vector from the entry's value, which is cast to String.
	 */
	private void addToCategoriesList(Object o) {
		HashTableEntry hashTableEntry = (HashTableEntry) o;
		String key = (String) hashTableEntry.getKey();
		int index = Integer.parseInt(key);
		categories[index] = new StringVector ((String) hashTableEntry.getValue());
	}

  /**
   * Returns true as soon as any slot is non-null.
   */
  public boolean hasCategories(){
  	
	  for(int i=0;i<categories.length;i++){
		
		  if(categories[i]!=null) 
			  return true;

	  }
	  return false;
  }

	/**
	 * Factory that JiBX calls to get an empty rule before unmarshalling into it.
	 */
	public static GuiStateRule JiBX_XMLbindings_newinstance_1_0(UnmarshallingContext context) throws JiBXException {
		return new GuiStateRule();
	}

	/**
	 * Reads child elements until the enclosing element ends, each taken as a HashTableEntry;
	 * pushObject and popObject keep this rule as the current object while its children are read.
	 */
	public final void JiBX_XMLbindings_unmarshal_1_0(UnmarshallingContext context) throws JiBXException {
		context.pushObject(this);
		while (!context.isEnd()) {
			addToCategoriesList(context.unmarshalElement());
		}
		context.popObject();
	}

	/**
	 * Writes each filled slot as its HashTableEntry; an item with no JiBX binding stops
	 * marshalling with a JiBXException naming its type.
	 */
	public final void JiBX_XMLbindings_marshal_1_0(MarshallingContext context) throws JiBXException {
		context.pushObject(this);
		Iterator iterator = categoriesListIterator();
		while (iterator.hasNext()) {
			Object o = iterator.next();
			if (!(o instanceof IMarshallable)) {
				String s = "Collection item of type " + (o != null ? o.getClass().getName() : "NULL") + " has no binding defined";
				throw new JiBXException(s);
			}
			((IMarshallable) o).marshal(context);
		}
		context.popObject();
	}

}
