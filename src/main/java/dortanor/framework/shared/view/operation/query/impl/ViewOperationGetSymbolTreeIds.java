/*
 * Fetches the ids of the symbol tree under a given symbol in a view, handing the work to the view
 * query manager. The constructor fixes the symbol, the false-ack-only flag and the view id, and
 * executeQuery passes them on unchanged. The returned vector is stored in the response under a
 * fixed key, and updateQueryWithResponse loads it back into the field that getResult returns.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import org.apache.log4j.Category;

/**
 * this query return the given symbol tree
 */
public class ViewOperationGetSymbolTreeIds
       extends AbstractViewQuery
{
    static Category cat = Category.getInstance(ViewOperationGetSymbolTreeIds.class.getName());

    private static final String RESULT_KEY = "GET_SYMBOL_TREE_IDS_KEY";

    private ObjectStateHolder symbol;

    /**
     * Passed as is to getSymbolTreeIds; what it filters is decided there, not in this class.
     */
    private boolean isOnlyFalseAck;

    private CmdbObjectID viewId;
    
    /**
     * Set by executeQuery or by updateQueryWithResponse and null until either one runs, so
     * getResult must come after one of them.
     */
    private ObjectStateHolderVector result;

    public ViewOperationGetSymbolTreeIds(ObjectStateHolder symbol,
                                         boolean        isOnlyFalseAck,
                                         CmdbObjectID   viewId
                                      )
    {
        this.symbol        = symbol;
        this.isOnlyFalseAck = isOnlyFalseAck;
        this.viewId = viewId;
    }

    /* 
     * (non-Javadoc)
     * @see dortanor.framework.shared.view.operation.query.impl.AbstractViewQuery#executeQuery(dortanor.framework.server.view.manager.ViewQuerySubsystemManager, dortanor.framework.shared.manage.MamResponse)
     */
    public void executeQuery(ViewQuerySubsystemManager manager,
            MamResponse response)
      throws MamResponseException
    {
        try
        {            
            // The three constructor values go to the manager unchecked; a null symbol or view id
            // is left for the manager to handle.
            result = manager.getViewQueryManager().getSymbolTreeIds(symbol,
                                                                      isOnlyFalseAck,
                                                                      viewId);
            response.addResult(RESULT_KEY, result);
        }
        catch (Exception e)
        {
            // Any exception, checked or runtime, is wrapped together with the response id so the
            // failure stays tied to this response.
            throw new MamResponseException(e, response.getID());
        }
    }

    /**
     * update the query result set using the given response
     */
    public void updateQueryWithResponse(MamResponse response)
    {
        // Must use the same key that executeQuery wrote, or the cast result is whatever that key
        // holds.
        result = (ObjectStateHolderVector) response.getResult(RESULT_KEY);
    }

    public ObjectStateHolderVector getResult()
    {
        return result;
    }
}
