/*
 * Counts, for each status category, how many map symbols are at each state value, and turns those
 * counts into an ObjectStateHolder. Callers feed symbols one at a time through addSymbol, which
 * fills categoriesStates. They then call toOSH, which reads both tables and emits the name lists
 * plus per-name detail vectors with counts and integer percentages. Both tables map a name to a
 * nested Hashtable from Integer state to Integer symbol count. Hashtable enumeration order is
 * unspecified, so the order of names and indicators in the output is not fixed.
 */
package dortanor.server.mapserver.symbols;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.server.mapserver.view.MapView;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Category;

public class LayerStatesHolder   {
	
	/**
	 * Admin states are tallied in categoriesStates under this key, next to the real category
	 * names, so a category with this exact name would share its counts.
	 */
	private static final String ADMINSTATE = "adminstate";    
	protected static Category cat = 
		Category.getInstance(LayerStatesHolder.class.getName());


	// mapping between the different categories and their states
	Hashtable categoriesStates = new Hashtable();    
	/**
	 * Has the same name-to-(state-to-count) shape as categoriesStates; its keys are written out as
	 * lshSloDuration values.
	 */
	Hashtable sloStates = new Hashtable();
	public LayerStatesHolder() {
		super();
	}
	
	/**
	 * Adds one count per category of the symbol, using its mapped status, and always one count for
	 * its admin state. Calling it twice for the same symbol counts that symbol twice.
	 */
	public void addSymbol(MapSymbolNode symbol, MapView view) {
		for(Iterator ee = symbol.getCategoriesNames(); ee.hasNext();) {
			String categoryName = (String)ee.next();
			int operState = symbol.getStatusWithMapping(categoryName);
			addStates(categoryName,new Integer(operState));
		}
		int adminState = symbol.getAdminState();
		addStates(ADMINSTATE, new Integer(adminState));
	}  
	
	private void addStates(String categoryName, Integer operState) {
		add(categoryName,operState,categoriesStates);    
	}
	
	/**
	 * Creates the nested table the first time a name is seen, then increments the count for the
	 * state. For example, {2→3} with state 2 becomes {2→4}, and a new state 5 then gives {2→4,
	 * 5→1}. Integer keys match by value, so the fresh Integer passed on each call still finds the
	 * existing entry.
	 */
	private void add(String categoryName, Integer operState, Hashtable table) {
		Hashtable states;
		if (table.containsKey(categoryName)) {
			states = (Hashtable) table.get(categoryName);
		} else {
			states = new Hashtable();
			table.put(categoryName,states);
		}

		if (states.containsKey(operState)) {
			Integer val = (Integer)states.get(operState);
			int newVal = val.intValue()+1;
			states.put(operState,new Integer(newVal));
		} else {
			states.put(operState,new Integer(1));
		}

	}
	
	/**
	 * lshEmpty is set only when categoriesStates has no names. Since addSymbol always records an
	 * admin state, this happens only if addSymbol was never called. A
	 * DortanorIllegalParameterException is logged, and the holder is returned with whatever
	 * attributes were set before the failure.
	 */
	public ObjectStateHolder toOSH() {
		ObjectStateHolder osh = new ObjectStateHolder("layerStatesHolder",7);        
		try {
			String[] namesTmp = (String[])categoriesStates.keySet().toArray(new String[categoriesStates.keySet().size()]);        
			StringVector catNames = new StringVector(namesTmp);
			osh.setAttribute(new AttributeStateHolder("lshCategoriesNames",catNames));
			String[] slonamesTmp = (String[])sloStates.keySet().toArray(new String[sloStates.keySet().size()]);
			StringVector slocatNames = new StringVector(slonamesTmp);
			osh.setAttribute(new AttributeStateHolder("lshSloNames",slocatNames));
			osh.setAttribute(new AttributeStateHolder("lshCategoriesDetails",getCategoriesOSHV()));        
			osh.setAttribute(new AttributeStateHolder("lshSloDetails",getSloOSHV()));        
			if (catNames.size() == 0)
				osh.setAttribute(new AttributeStateHolder("lshEmpty",Boolean.valueOf(true)));        
		} catch(DortanorIllegalParameterException e) {
			cat.error("LayerStatesHolder toOSH ",e);
		}
		return osh;
	}
	/**
	 * Builds one lshSlo holder per duration key. Each indicator carries a truncated percentage and
	 * is set on the category under the same name, indicator_data. Unlike the category details,
	 * these percentages are not corrected to add up to 100.
	 */
	private ObjectStateHolderVector getSloOSHV() {
		ObjectStateHolderVector oshv = new ObjectStateHolderVector();       
		
		
		try {
			Enumeration ee = sloStates.keys();
			while (ee.hasMoreElements()) {
				String currentCategoryName = (String) ee.nextElement();            
				ObjectStateHolder category = new ObjectStateHolder("lshSlo",7);
				category.setAttribute(new AttributeStateHolder("lshSloDuration",currentCategoryName));            
				Hashtable states = (Hashtable) sloStates.get(currentCategoryName);
				
				int totalNumberOfSymbols = sumValuses(states);
				Enumeration ss = states.keys();
				while (ss.hasMoreElements()) {
					Integer sevirity = (Integer) ss.nextElement();
					Integer numOfSymbols = (Integer) states.get(sevirity);
					// Integer division truncates: 1 symbol out of 3 gives 33. The zero guard keeps
					// an empty total from dividing by zero.
					int present = (totalNumberOfSymbols==0)? 0 : numOfSymbols.intValue()*100/totalNumberOfSymbols;                
					ObjectStateHolder data = new ObjectStateHolder("indicator",7);
					data.setAttribute(new AttributeStateHolder("indicator_precent",new Integer(present)));
					data.setAttribute(new AttributeStateHolder(String.valueOf(sevirity),numOfSymbols));
					category.setAttribute(new AttributeStateHolder("indicator_data",data));
				}            
				oshv.add(category);
			}
	} catch(DortanorIllegalParameterException e) {
		cat.error("getCategoriesOSHV ",e);
	}
	return oshv;
}

	/**
	 * Builds one lshCategory holder per category. Each holds a vector of indicators, one per
	 * state, with severity, count and percentage.
	 */
	private ObjectStateHolderVector getCategoriesOSHV() {
		ObjectStateHolderVector oshv = new ObjectStateHolderVector();       
		
		
		try {
			Enumeration ee = categoriesStates.keys();
			while (ee.hasMoreElements()) {
				String currentCategoryName = (String) ee.nextElement();            
				ObjectStateHolder category = new ObjectStateHolder("lshCategory",7);
				category.setAttribute(new AttributeStateHolder("lshCategoryName",currentCategoryName));            
				Hashtable states = (Hashtable) categoriesStates.get(currentCategoryName);
				ObjectStateHolderVector alldata = new ObjectStateHolderVector();            
				category.setAttribute(new AttributeStateHolder("indicator_data",alldata));
				int totalNumberOfSymbols = sumValuses(states);
				int totalPrecent = 0;
				Enumeration ss = states.keys();
				while (ss.hasMoreElements()) {
					Integer sevirity = (Integer) ss.nextElement();
					ObjectStateHolder data = new ObjectStateHolder("indicator", 7);
					Integer numOfSymbols = (Integer) states.get(sevirity);
					// Example with counts 1, 1 and 1: each gives 33, and the running total reaches
					// 99 before the correction below. Counts are at least 1 once stored, so the
					// total is never 0 inside this loop.
					int present = (totalNumberOfSymbols==0)? 0 : numOfSymbols.intValue()*100/totalNumberOfSymbols;              
					totalPrecent += present;
					data.setAttribute(new AttributeStateHolder("severity",sevirity));
					data.setAttribute(new AttributeStateHolder("count",numOfSymbols));                
					// the last entry takes the rounding remainder so the percentages add up to 100
					if (!ss.hasMoreElements() && totalPrecent != 100)
						present += 100 - totalPrecent;
					data.setAttribute(new AttributeStateHolder("indicator_precent",new Integer(present)));
					alldata.add(data);
				}
				oshv.add(category);
			}
		} catch(DortanorIllegalParameterException e) {
			cat.error("getCategoriesOSHV ",e);
		}
		return oshv;
	}
	/**
	 * Returns the number of symbols recorded for one name by adding every state's count, for
	 * example {2→4, 5→1} gives 5.
	 */
	private int sumValuses(Hashtable table) {
		int sum = 0;
		Enumeration ee = table.elements();
		while (ee.hasMoreElements()) {
			Integer cur = (Integer) ee.nextElement();
			sum+=cur.intValue();
		}              
		
		return sum;
	}
	
}
