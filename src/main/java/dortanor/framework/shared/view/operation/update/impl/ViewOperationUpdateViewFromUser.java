package dortanor.framework.shared.view.operation.update.impl;

import dortanor.common.system.exceptions.ViewByNameNotFoundException;
import dortanor.common.system.exceptions.ViewByViewIdNotFoundException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.framework.server.view.manager.ViewUpdateSubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.operation.impl.ViewDefinitionHolders;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

/**
 * Updates a view from a mapview holder sent by a user: the properties the holder carries replace
 * those of the view's definition, the others stay. The view is the holder's id, or else the view
 * named by the holder.
 */
public class ViewOperationUpdateViewFromUser extends AbstractViewUpdate {

	private ObjectStateHolder viewDef;

	public ViewOperationUpdateViewFromUser(ObjectStateHolder viewDef) {
		this.viewDef = viewDef;
	}

	public void executeUpdate(ViewUpdateSubsystemManager subsystemManager, MamResponse response) throws MamResponseException {
		try {
			// The holder's id wins. The view name is looked up only when the holder carries no id,
			// and the name is then required.
			CmdbObjectID viewId = viewDef.getCmdbObjectId();
			if (viewId == null) {
				String viewName = viewDef.getAttribute(ViewDefinitionHolders.NAME).getStringValue();
				viewId = subsystemManager.getCacheManager().getViewIdByName(viewName);
				if (viewId == null) {
					// An unknown name is reported by name, before any definition is read.
					throw new MamResponseException(new ViewByNameNotFoundException(viewName), response.getID());
				}
			}
			ViewDefinitionData current = subsystemManager.getCacheManager().getViewDefinitionData(viewId);
			if (current == null) {
				throw new MamResponseException(new ViewByViewIdNotFoundException(viewId), response.getID());
			}
			// The cached definition is changed on a copy; the cache takes it through updateView.
			ViewDefinitionData updated = (ViewDefinitionData) current.clone();
			ViewDefinitionHolders.apply(viewDef, updated);
			// The id is set after apply, so the update always targets the id resolved above,
			// whatever apply may have written.
			updated.setViewId(viewId);
			subsystemManager.getCacheManager().updateView(updated);
		} catch (MamResponseException e) {
			throw e;
		} catch (Exception e) {
			throw new MamResponseException(e, response.getID());
		}
	}

}
