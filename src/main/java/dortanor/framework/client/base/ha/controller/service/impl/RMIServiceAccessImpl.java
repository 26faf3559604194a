/*
 * Fulfils the AbstractMamServiceAccess hooks by forwarding each request, or each response lookup,
 * to a CmdbFacade and turning any RemoteException into a ServerCommunicationException that names
 * the server. The facade and the server are fixed in the constructor, and every later call uses
 * them.
 */
package dortanor.framework.client.base.ha.controller.service.impl;

import dortanor.framework.shared.manage.CmdbFacade;
import dortanor.framework.shared.manage.MamRequest;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.am.platform.controller.Server;
import com.mercury.am.platform.controller.ServiceNotAvailableException;
import com.mercury.am.platform.controller.spi.ServerCommunicationException;

import java.rmi.RemoteException;

public class RMIServiceAccessImpl extends AbstractMamServiceAccess {

	/**
	 * Only the facade is checked for null; a null server is accepted and then appears as "null" in
	 * error messages.
	 */
	public RMIServiceAccessImpl(CmdbFacade cmdbFacade, Server server) {
		setMamFacade(cmdbFacade);
		setServer(server);
	}

	protected MamResponse doHandleReqest(MamRequest reqest) throws MamResponseException, ServiceNotAvailableException {

		try {
			// The RemoteException is rewrapped with itself as the cause, so callers see one
			// failure type that carries the server's description.
			return getMamFacade().handleReqest(reqest);
		} catch (RemoteException ex) {
			throw new ServerCommunicationException(
					"Failed to communicate with Mam server on " + getServer(), ex);

		}

	}

	protected MamResponse doGetResponse(MamRequest reqest) throws MamResponseException, ServiceNotAvailableException {

		try {
			return getMamFacade().getResponse(reqest);
		} catch (RemoteException ex) {
			// A transport failure while fetching a response also surfaces as a
			// ServerCommunicationException.
			throw new ServerCommunicationException(
					"Failed to communicate with Mam server on " + getServer());
		}
	}

	/**
	 * Assigned only in the constructor, after the null check, so it is never null once the object
	 * exists.
	 */
	private CmdbFacade _cmdbFacade;

	private CmdbFacade getMamFacade() {
		return _cmdbFacade;
	}

	private void setMamFacade(CmdbFacade mamFacade) {
		if (mamFacade == null) {
			throw new IllegalArgumentException("mam facade is null !!!");
		}
		_cmdbFacade = mamFacade;
	}

	private Server _server;

	private Server getServer() {
		return _server;
	}

	private void setServer(Server server) {
		this._server = server;
	}

}
