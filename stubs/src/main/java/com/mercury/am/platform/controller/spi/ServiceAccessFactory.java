// Stand-in for the outside service host: makes the access to a service, remote on another server or local in this process.
package com.mercury.am.platform.controller.spi;

import com.mercury.am.platform.controller.Server;
import com.mercury.am.platform.controller.Service;
import com.mercury.am.platform.controller.ServiceAccess;
import com.mercury.am.platform.controller.ServiceNotAvailableException;

public interface ServiceAccessFactory {

	Class getAccessClass(Service service);

	ServiceAccess createRemoteAccess(Service service, Server server) throws ServiceNotAvailableException;

	ServiceAccess createLocalAccess(Service service) throws ServiceNotAvailableException;
}
