/*
 * Looks up a view's definition data in the cache manager, either by id or by name, and returns a
 * clone of it. The constructor decides the path: the id constructor sets viewId, the name
 * constructor sets it to null, and executeQuery uses the id whenever it is set. The clone goes
 * into the response under RESULT_KEY and is restored by updateQueryWithResponse for getResult.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.exceptions.ViewByNameNotFoundException;
import dortanor.common.system.exceptions.ViewByViewIdNotFoundException;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public class ViewOperationGetViewDefinitionData extends AbstractViewQuery {
    private String viewName;
    private CmdbObjectID viewId;
    private ViewDefinitionData result;
    private static final String RESULT_KEY = "GET_VIEW_DEFINITION_DATA_KEY";

    public ViewOperationGetViewDefinitionData(String viewName) {
        this.viewName = viewName;
        viewId = null;
    }

    public ViewOperationGetViewDefinitionData(CmdbObjectID viewId) {
        this.viewId = viewId;
    }

    public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
        try {
            ViewDefinitionData viewDefinitionData;
            // A missing view throws a MamResponseException wrapping a not-found exception that
            // carries the id or name that failed.
            if (viewId != null) {
                viewDefinitionData = manager.getCacheManager().getViewDefinitionData(viewId);
                if (viewDefinitionData == null)
                    throw new MamResponseException(new ViewByViewIdNotFoundException(viewId),
                            response.getID());
                // A clone of the cached object, not the cached object itself, becomes the result.
                result = (ViewDefinitionData) viewDefinitionData.clone();
            } else {
                viewDefinitionData = manager.getCacheManager().getViewDefinitionData(viewName);
                if (viewDefinitionData == null)
                    throw new MamResponseException(new ViewByNameNotFoundException(viewName), response.getID());
                result = (ViewDefinitionData) viewDefinitionData.clone();
            }
        } catch (CloneNotSupportedException e) {
            // Only CloneNotSupportedException is caught here, and it is wrapped with a fixed
            // message and "mam" instead of the response id.
            throw new MamResponseException("Cant clone view definition", e, "mam");
        }
        response.addResult(RESULT_KEY, result);
    }

    public void updateQueryWithResponse(MamResponse response) {
        result = (ViewDefinitionData) response.getResult(RESULT_KEY);
    }

    public ViewDefinitionData getResult() {
        return result;
    }
}
