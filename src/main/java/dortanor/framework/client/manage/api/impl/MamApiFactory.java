package dortanor.framework.client.manage.api.impl;

import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.MamApiEnvironment;
import dortanor.framework.server.manage.MamServer;
import dortanor.framework.shared.base.MamConstants;

/**
 * Creates MamApi instances: the local API is the MAM server of this process, the RMI API reaches a
 * remote server's API session bean through JNDI.
 */
public class MamApiFactory {

	private MamApiFactory() {
	}

	/**
	 * The API of the server running in this process.
	 */
	public static MamApi createAPI() {
		return createAPI(MamApi.LOCAL_TYPE);
	}

	/**
	 * An RMI API created this way uses the default RMI environment.
	 */
	public static MamApi createAPI(MamApi.TYPE type) {
		// Types are compared by identity, so only the MamApi constants match.
		if (type == MamApi.RMI_TYPE) {
			return createAPI(type, MamConstants.API.RMI.DEFAULT_RMI_ENVIRONMENT);
		}
		// The local API needs no environment. Any other type, null included, is rejected by the
		// three-argument method.
		return createAPI(type, null);
	}

	/**
	 * @param environment used by the RMI API only, where it must be an RmiEnvironment
	 */
	public static MamApi createAPI(MamApi.TYPE type, MamApiEnvironment environment) {
		if (type == MamApi.LOCAL_TYPE) {
			return MamServer.getInstance();
		}
		if (type == MamApi.RMI_TYPE) {
			return new MamApiBeanImpl(environment);
		}
		// Reached for null as well, which shows as [null] in the message.
		throw new IllegalArgumentException("MAM API of type [" + type + "] isn't supported");
	}
}
