/*
 * Looks up a view's cached definition by id, turns it into a holder without its TQL name, and adds
 * it to the response under RESULT_KEY. updateQueryWithResponse reads that key back into result.
 * getResult therefore returns null until executeQuery or updateQueryWithResponse has set the
 * field.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.exceptions.ViewByViewIdNotFoundException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.operation.impl.ViewDefinitionHolders;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

/**
 * Returns the definition of a view as a mapview holder, without the name of its TQL.
 */
public class ViewOperationGetViewDefenition extends AbstractViewQuery {

    private static final String RESULT_KEY = "GET_VIEW_DEFENITION_KEY";
    private CmdbObjectID viewId;
    private ObjectStateHolder result;

    public ViewOperationGetViewDefenition(CmdbObjectID viewId) {
        this.viewId = viewId;
    }

    public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {
        ViewDefinitionData viewDefinitionData = manager.getCacheManager().getViewDefinitionData(viewId);
        if (viewDefinitionData == null) {
            // When the view is missing, the query fails before anything is added to the response,
            // and the exception carries the response id.
            throw new MamResponseException(new ViewByViewIdNotFoundException(viewId), response.getID());
        }
        try {
            result = ViewDefinitionHolders.toHolder(viewDefinitionData, false);
            response.addResult(RESULT_KEY, result);
        } catch (Exception e) {
            // Any failure of the conversion or of addResult is wrapped with the response id, so
            // callers only ever see MamResponseException.
            throw new MamResponseException(e, response.getID());
        }
    }

    public void updateQueryWithResponse(MamResponse response) {
        result = (ObjectStateHolder) response.getResult(RESULT_KEY);
    }

    public ObjectStateHolder getResult() {
        return result;
    }
}
