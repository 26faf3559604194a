/*
 * Owns the list of client communication handlers and passes lifecycle calls on to them. The
 * constructor fills the list with a single RMIServer. startUp and shutdown walk the list in
 * insertion order, cast each element to CommunicationHandlerLifecycle and forward the same call.
 */
package dortanor.framework.server.manage.comm;

import dortanor.framework.server.base.Lifecycle;
import dortanor.framework.server.base.comm.CommunicationHandlerLifecycle;
import dortanor.framework.server.base.comm.rmi.RMIServer;
import dortanor.framework.shared.base.log.MamLogFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manage CMDB external client communication.
 * 
 */
public class CommunicationManager implements Lifecycle {
	/**
	 * Raw list, so every element must be a CommunicationHandlerLifecycle or the loops throw
	 * ClassCastException.
	 */
	private List _communications;

	public CommunicationManager() {
		setCommunications(new ArrayList());
		getCommunications().add(new RMIServer());
	}

	public void startUp() {
		MamLogFactory.getMamInfoLog().debug("Communication manager start up.");

		for (Iterator iterator = getCommunications().iterator(); iterator
				.hasNext();) {
			CommunicationHandlerLifecycle commAdapter = (CommunicationHandlerLifecycle) iterator
					.next();
			// An exception from one handler ends the loop, so handlers after it are not started.
			commAdapter.startUp();
		}
	}

	public void shutdown() {
		MamLogFactory.getMamInfoLog().debug("Communication manager shutdown.");

		for (Iterator iterator = getCommunications().iterator(); iterator
				.hasNext();) {
			CommunicationHandlerLifecycle commAdapter = (CommunicationHandlerLifecycle) iterator
					.next();
			commAdapter.shutdown();
		}
	}

	private List getCommunications() {
		return _communications;
	}

	private void setCommunications(List communications) {
		_communications = communications;
	}
}
