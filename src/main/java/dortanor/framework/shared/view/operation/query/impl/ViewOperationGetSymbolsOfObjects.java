package dortanor.framework.shared.view.operation.query.impl;

import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *  get the symbol ids from the mediator by list of object Id
 *  return ArrayList<CmdbObjectID>
 */
public class ViewOperationGetSymbolsOfObjects extends AbstractViewQuery
{

    private static final String RESULT_KEY = "GET_SYMBOLS_OF_OBJECTS_KEY";

    private CmdbObjectID viewId;

    private String viewName;

    private List objectsIds;

    /**
     * Set from the cache manager on the server, or copied from the response on the client.
     */
    private ArrayList result;

    /**
     * constructor by view id
     * 
     * @param viewId
     * @param objectsIds
     */
    public ViewOperationGetSymbolsOfObjects(CmdbObjectID viewId,
            List objectsIds)
    {
        this.viewId = viewId;
        this.objectsIds = objectsIds;
    }

    /**
     * constructor by view name
     * 
     * @param viewName
     * @param objectsIds
     */
    public ViewOperationGetSymbolsOfObjects(String viewName, List objectsIds)
    {
        this.viewName = viewName;
        this.objectsIds = objectsIds;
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
        // A null viewId means the name constructor was used; the resolved id is kept in the field,
        // so later runs reuse it.
        if (viewId == null)
            viewId = getViewIdByViewName(manager, response, viewName);

        result = manager.getCacheManager().getSymbolsOfObjects(viewId,
                objectsIds);

        // updateQueryWithResponse reads the list back under this same key.
        response.addResult(RESULT_KEY, result);
    }

    /**
     * update the query result set using the given response
     */
    public void updateQueryWithResponse(MamResponse response)
    {
        result = (ArrayList) response.getResult(RESULT_KEY);
    }

    public ArrayList getResult()
    {
        return result;
    }
}
