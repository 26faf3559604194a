/*
 * Command object that saves a view definition through the subsystem's cache manager; when the
 * definition has no view ID, it first looks the ID up by the view's name.
 */
package dortanor.framework.shared.view.operation.update.impl;

import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class ViewOperationUpdateView extends AbstractViewUpdate{

	private ViewDefinitionData viewDef;

	public ViewOperationUpdateView(ViewDefinitionData viewDef){
		this.viewDef = viewDef;
	}
	
	public void executeUpdate(ViewUpdateSubsystemManager subsystemManager, MamResponse response) throws MamResponseException {
		try {
			if(viewDef.getViewId() == null){
				//No view ID given: resolve it from the view name
				CmdbObjectID viewId = subsystemManager.getCacheManager().getViewIdByName(viewDef.getViewName());
				// The ID is written into the definition object given at construction, so that
				// object carries it after execution.
				viewDef.setViewId(viewId);
			}
			subsystemManager.getCacheManager().updateView(viewDef);
		} catch (Exception e) {
			throw new MamResponseException(e, response.getID());
		}

	}

}
