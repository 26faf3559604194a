package dortanor.framework.shared.manage.operation.query;

import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.operation.MamOperation;

/**
 * Base MAM query operation interface. All the MAM queries must implement this
 * interface The main method in the interface is updateQueryWithResponse
 *
 *
 */
public interface MamQuery extends MamOperation
{
    /**
     * Update the given cmdb query with the Quer result
     *
     * @param response
     */
    public void updateQueryWithResponse(MamResponse response);
}
