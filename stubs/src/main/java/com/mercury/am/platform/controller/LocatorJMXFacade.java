// Stand-in for the outside service host's locator: every service runs in this same process, so it is located on this machine and reached through a local access.
package com.mercury.am.platform.controller;

import com.mercury.am.platform.controller.spi.LauncherJMXFacade;
import com.mercury.am.platform.controller.spi.ServiceAccessFactory;
import com.mercury.am.platform.controller.spi.ServiceProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The access factory of a service is named by the system property
 * "controller.accessFactory.SERVICE_NAME" (a class implementing ServiceAccessFactory); this
 * machine's server name by the system property "controller.serverName" (default localhost).
 */
public class LocatorJMXFacade implements ServiceLocator {

	public static final String ACCESS_FACTORY_PROPERTY_PREFIX = "controller.accessFactory.";

	private static final LocatorJMXFacade FACADE = new LocatorJMXFacade();

	private final Map<Service, ServiceAccessFactory> factories = new ConcurrentHashMap<Service, ServiceAccessFactory>();

	private final Server localServer = new Server(System.getProperty("controller.serverName", "localhost"));

	private LocatorJMXFacade() {
	}

	public static LocatorJMXFacade getFacade() {
		return FACADE;
	}

	/**
	 * A service whose provider registered with the launcher is active while the provider says it
	 * is alive; a service run without the launcher is taken to run here.
	 */
	public Server getActiveLocationOf(ServiceDescriptor descriptor) {
		ServiceProvider provider = LauncherJMXFacade.getFacade().getProvider(descriptor.getService());
		if (provider != null && !provider.isServiceAlive(descriptor)) {
			return null;
		}
		return localServer;
	}

	public ServiceAccess getServiceAccess(ServiceDescriptor descriptor) throws ServiceNotAvailableException {
		if (getActiveLocationOf(descriptor) == null) {
			throw new ServiceNotAvailableException("Service " + descriptor + " is not active");
		}
		return getAccessFactory(descriptor.getService()).createLocalAccess(descriptor.getService());
	}

	private ServiceAccessFactory getAccessFactory(Service service) throws ServiceNotAvailableException {
		ServiceAccessFactory factory = factories.get(service);
		if (factory != null) {
			return factory;
		}
		String property = ACCESS_FACTORY_PROPERTY_PREFIX + service.getName();
		String className = System.getProperty(property);
		if (className == null) {
			throw new ServiceNotAvailableException("No access factory for service " + service + ": system property " + property + " is not set");
		}
		try {
			factory = (ServiceAccessFactory) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new ServiceNotAvailableException("Cannot create access factory " + className + " for service " + service, e);
		}
		factories.put(service, factory);
		return factory;
	}
}
