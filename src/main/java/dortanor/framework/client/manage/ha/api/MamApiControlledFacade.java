/*
 * Adds no members to MamApi; it types the facade that the factory returns.
 */
package dortanor.framework.client.manage.ha.api;

import dortanor.framework.client.manage.api.MamApi;

public interface MamApiControlledFacade extends MamApi {
}
