/*
 * Static read facade over raw-event storage: each query first forces the shared EventAdapter to
 * flush its in-memory queue, then asks the Viewer from EventStorageFactory and returns its answer
 * unchanged. The forced flush lets a query see events that producers have added but that have not
 * reached storage yet. If that save throws, the batch goes back to the queue and the query still
 * runs without it. Arguments pass through untouched, and DortanorException from the viewer
 * propagates to the caller.
 */
package dortanor.server.world.manager.events;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.world.manager.events.storage.EventStorageFactory;
import dortanor.server.world.manager.events.storage.Viewer;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import org.apache.log4j.Category;

public class EventViewer
{

    /**
     * Every method is static, so an instance carries no state.
     */
    public EventViewer()
    {
    }

    public static ObjectStateHolderVector getRawEvents4Recovery()
        throws DortanorException
    {
        // Forced so that even a few fresh events, below the size and time thresholds, are written
        // before reading.
        EventAdapter.getInstance().flush(true);
        // The factory keeps one Viewer; if creating it failed, this returns null and the next call
        // throws NullPointerException.
        Viewer viewer = EventStorageFactory.createViewer();
        return viewer.getRawEvents4Recovery();
    }

    public static ObjectStateHolderVector getRawEventsByActiveEvent(ObjectStateHolder condition, int rowCount)
        throws DortanorException
    {
        EventAdapter.getInstance().flush(true);
        Viewer viewer = EventStorageFactory.createViewer();
        return viewer.getRawEventsByActiveEvent(condition, rowCount);
    }

    public static ObjectStateHolderVector getRawEventsByContainer(ObjectStateHolder condition, int rowCount)
        throws DortanorException
    {
        EventAdapter.getInstance().flush(true);
        Viewer viewer = EventStorageFactory.createViewer();
        return viewer.getRawEventsByContainer(condition, rowCount);
    }

    public static ObjectStateHolderVector getCompoundRawEvents(ObjectStateHolder condition, int rowCount)
        throws DortanorException
    {
        EventAdapter.getInstance().flush(true);
        Viewer viewer = EventStorageFactory.createViewer();
        return viewer.getCompoundRawEvents(condition, rowCount);
    }

    public static ObjectStateHolderVector getRawEventsByCondition(ObjectStateHolder condition, ObjectLayout layout)
        throws DortanorException
    {
        EventAdapter.getInstance().flush(true);
        Viewer viewer = EventStorageFactory.createViewer();
        return viewer.getRawEventsByCondition(condition, layout);
    }

    public static ObjectStateHolder getRawEventLayout(CmdbObjectID objID, ObjectLayout layout)
        throws DortanorException
    {
        EventAdapter.getInstance().flush(true);
        Viewer viewer = EventStorageFactory.createViewer();
        return viewer.getRawEventLayout(objID, layout);
    }

    static Category cat;
    static Class class$dortanor$server$world$manager$events$EventViewer;

    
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
        // Looks up this class's log4j category, resolving the class by name through class$ on
        // first use.
        cat = Category.getInstance(class$dortanor$server$world$manager$events$EventViewer == null ? (class$dortanor$server$world$manager$events$EventViewer = class$("dortanor.server.world.manager.events.EventViewer")) : class$dortanor$server$world$manager$events$EventViewer);
    }

}
