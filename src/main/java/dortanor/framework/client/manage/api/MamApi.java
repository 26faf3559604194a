/*
 * Client contract for running MAM operations, built on the raw request and response handler. It
 * also defines tags that name the transport an API uses: RMI, local or binary HTTP.
 */
package dortanor.framework.client.manage.api;

import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.manage.operation.MamOperation;

public interface MamApi extends MamRequestHandler {

	public static final TYPE RMI_TYPE = new TYPE("RMI MAM API");

	public static final TYPE LOCAL_TYPE = new TYPE("LOCAL MAM API");

	public static final TYPE HTTP_TYPE = new TYPE("BINARY HTTP MAM API");

	/**
	 * The private constructor limits instances to the three constants above, so tags can be
	 * compared by identity, and toString returns the description.
	 */
	final static class TYPE {

		private String _description;

		private TYPE(String description) {
			_description = description;
		}

		public String toString() {
			return _description;
		}
	}

	public MamResponse executeOperation(MamOperation operation, MamContext context) throws MamResponseException;

	/**
	 * The unLock flag travels inside the request; AbstractMamApi also uses it to decide whether
	 * the operation is updated from the response.
	 */
	public MamResponse executeOperation(MamOperation operation, MamContext context, boolean unLock) throws MamResponseException;

}
