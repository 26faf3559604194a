/*
 * Bundles the DataFactory, EventSender and CmdbActionsHelper handed to
 * ExecutableCorrelationActionFactory.createAction. These are set only in the constructor and
 * exposed through getters, so every action built from one context shares the same collaborators.
 */
package dortanor.framework.server.correlation.runtime;

import dortanor.framework.server.correlation.events.EventSender;
import dortanor.framework.server.correlation.runtime.actions.CmdbActionsHelper;

import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;

public class ExecutableCorrelationActionContext{
	private DataFactory dataFactory;
	private EventSender eventSender;
	private CmdbActionsHelper cmdbHelper;
	public ExecutableCorrelationActionContext(
			DataFactory dataFactory, 
			EventSender eventSender, 
			CmdbActionsHelper cmdbHelper) {
		super();
		this.dataFactory = dataFactory;
		this.eventSender = eventSender;
		this.cmdbHelper = cmdbHelper;
	}
	public DataFactory getDataFactory() {
		return dataFactory;
	}
	public EventSender getEventSender() {
		return eventSender;
	}
	public CmdbActionsHelper getCmdbHelper() {
		return cmdbHelper;
	}
	
	
}
