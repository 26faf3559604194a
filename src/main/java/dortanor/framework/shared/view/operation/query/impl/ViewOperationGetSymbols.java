package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Vector;

/**
 * 
 * 
 * 
 * 
 * This query returns vector of symbols using the symbols ids and view id it's
 * null or view name it's null
 */
public class ViewOperationGetSymbols extends AbstractViewQuery
{

    private static final String RESULT_KEY = "GET_SYMBOLS_KEY";

    private CmdbObjectID viewId;

    private String viewName;

    private CmdbIdsVector symbolsIds;

    /**
     * Filled by executeQuery on the server, or by updateQueryWithResponse from the same key on the
     * client.
     */
    private Vector result; // Vector<Object>

    /**
     * constructor by view id
     * 
     * @param viewId
     * @param symbolsIds
     */
    public ViewOperationGetSymbols(CmdbObjectID viewId,
            CmdbIdsVector symbolsIds)
    {
        this.viewId = viewId;
        this.symbolsIds = symbolsIds;
    }

    /**
     * constructor by view name
     * 
     * @param viewName
     * @param symbolsIds
     */
    public ViewOperationGetSymbols(String viewName, CmdbIdsVector symbolsIds)
    {
        this.viewName = viewName;
        this.symbolsIds = symbolsIds;
    }

    /*
     * (non-Javadoc)
     * @seeappilog.framework.shared.view.operation.query.impl.AbstractViewQuery #
     * executeQuery(dortanor.framework.server.view.manager.ViewQuerySubsystemManager,
     * dortanor.framework.shared.manage.MamResponse)
     */
    public void executeQuery(ViewQuerySubsystemManager manager,
            MamResponse response) throws MamResponseException
    {
        // A null viewId means the name constructor was used, so the name is resolved first; the
        // resolved id is cached in the field and a second run skips the lookup.
        if (viewId == null)
            viewId = getViewIdByViewName(manager, response, viewName);

        result = manager.getCacheManager().getSymbols(viewId, symbolsIds);

        // updateQueryWithResponse reads the vector back under this same key.
        response.addResult(RESULT_KEY, result);
    }

    /**
     * update the query result set using the given response
     */
    public void updateQueryWithResponse(MamResponse response)
    {
        result = (Vector) response.getResult(RESULT_KEY);
    }

    public Vector getResult()
    {
        return result;
    }
}
