/*
 * Accumulates per-rule counters of updated and deleted objects and links, plus transaction
 * timings, and writes them as one padded debug line. addEvent is the only entry that changes the
 * counters, and it splits every event into a normal or a retroactive branch. Retroactive events
 * are added to the general update and delete totals as well as to their own counters. Only normal
 * events count as received events and feed the running average and max time; retroactive events
 * feed only their own max time.
 */
package dortanor.common.system.types.logicalobjects;

import org.apache.log4j.Category;

/**
 * Holds the logic objects statistics.
 * One instance of this class per RuleName. 
 *
 */
public class LoStatistics {

    /**
     * Defines the java log4j category category
     */
    private static final Category catStat = Category.getInstance("logicObjStatistics");
    
    /**
     * NAME_LENGTH, TIME_LENGTH and COUNT_LENGTH are the minimum column widths that printStatistics
     * passes to padWithBlanks, so the values line up across rules.
     */
    public static final int NAME_LENGTH = 45;
    public static final int TIME_LENGTH = 8;
    public static final int MESSAGE_LENGHT = 40;
    public static final int COUNT_LENGTH = 8;
    
    /* counters*/
    private int gotEvents;
    /**
     * These four totals include retroactive events too, which is why the log labels the retro
     * totals as inside the total.
     */
    private int updateObjects;
    private int updateLinks;
    private int deletedObjects;
    private int deletedLinks;
    /**
     * Running average of normal transaction times only, kept in truncated integer form, so
     * rounding loss compounds from event to event.
     */
    private long transactionAverageTime;
    /**
     * Starts at zero and only rises, so non-positive times never change it.
     */
    private long transactionMaxTime;
    
    /* RuleName */
    private String ruleName;
    
    /* retroactive total counter + counters*/
    private int retroactive;
    private long retroMaxTime;
    private int retroUpdateObjects;
    private int retroUpdateLinks;   
    private int retroDeletedObjects;
    private int retroDeletedLinks;
    
    /**
     * All counters start at zero. ruleName is printed as the first column, and a null name would
     * fail in padWithBlanks when debug logging is on.
     */
    public LoStatistics (String ruleName) {
        this.gotEvents = 0;
        this.updateObjects = 0;
        this.updateLinks = 0;
        this.deletedObjects = 0;
        this.deletedLinks = 0;
        this.transactionAverageTime = 0;
        this.transactionMaxTime = 0;
        
        this.ruleName = ruleName;
        
        this.retroactive = 0;
        this.retroMaxTime = 0;
        this.retroUpdateObjects = 0;
        this.retroUpdateLinks = 0;
        this.retroDeletedObjects = 0;
        this.retroDeletedLinks = 0;
    }
    
    public void addEvent(int updatedObjects, int updatedLinks,
                            int deletedObjects, int deletedLinks,
                            long totalTransTime, boolean retro) {
        
        this.updateObjects += updatedObjects;
        this.updateLinks += updatedLinks;
        this.deletedObjects += deletedObjects;
        this.deletedLinks += deletedLinks;
        // gotEvents must be incremented before calcAverageTime, which divides by it; on the first
        // event a zero count would divide by zero.
        if (!retro) {
            // we calculate and set the maxTime and average time here
            this.gotEvents += 1;
            calcAverageTime(totalTransTime);
            setMaxTime(totalTransTime);
        }
        
        // The update and delete totals above have already been increased by this point, so the
        // retro counters are a subset of them.
        if (retro) {
            this.retroactive += 1;
            this.retroUpdateObjects += updatedObjects;
            this.retroUpdateLinks += updatedLinks;
            this.retroDeletedObjects += deletedObjects;
            this.retroDeletedLinks += deletedLinks;
            setRetroMaxTime(totalTransTime);
        }
        
    }

    // retrieve information for logging
    public int getReceivedEvents() {
        return this.gotEvents;
    }
     
    public int getUpdatedObjectsAndLinks() {
        return getUpdatedObjects() + getUpdatedLinks();
    }
    
    public int getDeletedObjectsAndLinks() {
        return getDeletedObjects() + getDeletedLinks();
    }
    
    public int getUpdatedObjects() {
        return this.updateObjects;
    }
    
    public int getUpdatedLinks() {
        return this.updateLinks;
    }
    
    public int getDeletedLinks() {
        return this.deletedLinks;
    }
    
    public int getDeletedObjects() {
        return this.deletedObjects;
    }
    
    public long getAverageTime() {
        return this.transactionAverageTime;
    }
    
    public long getMaxTime() {
        return this.transactionMaxTime;
    }
    
    public long getRetroMaxTime() {
        return this.retroMaxTime;
    }
    
    // set the object parameter
    public void setAverageTime(long averageTime) {
        // calcAverageTime reads this value back and weights it by the prior event count, so an
        // externally set value is treated as the average of all earlier events.
        this.transactionAverageTime = averageTime;
    }
    
    /**
     * Reconstructs the previous sum from the stored average, then divides by the new count.
     * Example: with an average of 10 after two events and a new time of 16, the count is 3, the
     * sum is 10*2+16=36 and the average is 12. Times 5 and then 6 give (5*1+6)/2=5 because of
     * truncation.
     */
    private void calcAverageTime(long totalTransTime) {
        // avgTime = (averageTime * (x - 1) + transactionTotalTime) / x
         
        // get all the time till now
        long allTransTimeTillNow = getAverageTime() * (getReceivedEvents() - 1 );
        
        // adding the time of the last transaction
        // to get the entire time
        long allTransTime = allTransTimeTillNow + totalTransTime;        
        
        // set the new average time to the object
        setAverageTime(allTransTime / getReceivedEvents());
        
    }
    
    private String getRuleName() {
        return this.ruleName;
    }
    
    private void setMaxTime(long totalTransTime) {
        if (getMaxTime() < totalTransTime) {
            this.transactionMaxTime = totalTransTime;
        }
    }
    
    /**
     * Tracks the largest retroactive time separately; it also starts at zero and only rises.
     */
    private void setRetroMaxTime(long totalTransTime) {
        if (getRetroMaxTime() < totalTransTime) {
            this.retroMaxTime = totalTransTime;
        }
    }
    
    // retrieve information for retro
    private int getRetroCount() {
        return retroactive;
    }
    
    private int getRetroUpdatedObjAndLinks() {
        return getRetroUpdatedLinks() + getRetroUpdatedObjects();
    }
    
    private int getRetrDeletedObjAndLinks() {
        return getRetroDeletedObjects() + getRetroDeletedLinks();
    }
    
    public int getRetroUpdatedObjects() {
        return retroUpdateObjects;
    }
    
    public int getRetroUpdatedLinks() {
        return retroUpdateLinks;
    }
    
    public int getRetroDeletedLinks() {
        return retroDeletedLinks;
    }
    
    public int getRetroDeletedObjects() {
        return retroDeletedObjects;
    }
    
    /**
     * The whole line is built only when the category's debug level is enabled, so counters cost
     * nothing to format otherwise. Counts followed by "," or ")" get one extra column so the
     * punctuation does not eat into the number's width.
     */
    public void printStatistics() {
            
            if (catStat.isDebugEnabled()) {
                String name = padWithBlanks(getRuleName(), NAME_LENGTH);
                String amountOfEvents = padWithBlanks(Integer.toString(getReceivedEvents()), COUNT_LENGTH);
                String amountOfUpdated = padWithBlanks(Integer.toString(getUpdatedObjectsAndLinks()), COUNT_LENGTH);
                String objs = padWithBlanks(Integer.toString(getUpdatedObjects()) + ",", COUNT_LENGTH + 1);
                String links = padWithBlanks(Integer.toString(getUpdatedLinks()) + ")", COUNT_LENGTH + 1);
                String amountOfDeleted = padWithBlanks(Integer.toString(getDeletedObjectsAndLinks()), COUNT_LENGTH);
                String delObjs = padWithBlanks(Integer.toString(getDeletedObjects()) + ",", COUNT_LENGTH + 1);
                String delLinks = padWithBlanks(Integer.toString(getDeletedLinks()) + ")", COUNT_LENGTH + 1);
                String averageTime = padWithBlanks(Long.toString(getAverageTime()), TIME_LENGTH);
                String maxTime = padWithBlanks(Long.toString(getMaxTime()), TIME_LENGTH);
                String retro = padWithBlanks(Long.toString(getRetroCount()), COUNT_LENGTH);
                String amountOfRetroUpdated = padWithBlanks(Integer.toString(getRetroUpdatedObjAndLinks()), COUNT_LENGTH);
                String retroObjs = padWithBlanks(Integer.toString(getRetroUpdatedObjects()) + ",", COUNT_LENGTH + 1);
                String retroLinks = padWithBlanks(Integer.toString(getRetroUpdatedLinks()) + ")", COUNT_LENGTH + 1);
                String amountOfRetroDel = padWithBlanks(Integer.toString(getRetrDeletedObjAndLinks()), COUNT_LENGTH);
                String retroDelObjs = padWithBlanks(Integer.toString(getRetroDeletedObjects()) + ",", COUNT_LENGTH + 1);
                String retroDelLinks = padWithBlanks(Integer.toString(getRetroDeletedLinks()) + ")", COUNT_LENGTH + 1);
                String retroTime = padWithBlanks(Long.toString(getRetroMaxTime()), TIME_LENGTH);
                
                final String message =
                            "Rule name: " + name + 
                            "Total trigger events: " +
                            amountOfEvents +
                            "Total updated objects & links: " +
                            amountOfUpdated +
                            "(objects:" +
                            objs +
                            "links:" +
                            links +
                            "Total deleted objects & links: " +
                            amountOfDeleted + 
                            "(objects:" + 
                            delObjs +
                            "links:" +
                            delLinks +
                            "Average time: " +
                            averageTime +
                            "Max time: " +
                            maxTime +
                            "Total retroactive perform: " +
                            retro +
                            "Total retro updated obj&links (inside total): " +
                            amountOfRetroUpdated +
                            "(objects:" +
                            retroObjs +
                            "links:" +
                            retroLinks +
                            "Total retro deleted obj&links (inside total): " +
                            amountOfRetroDel +
                            "(objects:" +
                            retroDelObjs +
                            "links:" +
                            retroDelLinks +
                            "Max retro time: " +
                            retroTime;
                            
                catStat.debug(message);
            }
    }
    
    /**
     * Right-pads with spaces up to length and never truncates. Example: "12" with length 8 becomes
     * "12" plus six spaces, while a 50-character rule name with length 45 is returned unchanged.
     */
    String padWithBlanks(String text, int length) {
        int dif = length - text.length();
        if (dif > 0) {
            for (int i = 0; i < dif; i++) {
                text = text + " ";     
            }
        }
        
        return text;
    }
    

    
}
