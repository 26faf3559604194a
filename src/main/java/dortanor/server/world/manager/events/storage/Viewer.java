/*
 * Read side of raw-event storage: each method fetches raw events by a condition object, by ID or
 * for recovery, shaped by an ObjectLayout or a row count, and may throw DortanorException.
 */
package dortanor.server.world.manager.events.storage;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public interface Viewer
{

    public abstract ObjectStateHolderVector getRawEvents4Recovery()
        throws DortanorException;

    public abstract ObjectStateHolderVector getRawEventsByActiveEvent(ObjectStateHolder objectstateholder, int i)
        throws DortanorException;

    public abstract ObjectStateHolderVector getRawEventsByContainer(ObjectStateHolder objectstateholder, int i)
        throws DortanorException;

    public abstract ObjectStateHolderVector getCompoundRawEvents(ObjectStateHolder objectstateholder, int i)
        throws DortanorException;

    public abstract ObjectStateHolderVector getRawEventsByCondition(ObjectStateHolder objectstateholder, ObjectLayout objectlayout)
        throws DortanorException;

    /**
     * Looks up one event by its CMDB object ID and returns a single holder, not a vector.
     */
    public abstract ObjectStateHolder getRawEventLayout(CmdbObjectID cmdbobjectid, ObjectLayout objectlayout)
        throws DortanorException;
}
