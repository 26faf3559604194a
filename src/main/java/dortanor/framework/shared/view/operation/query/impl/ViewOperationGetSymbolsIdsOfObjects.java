/*
 * Looks up symbol ids in a view for a list of ids given by the caller, where the view is named
 * either by id or by name. executeQuery turns a name into an id when no id was given, passes the
 * stored list to the cache manager's getSymbolsIdsOfObjects, and puts the returned list in the
 * response under a fixed key. updateQueryWithResponse loads that list back into the field that
 * getResult returns.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.ArrayList;

/**
 * 
 * 
 * 
 * this query return ArrayList<CmdbObjectID>
 */
public class ViewOperationGetSymbolsIdsOfObjects extends AbstractViewQuery
{

    private static final String RESULT_KEY = "GET_SYMBOLS_IDS_OF_OBJECTS_KEY";

    private CmdbObjectID viewId;

    private String viewName;

    /**
     * Stored as given and handed to the cache manager without a copy, so later changes by the
     * caller are visible to executeQuery.
     */
    private ArrayList symbolsIds;

    /**
     * Null until executeQuery or updateQueryWithResponse runs.
     */
    private ArrayList result; // ArrayList<CmdbObjectID>

    /**
     * constructor by view id
     * 
     * @param viewId
     * @param symbolsIds
     */
    public ViewOperationGetSymbolsIdsOfObjects(CmdbObjectID viewId,
            ArrayList symbolsIds)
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
    public ViewOperationGetSymbolsIdsOfObjects(String viewName,
            ArrayList symbolsIds)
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
        // The view name is resolved only when no id was given, and the resolved id replaces the
        // null, so a repeated run skips the lookup.
        if (viewId == null)
            viewId = getViewIdByViewName(manager, response, viewName);

        // Whatever the cache manager returns, empty or not, is stored and sent unchanged.
        result = manager.getCacheManager()
                .getSymbolsIdsOfObjects(viewId, symbolsIds);

        response.addResult(RESULT_KEY, result);
    }

    /**
     * update the query result set using the given response
     */
    public void updateQueryWithResponse(MamResponse response)
    {
        // Must read the same key that executeQuery wrote.
        result = (ArrayList) response.getResult(RESULT_KEY);
    }

    public ArrayList getResult()
    {
        return result;
    }
}
