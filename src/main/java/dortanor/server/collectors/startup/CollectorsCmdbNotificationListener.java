/*
 * Receives CMDB change notifications and forwards the matched objects, with the pattern name, to a
 * remote utilities session bean. Add and remove notifications are flattened from their result maps
 * into one object collection; a chunked notification instead re-runs the pattern's query and
 * reports every result as added. Each forward looks up the bean home over JNDI through one naming
 * context shared by all instances, and handler errors are logged rather than thrown.
 */
package dortanor.server.collectors.startup;

import dortanor.server.collectors.beans.utilities.CollectorsUtilitiesSession;
import dortanor.server.collectors.beans.utilities.CollectorsUtilitiesSessionHome;
import dortanor.server.common.cmdb.CmdbConverter;
import dortanor.server.common.cmdb.CmdbFacade;

import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.tql.change.TqlNotificationData;
import com.mercury.topaz.cmdb.shared.tql.change.manage.AbstractTqlChangeListenerFineGrained;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.tql.result.resultentry.ObjectResultEntry;
import com.mercury.topaz.cmdb.shared.tql.result.version.CmdbVersion;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Category;

public class CollectorsCmdbNotificationListener extends 
								AbstractTqlChangeListenerFineGrained {
	
	static Class listenerClass;
	/**
	 * The logger is keyed on this class; listenerClass caches the loaded Class so the name lookup
	 * runs once.
	 */
	private static Category cat = Category.getInstance(
			 (listenerClass == null) ? (listenerClass = loadClass("dortanor.server.collectors.startup.CollectorsCmdbNotificationListener")) : listenerClass
	);
	
	/**
	 * Shared by all instances and created on first use in getEJBContext.
	 */
	private static InitialContext context = null;
	
	/**
	 * Caches the home interface class used to narrow the JNDI lookup result.
	 */
	static Class homeClass;

	public void onChunkedNotification(CmdbVersion cmdbVersion, Pattern pattern) {
		try {
			// The notification itself is not read: results are fetched again through CmdbConverter
			// by the pattern's name, and all of them are reported as added.
			TqlResultMap map = CmdbConverter.getTqlResults(pattern.getName(), CmdbFacade.CONTEXT);
			CmdbObjects objs = getAllObjectsFromResultMap(map);		
			if(objs != null){
				getCollectionUtilitiesSession().handleTqlObjectsAdded(pattern.getName(), objs);
			}
		} catch (Exception e) {
			cat.error("Error occured trying to process chunked notification", e);
		}
	}
	
	public CollectorsCmdbNotificationListener(CmdbCustomerID id){		
		super(id);
	}
	
	public void onAdd(TqlNotificationData notificationData) {
		try  {
			CmdbObjects objs = getAllObjectsFromNotification(notificationData);		
			if(objs != null){
				getCollectionUtilitiesSession().handleTqlObjectsAdded(notificationData.getPattern().getName(), objs);
			}
		} catch (Exception e) {
			cat.error("Error occured while trying to process newly added objects: " + notificationData.toString(), e);
		}
	}
	
	private CmdbObjects getAllObjectsFromNotification(TqlNotificationData notificationData) {
			return  getAllObjectsFromResultMap(notificationData.getChanges());
	}

	/**
	 * Starts from an empty collection and, for each object entry in the map, appends the objects
	 * held under that entry's element number; a map with no object entries yields the empty
	 * collection.
	 */
	private CmdbObjects getAllObjectsFromResultMap(TqlResultMap res) {
		CmdbObjects allObjects = CmdbObjectFactory.createObjects();
		ReadOnlyIterator elementsIterator = res.getObjectResultEntryIterator();
		while(elementsIterator.hasNext()){
			ObjectResultEntry elementEntry = (ObjectResultEntry) elementsIterator.next();
			CmdbObjects currNodeObjects = res.getObjects(elementEntry.getElementNumber());
			allObjects = addAllObjects(allObjects, currNodeObjects);
		}
		return allObjects;
	}

	private CmdbObjects addAllObjects(CmdbObjects result,
			CmdbObjects objectsToAdd) {
		// With no collection yet, the given one is returned as is; otherwise objects are added
		// into result in place.
		if(result == null){
			return objectsToAdd; 
		}
		ReadOnlyIterator i = objectsToAdd.getObjectsIterator();
		while (i.hasNext()) {
			CmdbObject obj = (CmdbObject) i.next();
			result.add(obj);			
		}
		return result;
	}

	public void onRemove(TqlNotificationData notificationData) {
		try  {
			CmdbObjects objs = getAllObjectsFromNotification(notificationData);		
			if(objs != null){
				getCollectionUtilitiesSession().handleTqlObjectsRemoved(notificationData.getPattern().getName(), objs);
			}				
		} catch (Exception e) {
			cat.error("Error occured while trying to process removed objects: " + notificationData.toString(), e);
		}
	}
	
	/**
	 * Updates and deployment start and finish are ignored.
	 */
	public void onUpdate(TqlNotificationData notificationData) {	}
	public void onStartDeployment() {}
	public void onFinishDeployment() {}
	
	public InitialContext getEJBContext() throws NamingException {
	    if(context == null) {
	      context = new InitialContext();
	    }
	    return context;
	}

	public CollectorsUtilitiesSession getCollectionUtilitiesSession() throws Exception{
		CollectorsUtilitiesSession result = null;	    
		String jndiName = "dortanor/CollectorsUtilitiesSessionHome";		  
		Object obj = null;
		// a failed lookup is retried once
		try  {					
			obj = getEJBContext().lookup(jndiName);
		} catch (Exception ex) {
			// A second failure propagates to the caller, which logs it.
			obj = getEJBContext().lookup(jndiName);
		}
		// Remote lookups return a stub that must be narrowed to the home interface before the cast
		// below.
		Object castObject = PortableRemoteObject.narrow(obj, 
				(homeClass == null) ? (homeClass = loadClass("dortanor.server.collectors.beans.utilities.CollectorsUtilitiesSessionHome")) : homeClass
		); 
		CollectorsUtilitiesSessionHome h = (CollectorsUtilitiesSessionHome)castObject;
		// Each call creates a new session rather than reusing one.
		result = h.create();		
		return result;
	}

	static Class loadClass(String className) {		
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex) {
			// Rethrown as an Error, so a missing class surfaces unchecked during static
			// initialization or the first narrow.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
