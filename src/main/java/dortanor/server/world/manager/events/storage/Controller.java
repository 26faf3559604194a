/*
 * Write side of raw-event storage: flush persists a batch, removeRawEventsByCondition deletes
 * matching events, and getNextSequence supplies one number or a block of them.
 */
package dortanor.server.world.manager.events.storage;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;

import java.util.Collection;

public interface Controller
{

    public abstract void flush(Collection collection);

    public abstract void removeRawEventsByCondition(ObjectStateHolder objectstateholder)
        throws DortanorException;

    public abstract long getNextSequence();

    public abstract long[] getNextSequence(int i);
}
