package dortanor.server.events.activeevent.storage;

import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.types.vectors.CmdbIdsVector;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Access to the persistent storage that stores the active event information.
 */
public interface ActiveEventStorage {  
    
    /**
     * The three methods below map an event category to the attribute names that store its state
     * flags.
     */
    public abstract String getOperStateAttrNameByCategory(String eventCategory);
    public abstract String getCorrStateAttrNameByCategory(String eventCategory);
    public abstract String getIsNewAttrNameByCategory(String eventCategory);
    
    /**
     * Persists the given active event information.
     */ 
    public abstract void updateActiveEventToDb(Hashtable newActiveEventHash) throws DortanorEventException;
    
    /**
     * Active Event information is passed back wrapped in a Vector
     */ 
    public abstract Vector retrieveActiveEvent() throws DortanorEventException;
  
  
    /**
     * Returns the highest raw event id held in storage.
     */
    public abstract int retrieveMaxRawEventId() throws DortanorEventException;
   
    /**
     * Clears the dangling active events.
     */ 
    public abstract void clearDanglingActiveEvents() throws DortanorEventException;
    
    /**
     * Reads the dirty object ids.
     */ 
    public abstract CmdbIdsVector retrieveDirtyObjects() throws DortanorEventException;
    
    /**
     * The dirty objects information is returned in a Vector.
     */  
    public abstract Vector retrieveDirtyObjectVector() throws DortanorEventException;
}
