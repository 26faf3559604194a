/*
 * Reaches the MAM server over RMI through a session home looked up by JNDI name in the given
 * environment. The home is cached, and each request creates a new CmdbFacade from it; if creation
 * fails, the home is looked up again and creation retried once. On a remote failure the nearest
 * MamResponseException in the cause chain, up to ten levels deep, is rethrown; otherwise a new one
 * wraps the error, and either case is logged.
 */
package dortanor.framework.client.manage.api.impl;

import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.MamApiEnvironment;
import dortanor.framework.client.manage.api.beans.api.MamApiSessionHome;
import dortanor.framework.shared.base.MamException;
import dortanor.framework.shared.manage.CmdbFacade;
import dortanor.framework.shared.manage.MamRequest;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

import java.rmi.RemoteException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

class MamApiBeanImpl extends AbstractMamApi {

	private static final String JNDI_NAME = "ViewSys";

	private static Log _logger = LogFactory.getEasyLog(MamApi.class);

	/**
	 * Created lazily by getFacade and replaced whenever create fails, so a stale home costs one
	 * extra lookup.
	 */
	private MamApiSessionHome _sessionHome;
	private RmiEnvironment _environment;

	/**
	 * env must be an RmiEnvironment or the cast throws ClassCastException; no lookup happens until
	 * the first request.
	 */
	public MamApiBeanImpl(MamApiEnvironment env) throws MamException {

		_environment = (RmiEnvironment) env;
	}

	public MamResponse handleReqest(MamRequest reqest) throws MamResponseException {
		try {
			return getFacade().handleReqest(reqest);
		} catch (RemoteException ex) {

			// A MamResponseException raised by the server arrives as a cause of the
			// RemoteException, and rethrowing it keeps the server's own error.
			MamResponseException mamResponseException = findMamResponseException(ex);

			if ( mamResponseException != null ) {
				_logger.error("Failed to handle remote request", mamResponseException);
				throw mamResponseException;
			}

			_logger.error("Failed to handle remote request", ex);
			throw new MamResponseException("Failed to handle remote request", ex, "");

		}
	}

	private MamResponseException findMamResponseException(RemoteException ex) {

		return findMamResponseException(ex, 10);

	}

	/**
	 * Follows getCause links recursively, with level counting how many more links may be checked:
	 * starting at 10 it checks causes at depths 1 through 10. It returns null if none matches or
	 * the chain ends first, and the bound also stops the recursion on a cause chain that loops.
	 */
	private MamResponseException findMamResponseException(Throwable exception, int level) {

		MamResponseException mamResponseException = null;

		Throwable cause = exception.getCause();

		if ( cause != null && level > 0 ) {

			if ( cause instanceof MamResponseException ) {
				mamResponseException = (MamResponseException) cause;
			} else {
				mamResponseException = findMamResponseException(cause, --level);

			}
		}

		return mamResponseException;

	}

	public MamResponse getResponse(MamRequest rueqest) throws MamResponseException {
		throw new UnsupportedOperationException("wasn't implemented");

	}

	private CmdbFacade getFacade() throws MamResponseException {

		if ( _sessionHome == null ) {
			_sessionHome = createHome();
		}

		CmdbFacade mamFacade = null;
		// Any creation failure is treated as a stale home; a second failure after the re-lookup is
		// logged and wrapped.
		try {
			mamFacade = _sessionHome.create();
		} catch (Exception e) {
			_sessionHome = createHome();
			try {
				mamFacade = _sessionHome.create();
			} catch (Exception ex) {

				_logger.error("Fail on lookup", ex);
				throw new MamResponseException(ex, "");
			}
		}

		return mamFacade;
	}

	private MamApiSessionHome createHome() throws MamResponseException {

		Object objref = null;
		try {

			// The lookup is tried twice, and only a failure of the second try is logged and
			// wrapped in MamResponseException.
			objref = new InitialContext(_environment).lookup(JNDI_NAME);
		} catch (Exception e) {
			try {

				objref = new InitialContext(_environment).lookup(JNDI_NAME);
			} catch (NamingException ex) {
				_logger.error("Failed on lookup", ex);
				throw new MamResponseException(ex, "");
			}
		}

		// narrow is the RMI-IIOP-portable way to cast the looked-up reference to the home
		// interface.
		return (MamApiSessionHome) PortableRemoteObject.narrow(objref, MamApiSessionHome.class);
	}
}
