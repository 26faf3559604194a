/*
 * Buffers raw events from concurrent producers in memory and writes them to storage in batches.
 * Producers call addRawEvent, and flush, called repeatedly or forced, hands the whole queue to the
 * Controller from EventStorageFactory once the queue is large or old enough. All callers share the
 * single instance from getInstance, along with its queue, last-flush time and monitor lock.
 */
package dortanor.server.world.manager.events;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.server.world.manager.events.storage.Controller;
import dortanor.server.world.manager.events.storage.EventStorageFactory;

import java.util.Collection;
import java.util.Vector;

import org.apache.log4j.Category;

public class EventAdapter
{
    static Category cat;
    protected static EventAdapter instance = null;
    /**
     * Initial capacity 1010 sits just above the 1000-event flush threshold.
     */
    protected Vector rawEventQueue = new Vector(1010);
    private static Object semaphore = new Object();
    long lastFlushTime = 0L;
    static Class class$dortanor$server$world$manager$events$EventAdapter;
    
    protected EventAdapter()
    {
    	lastFlushTime = System.currentTimeMillis();
    }

    public static EventAdapter getInstance()
    {
        if(instance == null)
        {
            synchronized(semaphore)
            {
                if(instance == null)
                    instance = new EventAdapter();
            }
        }
        return instance;
    }

    /**
     * Synchronized so concurrent producers do not interleave; flush swaps the queue under the same
     * lock, so events are never added to a batch already handed to storage.
     */
    public synchronized void addRawEvent(Collection events)
    {
        rawEventQueue.addAll(events);
    }

    public void flush()
    {
        flush(false);
    }

    public void flush(boolean isForce)
    {
        // An empty queue never reaches storage, even on a forced flush.
        if(rawEventQueue.size() <= 0)
            return;
        // Unforced flushes wait for more than 1000 events or more than 6000 ms since the last
        // attempt: 500 events after 4000 ms return here, while the same 500 after 7000 ms are
        // saved.
        if(!isForce && rawEventQueue.size() <= EventFinals.MAX_QUEUE_SIZE && System.currentTimeMillis() - lastFlushTime <= EventFinals.TIMEOUT)
            return;
        // Stamped before saving, so a failed attempt also restarts the timeout.
        lastFlushTime = System.currentTimeMillis();
        Vector clonedEvents = null;
        try
        {
            if(cat.isDebugEnabled())
                cat.debug("Begin saving raw events " + rawEventQueue.size());
            // The full queue is swapped for a fresh one before saving, so producers keep adding
            // while the old batch is written. A batch that fails to save goes back to the front
            // of the queue for the next flush.
            synchronized(this)
            {
                clonedEvents = rawEventQueue;
                rawEventQueue = new Vector(1010);
            }
            Controller controller = EventStorageFactory.createController();
            // Any exception here, including a NullPointerException when the factory returned no
            // controller, puts the batch back.
            controller.flush(clonedEvents);
            if(cat.isDebugEnabled())
                cat.debug("End saving raw events");
        }
        catch(Exception e)
        {
            cat.warn("Failed to save events", e);
            if(clonedEvents != null)
                synchronized(this)
                {
                    // Index 0 keeps the failed batch ahead of events that arrived in the meantime.
                    rawEventQueue.addAll(0, clonedEvents);
                }
        }
    }

    public static void removeRawEventsByCondition(ObjectStateHolder condition)
        throws DortanorException
    {
        if(cat.isDebugEnabled())
            cat.debug("Remove rawevents by condition: " + condition.toXmlString());
        Controller controller = EventStorageFactory.createController();
        controller.removeRawEventsByCondition(condition);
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
        // Looks up this class's log4j category; class$ loads a class by name and rethrows a
        // missing class as NoClassDefFoundError.
        cat = Category.getInstance(class$dortanor$server$world$manager$events$EventAdapter == null ? (class$dortanor$server$world$manager$events$EventAdapter = class$("dortanor.server.world.manager.events.EventAdapter")) : class$dortanor$server$world$manager$events$EventAdapter);
    }

	
}
