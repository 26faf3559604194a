/*
 * Creates the Controller and Viewer used for raw-event storage, each only once, by instantiating
 * the class names read from SystemParameters when this class initializes. Both getters are
 * synchronized on the class, so concurrent first calls create one object, and every later call
 * returns that same object.
 */
package dortanor.server.world.manager.events.storage;

import dortanor.common.system.defines.SystemParameters;

import org.apache.log4j.Category;

public abstract class EventStorageFactory
{
    static Category cat;
    private static final String EVENT_CONTROLLER_CLASS;
    private static final String EVENT_VIEWER_CLASS;
    private static Controller controller = null;
    private static Viewer viewer = null;
    static Class class$dortanor$server$world$manager$events$storage$EventStorageFactory;

    public EventStorageFactory()
    {
    }

    public static synchronized Controller createController()
    {
        if(controller == null)
            try
            {
                // The configured class needs a public no-argument constructor and must implement
                // Controller; otherwise the exception is logged, null is returned and the next
                // call tries again.
                controller = (Controller)Class.forName(EVENT_CONTROLLER_CLASS).newInstance();
            }
            catch(Exception e)
            {
                cat.error("Failed to create an event controller", e);
            }
        return controller;
    }

    public static synchronized Viewer createViewer()
    {
        if(viewer == null)
            try
            {
                viewer = (Viewer)Class.forName(EVENT_VIEWER_CLASS).newInstance();
            }
            catch(Exception e)
            {
                cat.error("Failed to create an event controller", e);
            }
        return viewer;
    }

    
    static Class class$(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static 
    {
        cat = Category.getInstance(class$dortanor$server$world$manager$events$storage$EventStorageFactory == null ? (class$dortanor$server$world$manager$events$storage$EventStorageFactory = class$("dortanor.server.world.manager.events.storage.EventStorageFactory")) : class$dortanor$server$world$manager$events$storage$EventStorageFactory);
        // Read once here, so later changes to these parameters do not reach this class.
        EVENT_CONTROLLER_CLASS = SystemParameters.RAW_EVENT_CONTROLLER_CLASS;
        EVENT_VIEWER_CLASS = SystemParameters.RAW_EVENT_VIEWER_CLASS;
    }

}
