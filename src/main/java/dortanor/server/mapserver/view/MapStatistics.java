/*
 * Collects counters for a map view: high-water marks of event sizes, counts of active inserts,
 * updates and deletes, and the count and minimum, maximum and latest duration of rebuilds.
 * toString reports only the rebuild figures.
 */
package dortanor.server.mapserver.view;

import org.apache.log4j.Category;

public class MapStatistics {
   protected static Category cat = Category.getInstance(PqlNodeInfo.class.getName());
    // debug stuff
    private int maxInPqlEvent = 0;
    private int maxInUserEvent = 0;
    
    private int activeEventInsert = 0;
    private int activeEventUpdate = 0;
    private int activeEventDelete = 0;
 
	private int numberOfRebuilds=0;
	private long maxRebuildTime =0;
	private long minRebuildTime =0;
	private long lastRebuildTime =0;

    /**
     * Keeps the largest value seen; because it starts at 0, negative values never register.
     */
    public void checkMaxPqlEvent(int pqlevent) {
        if (pqlevent > this.maxInPqlEvent)
            maxInPqlEvent = pqlevent;
    }

    public void checkMaxUserEvent(int userevent) {
        if (userevent > this.maxInUserEvent)
            maxInUserEvent = userevent;
    }
    
    public void addActiveEventInsert(){
		this.activeEventInsert ++;
	}
    public void addActiveEventUpdate(){
		this.activeEventUpdate ++;
	}
    public void addActiveEventDel(){
		this.activeEventDelete ++;
	}
    
    public String toString(){
        String st = new StringBuffer().append("total calc number=").append(numberOfRebuilds).append("\t\t\t").append("Min time=").append(minRebuildTime).append("\t\t\t\t").append("Max time=").append(maxRebuildTime).append("\t\t\t\t").append("Last time=").append(lastRebuildTime).toString();
        return st;
    }
    
    public void DoRebuild(long reBuildtime){
    	
    	this.numberOfRebuilds++;
    	lastRebuildTime =reBuildtime;
    	// Min and max both at 0 means no rebuild has been recorded yet. For example, times of 40,
    	// then 25, then 90 give min 25, max 90 and last 90. A recorded time of 0 keeps both at 0,
    	// so the next call is treated as the first again.
    	if((minRebuildTime==0)&&(maxRebuildTime ==0)){
    		minRebuildTime=reBuildtime;
    		maxRebuildTime=reBuildtime;
    		return;
    	}
    	if(reBuildtime < minRebuildTime){
    		minRebuildTime=reBuildtime;
    	}
    	if(reBuildtime > maxRebuildTime){
        	maxRebuildTime=reBuildtime;
    	}	
    }


}
