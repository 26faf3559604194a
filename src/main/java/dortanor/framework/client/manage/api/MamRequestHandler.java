/*
 * A two-method contract that sends a MamRequest or fetches its MamResponse, with both reporting
 * failure as MamResponseException.
 */
package dortanor.framework.client.manage.api;

import dortanor.framework.shared.manage.MamRequest;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

public interface MamRequestHandler {

	public MamResponse handleReqest(MamRequest reqest) throws MamResponseException;

	public MamResponse getResponse(MamRequest reqest) throws MamResponseException;

}
