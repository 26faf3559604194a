package dortanor.server.world.manager.beans.rawevents;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.events.RawEvent;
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
	 * The raw events of each container in turn: the CMDB viewer's conditions take one
	 * root_container value, not a vector of ids.
	 */
	public ObjectStateHolderVector getCompoundRawEvents(CmdbIdsVector containerIds, int rowCount) throws DortanorException {
		// One result for all containers, in the order of containerIds; an empty id vector returns
		// an empty result without calling the viewer.
		ObjectStateHolderVector events = new ObjectStateHolderVector();
		for (int i = 0; i < containerIds.size(); i++) {
			// A fresh condition for each container, so nothing from the previous container carries
			// over into the next query.
			ObjectStateHolder condition = new ObjectStateHolder(RawEvent.CLASS_NAME, 6);
			// Restores the id at index i of the vector and sets it on the condition as its
			// container.
			EventContainerId.setContinerInOsh(EventContainerId.Factory.restoreId(containerIds, i), condition);
			events.addAll(EventViewer.getRawEventsByContainer(condition, rowCount));
		}
		return events;
	}

	public void removeRawEventsByCondition(ObjectStateHolder condition) throws DortanorException {
		// A static call, unlike addRawEvent and flush, which go through the EventAdapter instance.
		EventAdapter.removeRawEventsByCondition(condition);
	}
}
