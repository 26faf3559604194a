package dortanor.framework.server.manage.comm;

import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.server.manage.MamServer;
import dortanor.framework.shared.manage.CmdbFacade;
import dortanor.framework.shared.manage.MamRequest;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.util.Stopper;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Implements the remote CMDB facade interface.
 * 
 */
public class MamFacadeImpl extends UnicastRemoteObject implements CmdbFacade {

	/**
	 * 
	 * @exception java.rmi.RemoteException rmi error during construction
	 */
	public MamFacadeImpl() throws RemoteException {
		super();
	}

	/**
	 * Handle the given CMDB request (delegates to
	 * {@link dortanor.framework.server.manage.MamServer}).
	 * 
	 * @param reqest the request, must not be null
	 * @return the response
	 * @exception java.rmi.RemoteException rmi error during process
	 * @exception MamResponseException cmdb response error during process
	 */
	public MamResponse handleReqest(final MamRequest reqest) throws RemoteException,
			MamResponseException {
		// The timer starts before delegating, so the reported running time covers only server-side
		// handling and not the RMI transport.
		final Stopper stopper = new Stopper();
		stopper.start();

		// The API instance is looked up on every request rather than cached, so each call goes to
		// whatever MamServer.getInstance returns at that moment.
		final MamResponse response = getCmdbApi().handleReqest(reqest);

		// If the delegate throws, this line is skipped and no running time is recorded.
		response.setServerRunningTime(stopper.elapsedTime());
		return response;
	}

	public MamResponse getResponse(final MamRequest reqest) throws RemoteException, MamResponseException {
		// Callers always get UnsupportedOperationException here, never a MamResponse.
		throw new UnsupportedOperationException("wasn't implemented");
	}

	/**
	 * Obtain access to
	 * {@link dortanor.framework.server.manage.MamServer} instance.
	 * 
	 * @return the CMDB API
	 */
	public MamApi getCmdbApi() {
		return MamServer.getInstance();
	}
}
