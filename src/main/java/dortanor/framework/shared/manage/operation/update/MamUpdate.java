package dortanor.framework.shared.manage.operation.update;

import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.operation.MamOperation;

/**
 * Base MAM update operation interface. All the MAM updates must be instances of
 * this interface.
 */
public interface MamUpdate extends MamOperation
{
    /**
     * Update the given update operation with the update result
     * @param response
     */
    public void updateUpdateWithResponse(MamResponse response);
}
