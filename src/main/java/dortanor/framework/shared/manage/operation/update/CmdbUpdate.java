package dortanor.framework.shared.manage.operation.update;

import dortanor.framework.shared.manage.operation.MamOperation;

/**
 * Base CMDB update operation interface. All the CMDB updates must be instances of
 * this interface.
 *
 *
 */
public interface CmdbUpdate extends MamOperation
{
}
