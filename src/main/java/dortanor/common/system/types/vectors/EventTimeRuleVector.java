/*
 * Holds EventTimeRule objects in an ordered vector and converts them to and from
 * ObjectStateHolderVector form, either parsed from XML or given directly. Loading orders the
 * holders by their eventtimerules_order attribute and wraps each one in an EventTimeRule.
 * Exporting writes each rule's 1-based position back into that attribute, so list order survives a
 * round trip. toDb builds the same shape as toObjectStateHolderVector, then replaces each entry
 * with the rule's database form.
 */
package dortanor.common.system.types.vectors;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventTimeRule;

import java.io.Serializable;

import org.apache.log4j.Category;

/**
 * <p>Title: EventTimeRuleVector</p>
 * <p>Description: Collection of EventTimeRule.</p>
 */
public final class EventTimeRuleVector extends BaseVector implements Serializable {
    
    /**
     * Used by both export methods when the order attribute cannot be set on a holder; that holder
     * is still exported, without the order.
     */
    private static final Category cat=Category.getInstance(EventTimeRuleVector.class.getName());
    
    public EventTimeRuleVector() {
    }
    
    
    /**
     *  Constructor
     * @param eventTimeRuleSHVXml
     *  string that contains the xml representation of the EventTimeRule Vector
     *  @throws DortanorException
     */
    public EventTimeRuleVector(String eventTimeRuleSHVXml) throws DortanorException {
        // A null XML string leaves the vector empty, the same as the no-argument constructor.
        if (eventTimeRuleSHVXml != null) {
            ObjectStateHolderVector eventTimeRuleSHV = null;
            
            try {
                eventTimeRuleSHV = ObjectStateHolderVector.parseXml(eventTimeRuleSHVXml, false);
            } catch (Exception ex) {
                // A parse failure of any kind is rethrown as DortanorException, and the message
                // carries the full XML text.
                throw new DortanorException("Failed to convert " + eventTimeRuleSHVXml + " to OSHV" + ex);
            }
            
            init(eventTimeRuleSHV);
        }
    }
    
    /**
     *  Constructor
     * @param eventTimeRuleSHV
     * ObjectStateHolderVector holding the event time rules
     */
    public EventTimeRuleVector(ObjectStateHolderVector eventTimeRuleSHV) throws DortanorException {
        init(eventTimeRuleSHV);
    }
    
    /**
     *  method init, init the EventTimeRuleVector from ObjectStateHolderVector,
     *  sorted by rule order
     * @param eventTimeRuleSHV
     * ObjectStateHolderVector holding the event time rules
     */
    private void init(ObjectStateHolderVector eventTimeRuleSHV) throws DortanorException {
        // Null or empty input also leaves the vector empty.
        if (eventTimeRuleSHV != null && !eventTimeRuleSHV.isEmpty()) {
            EventTimeRule eventTimeRule;
            ObjectStateHolder eventTimeRuleSH;
            int iSize = 0;
            // Sorting first means add(index, ...) fills positions in rule order: holders carrying
            // orders 3, 1, 2 end up at positions 0, 1, 2 as the rules with orders 1, 2, 3.
            eventTimeRuleSHV.sort("eventtimerules_order");
            iSize = eventTimeRuleSHV.size();
            for (int index = 0; index < iSize; index++) {
                eventTimeRuleSH = eventTimeRuleSHV.get(index);
                eventTimeRule = new EventTimeRule(eventTimeRuleSH);
                add(index,eventTimeRule);
            }
        }
    }
    
    
    public final EventTimeRule get( int i ) {
        return (EventTimeRule)getBase(i);
    }

    public final void add( EventTimeRule eventTimeRule ) {
        super.add(eventTimeRule);
    }

    public final void set( int i, EventTimeRule eventTimeRule ) {
        if( i <= size() ) {
            super.setBase(i,eventTimeRule);
        }
    }

    /**
     * remove element at index i
     */
    public final EventTimeRule remove( int i ){
        return (EventTimeRule)removeBase(i);
    }

    public final boolean remove( EventTimeRule eventTimeRule ){
        return removeBase(eventTimeRule);
    }
    
    /**
	 * @return ObjectStateHolderVector of the rules' db representations, each with its order
	 */
	public final ObjectStateHolderVector toDb() {
		
		// The object-state-holder form is built first only to get a vector with one entry per
		// rule; set(index, ...) below overwrites each entry with the database form.
		ObjectStateHolderVector eventTimeRuleSHV = toObjectStateHolderVector();
		
		EventTimeRule eventTimeRule;
		int iSize = size();
		for (int index = 0; index < iSize; index++) {
			eventTimeRule = get(index);
			ObjectStateHolder eventTimeRuleSH = eventTimeRule.toDb();
			try {
				// The stored order is index + 1, so the first rule gets 1; init relies on this
				// attribute to restore the order on reload.
				eventTimeRuleSH.setAttribute(AttributeSHFactory
								.createAttributeStateHolder("eventtimerules_order",	new Integer(index + 1)));
			} catch (Exception ex) {
				cat.error("EventTimeRuleVector toObjectStateHolderVector() failed", ex);
			}
			
			eventTimeRuleSHV.set(index, eventTimeRuleSH);
		}
		
		return eventTimeRuleSHV;
	}
    
    /**
     * @return ObjectStateHolderVector of the rules, each with its order
     */
    public final ObjectStateHolderVector toObjectStateHolderVector() {
        
        ObjectStateHolderVector eventTimeRuleSHV = new ObjectStateHolderVector();
        
        EventTimeRule eventTimeRule;
        int iSize = size();
        for (int index = 0; index < iSize; index++) {
            eventTimeRule = get(index);
            ObjectStateHolder eventTimeRuleSH = eventTimeRule.toObjectStateHolder();
            try {
                
                // Same 1-based order as toDb; if setting it throws, the error is logged and the
                // holder is still added, without an order.
                eventTimeRuleSH.setAttribute(AttributeSHFactory
                        .createAttributeStateHolder("eventtimerules_order", new Integer(index + 1)));
            } catch (Exception ex) {
                cat.error("EventTimeRuleVector toObjectStateHolderVector() failed", ex);
            }
            eventTimeRuleSHV.add(index, eventTimeRuleSH);
        }
        return eventTimeRuleSHV;
        
    }

    public final String toString() {
        EventTimeRule eventTimeRule;
        // The result starts with a newline and joins each rule's text with no separator, so an
        // empty vector yields just "\n".
        String eventTimeRules = "\n";
        if( this.size() > 0 ) {
            for (int i =0; i < size() ; i++ ) {
                eventTimeRule = get(i);
                eventTimeRules += eventTimeRule.toString();
            }
        }
        return eventTimeRules;
    }
}
