/*
 * Builds per-category attribute names by placing the category between the prefix "a_" and a fixed
 * suffix. The storage operations required by ActiveEventStorage write nothing and return an empty
 * vector, an empty id vector or zero.
 */
package dortanor.server.events.activeevent.storage.impl.cmdb;

import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.server.events.activeevent.storage.ActiveEventStorage;

import java.util.Hashtable;
import java.util.Vector;

public class ActiveEventCmdbStorage implements ActiveEventStorage {
	
	/**
     * Get Operation state attribute name for a specific category
     * @param category
     * @return String
     */
    public String getOperStateAttrNameByCategory(String category)
    {
        // A category of "host" gives "a_hoststate". No separator is added, and a null category is
        // appended as the text "null", giving "a_nullstate".
        StringBuffer operateStateAttrName = new StringBuffer();
        operateStateAttrName.append("a_")
                .append(category)
                .append("state");
        return operateStateAttrName.toString();
    }
    
    /**
     * Get Correlation state attribute name for a specific category
     * @param category
     * @return String
     */
    public String getCorrStateAttrNameByCategory(String category)
    {
        
        // Same pattern with the "corrstate" suffix: "host" gives "a_hostcorrstate".
        StringBuffer correlationStateAttrName = new StringBuffer();
        correlationStateAttrName.append("a_")
                .append(category)
                .append("corrstate");
        return correlationStateAttrName.toString();
    }
    
    /**
     * Get "is new" attribute name for a specific category
     * @param category
     * @return String
     */
    public String getIsNewAttrNameByCategory(String category)
    {
        
        // Same pattern with the "isnew" suffix: "host" gives "a_hostisnew".
        StringBuffer correlationStateAttrName = new StringBuffer();
        correlationStateAttrName.append("a_")
                .append(category)
                .append("isnew");
        return correlationStateAttrName.toString();
    }
    
	public void updateActiveEventToDb(Hashtable activeEvent2DbHashTable)
			throws DortanorEventException {}
	
	public Vector retrieveActiveEvent() throws DortanorEventException {
		// A new vector is created on each call, so callers that add to it do not affect later
		// results.
		return new Vector();
	}
	
	/**
	 * Always 0, whatever has been stored.
	 */
	public int retrieveMaxRawEventId() throws DortanorEventException {
		return 0;
	}
	
	public void clearDanglingActiveEvents() throws DortanorEventException {
	}
	
	public CmdbIdsVector retrieveDirtyObjects() throws DortanorEventException {
		return new CmdbIdsVector();
	}
	
	public Vector retrieveDirtyObjectVector() throws DortanorEventException {
		return new Vector();
	}
}
