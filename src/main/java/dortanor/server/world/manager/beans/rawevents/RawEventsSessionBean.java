package dortanor.server.world.manager.beans.rawevents;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.model.beans.DortanorSessionModel;
import dortanor.server.world.manager.events.EventAdapter;
import dortanor.server.world.manager.events.EventViewer;

import java.util.Collection;

/**
 * The raw events session bean: each method hands on to the raw event queue (EventAdapter) or the
 * raw event viewer.
 */
public class RawEventsSessionBean extends DortanorSessionModel {

	public void addRawEvent(Collection events) {
		EventAdapter.getInstance().addRawEvent(events);
	}

	public void flush(boolean isForce) {
		EventAdapter.getInstance().flush(isForce);
	}

	/**
	 * The viewer takes the raw events whose root_container is one of the given ids.
	 */
	public ObjectStateHolderVector getCompoundRawEvents(CmdbIdsVector containerIds, int rowCount) throws DortanorException {
		ObjectStateHolder condition = new ObjectStateHolder("rawevent", 6);
		condition.setAttribute(new AttributeStateHolder("root_container", containerIds));
		return EventViewer.getCompoundRawEvents(condition, rowCount);
	}

	public void removeRawEventsByCondition(ObjectStateHolder condition) throws DortanorException {
		EventAdapter.removeRawEventsByCondition(condition);
	}
}
