/*
 * Publishes a server-side facade under the JNDI name "cmdb" for remote clients. The constructor
 * creates the InitialContext once and keeps it in a field that startUp and shutdown share, so
 * startUp must run before shutdown for the unbind to find a binding. startUp builds a new
 * MamFacadeImpl and rebinds it, which replaces any object already bound under that name. Failures
 * in either step are logged and not rethrown, so the server keeps starting or stopping.
 */
package dortanor.framework.server.base.comm.rmi;

import dortanor.framework.server.base.comm.CommunicationHandlerLifecycle;
import dortanor.framework.server.manage.comm.MamFacadeImpl;
import dortanor.framework.shared.base.log.MamLogFactory;
import dortanor.framework.shared.manage.CmdbFacade;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class RMIServer implements CommunicationHandlerLifecycle {
  private static Log _logger = LogFactory.getEasyLog(RMIServer.class);
  private static Log _infoLogger = MamLogFactory.getMamInfoLog();
  private InitialContext _initialContext;
  private CmdbFacade _cmdbFacadeServer;

  public RMIServer() {
    try {
      // If this throws, the context field stays null and the later rebind or unbind fails.
      setInitialContext(new InitialContext());
    } catch (NamingException e) {
      _logger.error(new StringBuffer().append("Could not create InitialContext object due to an exception: ")
          .append(e.getMessage()).toString(), e);
    }
  }

  public void startUp() {
    try {
      setCmdbFacadeServer(new MamFacadeImpl());
      // rebind rather than bind, so a restart over an existing "cmdb" entry does not fail with a
      // name-already-bound error.
      getInitialContext().rebind("cmdb", getCmdbFacadeServer());
      if (_infoLogger.isInfoEnabled()) {
        _infoLogger.info(new StringBuffer().append("Binded to name: 'cmdb', object: ")
            .append(getCmdbFacadeServer()).append(".").toString());
      }

    } catch (Throwable e) {
      _logger.error(new StringBuffer().append("Could not bind object as \'cmdb\' ").append(
          "due to an exception: ").append(e.getMessage()).toString());
    }

  }

  public void shutdown() {
    try {
      getInitialContext().unbind("cmdb");
      if (_infoLogger.isInfoEnabled()) {
        _infoLogger.info("Unbinded name: 'cmdb'");
      }

    } catch (NamingException e) {
      _logger.error(new StringBuffer().append("Could not unbind object as \'cmdb\'. ")
          .append("due to an exception: ").append(e.getMessage()).toString());
    }

  }

  private InitialContext getInitialContext() {
    return _initialContext;
  }

  private void setInitialContext(InitialContext initialContext) {
    _initialContext = initialContext;
  }

  private CmdbFacade getCmdbFacadeServer() {
    return _cmdbFacadeServer;
  }

  private void setCmdbFacadeServer(CmdbFacade cmdbFacadeServer) {
    _cmdbFacadeServer = cmdbFacadeServer;
  }
}
