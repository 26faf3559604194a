/*
 * Lazily creates one shared ActiveEventStorage by loading the class named in
 * SystemParameters.ACTIVE_EVENT_STORAGE_CLASS and calling its no-argument constructor.
 */
package dortanor.server.events.activeevent.storage;

import dortanor.common.system.defines.SystemParameters;

import org.apache.log4j.Category;

/**
 * factory for ActiveEventStorage
 */
public class ActiveEventStorageFactory {

    static Category cat =Category.getInstance(ActiveEventStorageFactory.class);

    private static final String ACTIVEEVENT_STORAGE_CLASS =  SystemParameters.ACTIVE_EVENT_STORAGE_CLASS;
    private static ActiveEventStorage storage = null;

    /**
     * Synchronized so that concurrent first calls build one instance; later calls return that
     * instance directly.
     */
    public synchronized static ActiveEventStorage createStorage() {
        if (storage != null )
            return storage;

       try {
            Class storageClass = Class.forName(ACTIVEEVENT_STORAGE_CLASS);
            storage =(ActiveEventStorage)storageClass.newInstance();
       } catch (Exception e) {
           cat.error("Failed to create an activeevent storage", e);
       }
      
        return storage;
    }
}
