package dortanor.framework.shared.manage;

import dortanor.framework.shared.manage.impl.MamResponseException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * <code>CmdbFacade</code> is the single entry point to the server. All the processes
 * and operations that the server provides are accessed using the methods provided by this
 * facade.
 * It is a Remote interface and is located at the server side.
 */
public interface CmdbFacade extends Remote {

	/**
	 * Handles a request from the client asynchronously.
	 *<br><br>
	 * @param request the request to handle.
	 * @return the MamResponse object
	 * @throws RemoteException if a remote error has occurred
	 * @throws MamResponseException if the request cannot be handled
	 * @see {@linkplain MamRequest}	
	 * @see {@linkplain MamResponse}	 
	 */
	MamResponse handleReqest(MamRequest request) throws RemoteException,MamResponseException;
	

	/**
	 * Handles a request from the client synchronically.
	 *
	 * @param request the request to handle
	 * @return the MamResponse object
	 * @throws RemoteException if a remote error has occurred
	 * @throws MamResponseException if the request cannot be handled
	 * @see {@linkplain MamRequest}
	 * @see {@linkplain MamResponse}
	 */
	public MamResponse getResponse(MamRequest request) throws RemoteException,MamResponseException;
	

}
