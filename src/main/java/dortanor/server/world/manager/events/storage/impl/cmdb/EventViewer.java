/*
 * Reads raw events back from the CMDB, acting as a Viewer that the factory loads by name. Each
 * vector query builds an ObjectLayout asking for ALL_LAYERS and funnels into
 * getRawEventsByCondition. That method fetches matches through CmdbPreparePatterns and sorts them
 * by the sequencenum attribute that the storage EventAdapter stamps at save time.
 * getRawEventLayout instead looks up one object by its ID.
 */
package dortanor.server.world.manager.events.storage.impl.cmdb;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.common.cmdb.CmdbPreparePatterns;
import dortanor.server.world.manager.events.storage.Viewer;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import org.apache.log4j.Category;

public class EventViewer
    implements Viewer
{

    public ObjectStateHolderVector getRawEvents4Recovery()
        throws DortanorException
    {
        // Recovery builds its own condition on the "rawevent" type instead of taking one from the
        // caller.
        ObjectStateHolder condition = new ObjectStateHolder("rawevent", 6);
        ObjectLayout layout = new ObjectLayout();
        layout.add("ALL_LAYERS");
        return getRawEventsByCondition(condition, layout);
    }

    public ObjectStateHolderVector getRawEventsByActiveEvent(ObjectStateHolder condition, int rowCount)
        throws DortanorException
    {
        // The three condition-based queries share this shape: the caller's condition with an
        // ALL_LAYERS layout.
        ObjectLayout layout = new ObjectLayout();
        layout.add("ALL_LAYERS");
        return getRawEventsByCondition(condition, layout);
    }

    public ObjectStateHolderVector getRawEventsByContainer(ObjectStateHolder condition, int rowCount)
        throws DortanorException
    {
        ObjectLayout layout = new ObjectLayout();
        layout.add("ALL_LAYERS");
        return getRawEventsByCondition(condition, layout);
    }

    public ObjectStateHolderVector getCompoundRawEvents(ObjectStateHolder condition, int rowCount)
        throws DortanorException
    {
        ObjectLayout layout = new ObjectLayout();
        layout.add("ALL_LAYERS");
        return getRawEventsByCondition(condition, layout);
    }

    public ObjectStateHolderVector getRawEventsByCondition(ObjectStateHolder condition, ObjectLayout layout)
        throws DortanorException
    {
        ObjectStateHolderVector objs = CmdbPreparePatterns.getObjects(condition, layout, false);
        // Sorts the fetched vector in place, so callers get events ordered by the sequence numbers
        // assigned at save time.
        objs.sort("sequencenum", false);
        return objs;
    }

    public ObjectStateHolder getRawEventLayout(CmdbObjectID objID, ObjectLayout layout)
        throws DortanorException
    {
        // The lookup takes a vector of IDs, so the single ID is wrapped in one.
        CmdbIdsVector IDsVec = new CmdbIdsVector();
        IDsVec.add(objID);
        ObjectStateHolderVector objVec = CmdbPreparePatterns.getCmdbObjsByObjSHIDs(IDsVec, "rawevent", layout);
        ObjectStateHolder resultObjSH = null;
        // No match, or a null vector, yields null; with several matches, only the first is
        // returned.
        if(objVec != null && !objVec.isEmpty())
            resultObjSH = (ObjectStateHolder)objVec.get(0);
        return resultObjSH;
    }

    static Category cat;
    static Class class$dortanor$server$world$manager$events$storage$impl$cmdb$EventViewer;
    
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
        cat = Category.getInstance(class$dortanor$server$world$manager$events$storage$impl$cmdb$EventViewer == null ? (class$dortanor$server$world$manager$events$storage$impl$cmdb$EventViewer = class$("dortanor.server.world.manager.events.storage.impl.cmdb.EventViewer")) : class$dortanor$server$world$manager$events$storage$impl$cmdb$EventViewer);
    }

}
