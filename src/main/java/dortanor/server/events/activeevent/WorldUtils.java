/*
 * Builds an ObjectStateHolder of className, with 6 as its second argument, addressed by the
 * container's id.
 */
package dortanor.server.events.activeevent;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;

public class WorldUtils {

	public static ObjectStateHolder getOsh(
		String className,
		EventContainerId containerId) {
		// Link containers use their link id; all others use their object id.
		if (containerId.isLink()) {
			return new ObjectStateHolder(
				className,
				6,
				EventContainerId.getLinkId(containerId));
		} else {
			return new ObjectStateHolder(
				className,
				6,
				EventContainerId.getObjectId(containerId));
		}
	}
}
