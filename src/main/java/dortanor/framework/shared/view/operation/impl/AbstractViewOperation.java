/*
 * Connects the generic operation pipeline to the view subsystem: doExecute receives the common
 * manager, narrows it to the view subsystem manager and hands it to the subclass's viewExecute.
 * Subclasses also get a helper that turns a view name into its id through the cache manager and
 * throws a typed exception when the name is unknown.
 */
package dortanor.framework.shared.view.operation.impl;

import dortanor.framework.server.manage.subsystem.CommonManager;
import dortanor.framework.server.view.manager.ViewSubsystemManager;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.operation.impl.AbstractMamOperation;
import dortanor.framework.shared.view.operation.ViewOperation;
import dortanor.framework.shared.view.operation.exception.ViewByNameNotFoundViewOperationException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

/**
 * View query/command abstract
 *
 */
public abstract class AbstractViewOperation extends AbstractMamOperation implements ViewOperation {



    public AbstractViewOperation() {
    }

    /**
     * Uses the fully qualified runtime class name, so each subclass gets a distinct operation name
     * without overriding this method.
     */
    public String getOperationName() {
        return getClass().getName();
    }

	protected void doExecute(CommonManager cManger, MamResponse response) throws MamException {
        // The cast requires the operation to run against the view subsystem; any other manager
        // type raises ClassCastException.
        final ViewSubsystemManager vMgr = (ViewSubsystemManager) cManger;
		this.viewExecute(vMgr, response);
    }

	protected CmdbObjectID getViewIdByViewName(ViewSubsystemManager vMgr, MamResponse response, String viewName)throws ViewByNameNotFoundViewOperationException  {
		CmdbObjectID viewId  =vMgr.getCacheManager().getViewIdByName(viewName);
		// A null from the cache means the name is unknown, so callers get an exception keyed to
		// the response id and never a null id.
		if(viewId == null ){
			throw new ViewByNameNotFoundViewOperationException(response.getID(), viewName);
		}
		return viewId;
	}
    
	
}
