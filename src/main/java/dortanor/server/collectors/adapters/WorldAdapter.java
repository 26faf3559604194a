/*
 * Gives collectors access to world data. Bulk create/update and bulk removal go to the
 * WorldManagerDAO singleton on each call. Reads go through a WorldSelectorDAO fetched once in the
 * constructor. The read methods do not pass the data and parameter exceptions to the caller; they
 * log them and return null, so callers must treat null as "nothing found or lookup failed".
 */
package dortanor.server.collectors.adapters;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.world.manager.WorldManagerDAO;
import dortanor.server.world.manager.WorldSelectorDAO;

import com.mercury.topaz.cmdb.shared.model.operation.update.impl.bulk.info.CmdbModelUpdateBulkInfo;

import org.apache.log4j.Category;

public class WorldAdapter {
    /**
     * Logger named after this class; the Class object is loaded by name through loadClass and
     * cached in cachedWorldAdapterClass.
     */
    private static final Category cat = Category.getInstance((WorldAdapter.cachedWorldAdapterClass == null ? (WorldAdapter.cachedWorldAdapterClass = loadClass("dortanor.server.collectors.adapters.WorldAdapter")) : WorldAdapter.cachedWorldAdapterClass).getName());

    private WorldSelectorDAO worldSelector;

    static Class cachedWorldAdapterClass;

    public WorldAdapter() {
        super();
	    try {
	        // If the selector lookup throws, the failure is only logged and the adapter is still
	        // built with worldSelector left null.
	        this.worldSelector = WorldSelectorDAO.getInstance();
	    } catch (Exception e) {
	        cat.fatal("Could not obtain world data instance reference!", e);
	    }
    }


    public CmdbModelUpdateBulkInfo updateObjectsBulk(ObjectStateHolderVector bulk) throws DortanorException {
        return WorldManagerDAO.getInstance().createOrUpdateObjectBulk(bulk);
    }

    public CmdbModelUpdateBulkInfo removeObjectsBulk(ObjectStateHolderVector bulk) throws DortanorException {
        return WorldManagerDAO.getInstance().removeObjectBulk(bulk);
    }

    /**
     * Returns element 0 of the list getObjectList yields, or null when that list is null. Any
     * exception, including one from get(0), is logged with the condition as XML and becomes null.
     */
    public ObjectStateHolder getObject(ObjectStateHolder cond, ObjectLayout layout) {
        try {
            ObjectStateHolderVector vec = getObjectList(cond, layout);
            if (vec == null) {
                return null;
            } else {
                return vec.get(0);
            }
        } catch (Exception e) {
            cat.error("Error retrieving object: " + cond.toXmlString(), e);
            return null;
        }
    }

    public ObjectStateHolderVector getObjectList(ObjectStateHolder cond, ObjectLayout layout) {
        try {
            // A returned null can mean either a lookup error or a data exception with code 10001;
            // callers cannot tell them apart.
            return worldSelector.getObjectList(cond, layout);
        } catch (DortanorDataException e) {
            // Error code 10001 is treated as an expected outcome and is not logged. Every
            // DortanorDataException still returns null.
            if (e.getErrorCode() != 10001) {
               // this indicates an error which is not a "sign of knowledge" regarding 
                // data retrived from the db. therefore we only log if its a real error
               cat.error("Could not fetch data for condition " + cond.toXmlString(), e);
            }
            
            return null;
        } catch (DortanorIllegalParameterException e) {
            cat.error("Error retrieving object list by condition", e);
            return null;
        }

    }
    
    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError so the method
     * can be called from a static field initializer.
     */
    static Class loadClass(String className)
	{
    	try{
    		return Class.forName(className);
    	}catch (ClassNotFoundException _ex){
    		throw new NoClassDefFoundError(_ex.getMessage());
    	}
	}
}
