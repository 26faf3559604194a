package dortanor.server.correlation;

import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

public class CorrelationStatistics {
    
    /**
     * The logger is keyed to EventTopologyRulesManager's class name, so these lines come out under
     * that category, not under CorrelationStatistics.
     */
    static final Category cat = Category.getInstance(EventTopologyRulesManager.class.getName());
    
    /**
     * Column widths for padWithBlanks. Values longer than the width are never cut, so columns only
     * line up for short names.
     */
    public static final int NAME_LENGTH = 45;
    public static final int TIME_LENGTH = 6;
    public static final int COUNT_LENGTH = 4;
    public static final int OBJECTS_LENGTH = 5;
    public static final int MESSAGE_LENGHT = 40;
    
    /**
     * Index of the PQL result table inside the event's data vector. statistics() expects element 2
     * to be a Hashtable keyed by node number.
     */
    private static final int PQL_DATA_POSTION_IN_VECTOR = 2;
    
    /**
     * Print the time and the data that correlated for this topology rule
     * @param eventMessage
     *                     the event to correlate
     * @param rawEventSHV
     *                    the results
     * @param startTime
     *                  the time before we started to fetch the raw events 
     * @param statistics
     *                   some statistics strings 
     * @param rule 
     *             attributes of the rule
     * @param ruleName
     *                 the rule name
     */
    public void statistics(EventMessage eventMessage, ObjectStateHolderVector rawEventSHV, long startTime, String statistics, String ruleName, EventTopologyRuleAttr rule) {
        // Sums the size of every trigger node's result vector. For example, nodes 1 and 3 with 2
        // and 5 objects give triggerNum 7. Nodes with no entry in pqlRes add nothing.
        int triggerNum = 0;
        Vector data = (Vector)eventMessage.getData();
        Hashtable pqlRes = (Hashtable)data.get(PQL_DATA_POSTION_IN_VECTOR);

        String eventId = eventMessage.getEventId();
        
        for(Iterator iter = rule.getTriggerNodeNumbers().keySet().iterator(); iter.hasNext();){
            Integer nodeNumber = (Integer) iter.next();
            
            ObjectStateHolderVector triggerOSHV = (ObjectStateHolderVector)pqlRes.get(nodeNumber);
            if (triggerOSHV != null) {
                triggerNum += triggerOSHV.size();
            }            
        }
        // Elapsed time runs from startTime to now, so it includes the fetch of raw events as well
        // as the trigger count above.
        printStat(eventId, triggerNum, System.currentTimeMillis() - startTime, rawEventSHV.size(), statistics, ruleName);
    }
    
    /**
     *  fill value string with blanks to size of length
     *
     * @param value the string to pad
     * @param length the length to pad the string to
     * @return the padded string
     */
    String padWithBlanks(String value, int length){
        // With a negative or zero dif the string comes back unchanged. For example, "abc" padded
        // to 6 gives "abc" plus three blanks, while a 50-character name at NAME_LENGTH stays 50
        // long.
        int dif = length - value.length();
        if (dif > 0){
            for (int i=0; i< dif; i++){
                value = value + " ";
            }
        }
        return value;
    }
    
    /**
     * if info is enabled, print information on new rule added
     * @param isActive
     *                 true if the new rule is active, false else.
     * @param totalTime
     *                 total time took to load the new rule
     * @param ruleName
     *                 rule name
     */
    public void printAddRule(boolean isActive, long totalTime, String ruleName){
        // The early return skips the padding work when info is off. The second isInfoEnabled check
        // below always passes once this one has.
        if (!cat.isInfoEnabled()) return;
        
        String name = padWithBlanks(ruleName, NAME_LENGTH);
        String message;
        if (isActive){
            message = padWithBlanks("ADDED NEW ACTIVE RULE", MESSAGE_LENGHT);
        }else{
            message = padWithBlanks("ADDED NEW INACTIVE RULE", MESSAGE_LENGHT);
        }
        if (cat.isInfoEnabled()) cat.info(message + name + " took " +totalTime + " milliSeconds");
    }
    
    /**
     * print statistics on the remove rule
     * @param totalTime
     *                 total time to remove the rule
     * @param ruleName
     *                 the rule name
     */
    public void printRemoveRule(long totalTime, String ruleName){
        if (!cat.isInfoEnabled()) return;
        
        String name = padWithBlanks(ruleName, NAME_LENGTH);
        String message = padWithBlanks("REMOVED RULE", MESSAGE_LENGHT);
        if (cat.isInfoEnabled()) cat.info(message + name + " took " +totalTime + " milliSeconds");
    }
    
    /**
     * print statistics on the correlation work
     * @param eventId
     *                the event id
     * @param triggerNum
     *                   number of triggers found for the rule
     *@param time
     *            time it took to correlate the event 
     * @param rawEevents
     *                   number of raw events created
     * @param statistics                  
     *                  the statistics string to print
     *@param ruleName
     *            store the name of the rule    
     */
    private void printStat(String eventId, int triggerNum, long time, int rawEevents, String statistics, String ruleName){
        // printStat is reached only from statistics(), so the trigger count is already computed
        // before this guard can skip logging.
        if (!cat.isInfoEnabled()) return;
        
        String name = padWithBlanks(ruleName, NAME_LENGTH);
        String message = padWithBlanks("ACTION SUMMERY FOR RULE", MESSAGE_LENGHT);
        if (cat.isInfoEnabled()) cat.info(message + name + " event id: "+eventId+ " amount of triggers: "+
                triggerNum+" total time: "+time+" total rawevent amount: "+rawEevents+" "+statistics);
    }
    

    
    /**
     * print statistics on the update of the rule
     * @param isActive
     *                 whether the rule is active or inactive after the update
     * @param totalTime
     *                 the time it took to update this rule
     * @param ruleName
     *                 the rule name
     */
    public void printUpdateRule(boolean isActive, long totalTime, String ruleName){
        if (!cat.isInfoEnabled()) return;
        
        String name = padWithBlanks(ruleName, NAME_LENGTH);
        String message;
        if (isActive) message = padWithBlanks("UPDATE RULE (new active)", MESSAGE_LENGHT);
        else 	      message = padWithBlanks("UPDATE RULE (new inactive)", MESSAGE_LENGHT);
        if (cat.isInfoEnabled()) cat.info(message + name + " took " +totalTime + " milliSeconds");
    }
    
    /**
     * print information of the created raw events
     * 
     * @param ruleName
     *                 the rule name
     */
    public void printAddedRawEvents(ObjectStateHolderVector rawEventSHV, String ruleName){
        // toXmlString on the whole raw event vector can be large, so it is built only when info
        // logging is on.
        if (!cat.isInfoEnabled()) return;
        
        String name = padWithBlanks(ruleName, NAME_LENGTH);
        String message = padWithBlanks("AFTER SAVING "+rawEventSHV.size()+" EVENTS for rule", MESSAGE_LENGHT);
        if (cat.isInfoEnabled()) cat.info(message + name + " raw events: "+ rawEventSHV.toXmlString());
    }
    
    
    /**
     * print notification of beginning of calculation of the event message
     * @param eventMessage
     *                     the event message to work on
     */
    public void printGotEvent(EventMessage eventMessage){
        if (!cat.isInfoEnabled()) return;
        
        String message = padWithBlanks("START WORKING, GOT EVENT", MESSAGE_LENGHT);
        if (cat.isInfoEnabled()) cat.info(message + eventMessage);
    }
    
    /**
     * print time took for getRelatives correlation phase
     * @param time
     *            the time to print
     */
    public void printGetRelativesTime(long time){
        if (!cat.isInfoEnabled()) return;
        
        String message = padWithBlanks("GET RELATIVES TIME", MESSAGE_LENGHT);
        if (cat.isInfoEnabled()) cat.info(message + time + " milliSeconds");
    }
    
    /**
     * print notification of end of correlation
     * 
     * @param eventMessage
     *                     the event massage that worked upon
     * @param time
     *            total time took to correlate this message 
     */
    public void printEndCalcEvent(EventMessage eventMessage, long time){
        if (!cat.isInfoEnabled()) return;
        
        String message = padWithBlanks("END CALC FOR EVENT", MESSAGE_LENGHT);
        if (cat.isInfoEnabled()) cat.info(message + eventMessage + " LASTED FOR " + time + " milliSeconds");
    }
}
