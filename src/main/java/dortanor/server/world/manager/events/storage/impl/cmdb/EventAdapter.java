/*
 * Stores raw events in a CMDB through its client API, acting as a Controller that the factory can
 * load by name. flush stamps each event with a number from getNextSequence, converts it to a CMDB
 * object and sends every converted event as one bulk add. Removal asks the Viewer for matching
 * events and deletes them by ID. Both operations use the CmdbApi and context built once in the
 * constructor, and both log failures instead of throwing them.
 */
package dortanor.server.world.manager.events.storage.impl.cmdb;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.server.common.cmdb.CmdbConverter;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.world.manager.events.storage.Controller;
import dortanor.server.world.manager.events.storage.EventStorageFactory;
import dortanor.server.world.manager.events.storage.Viewer;

import com.mercury.topaz.cmdb.client.manage.api.CmdbApi;
import com.mercury.topaz.cmdb.shared.manage.customer.id.CmdbCustomerID;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbContextFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.object.id.impl.CmdbObjectIdsFactory;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateAddObject;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateRemoveObjects;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.ModelUpdateUpdateBulks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Category;

public class EventAdapter
    implements Controller
{

    protected static EventAdapter instance = null;
    private CmdbApi api;
    private CmdbContext context;
    static Category cat;
    static Class class$dortanor$server$world$manager$events$storage$impl$cmdb$EventAdapter;

    /**
     * The public no-argument constructor lets EventStorageFactory create this class by reflection;
     * the api and a context for the default customer, a fixed user ID and the "world" view stay
     * fixed for the object's life.
     */
    public EventAdapter()
    {
        api = CmdbFacade.getApi();
        CmdbCustomerID customerId = MamCustomerID.Factory.convert(MamConstants.Customer.Default.ID);
        String viewName = "world";
        short userId = 911;
        context = CmdbContextFactory.createCmdbContext(customerId, userId, viewName);
    }

    public void flush(Collection events)
    {
        try
        {
            ArrayList add = new ArrayList();
            // One consecutive block per batch; the queueing EventAdapter only calls this with a
            // non-empty batch, and a size of 0 would fail inside getNextSequence.
            long seqArray[] = getNextSequence(events.size());
            int index = 0;
            for(Iterator iter = events.iterator(); iter.hasNext();)
            {
                ObjectStateHolder rawEvent = (ObjectStateHolder)iter.next();
                // Written into the caller's event object itself; an event that then fails
                // conversion still uses up its number.
                rawEvent.setAttribute(new AttributeStateHolder("sequencenum", new Long(seqArray[index++])));
                try
                {
                    CmdbObject rawEventObj = CmdbConverter.createCmdbObjectFromObjectSH(rawEvent);
                    // A null result or a conversion exception drops only this event, logged at
                    // debug level, and the rest of the batch still goes out.
                    if(rawEventObj == null)
                    {
                        if(cat.isDebugEnabled())
                            cat.debug((new StringBuffer()).append("Can't convert rawevent to Cmdb object [").append(rawEvent.toXmlString()).append("]").toString());
                    } else
                    {
                        add.add(new ModelUpdateAddObject(rawEventObj));
                    }
                }
                catch(Exception e)
                {
                    if(cat.isDebugEnabled())
                        cat.debug((new StringBuffer()).append("Failed to add event: ").append(rawEvent.toXmlString()).toString(), e);
                }
            }

            // All converted events go into one bulk update, so a single API call covers the batch.
            ModelUpdateUpdateBulks bulk = new ModelUpdateUpdateBulks(add);
            api.executeCMDBOperation(bulk, context);
        }
        catch(Exception e)
        {
            // Failures are logged and swallowed, so the caller sees a normal return and does not
            // put the batch back.
            cat.warn("Failed to save events", e);
        }
    }

    /**
     * Looks up the matching events through the viewer and then deletes them by ID. Errors are
     * logged, not thrown, even though the method declares DortanorException.
     */
    public void removeRawEventsByCondition(ObjectStateHolder condition)
        throws DortanorException
    {
        try
        {
            Viewer viewer = EventStorageFactory.createViewer();
            ObjectStateHolderVector events = viewer.getRawEventsByCondition(condition, null);
            CmdbObjectIds objIDs = CmdbObjectIdsFactory.create();
            // The loop body sits in the update clause: it adds each matched event's CMDB object
            // ID.
            for(Iterator iter = events.values().iterator(); iter.hasNext(); objIDs.add(((ObjectStateHolder)iter.next()).getCmdbObjectId()));
            if(cat.isDebugEnabled())
                cat.debug((new StringBuffer()).append(objIDs.size()).append(" rawevents to be removed").toString());
            api.executeCMDBOperation(new ModelUpdateRemoveObjects(objIDs), context);
            if(cat.isDebugEnabled())
                cat.debug("End saving raw events");
        }
        catch(Exception e)
        {
            cat.warn("Failed to save events", e);
        }
    }

    public long getNextSequence()
    {
        // Sequence numbers are wall-clock milliseconds, so their order follows save time.
        return System.currentTimeMillis();
    }

    public long[] getNextSequence(int range)
    {
        // Range must be at least 1, since index 0 is written unconditionally; 0 throws
        // ArrayIndexOutOfBoundsException.
        long seqsNum[] = new long[range];
        seqsNum[0] = getNextSequence();
        // Each value is the previous one plus 1: range 3 at time 5000 gives 5000, 5001 and 5002.
        for(int i = 1; i < seqsNum.length; i++)
            seqsNum[i] = seqsNum[i - 1] + 1L;

        return seqsNum;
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
        // Looks up this class's log4j category, loading the class by name through class$ on first
        // use.
        cat = Category.getInstance(class$dortanor$server$world$manager$events$storage$impl$cmdb$EventAdapter == null ? (class$dortanor$server$world$manager$events$storage$impl$cmdb$EventAdapter = class$("dortanor.server.world.manager.events.storage.impl.cmdb.EventAdapter")) : class$dortanor$server$world$manager$events$storage$impl$cmdb$EventAdapter);
    }
}
