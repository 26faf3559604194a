// Stand-in for the outside service host's launcher: accepts provider registrations in this process and keeps them for the locator.
package com.mercury.am.platform.controller.spi;

import com.mercury.am.platform.controller.Service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LauncherJMXFacade {

	private static final LauncherJMXFacade FACADE = new LauncherJMXFacade();

	private final Map<Service, ServiceProvider> providers = new ConcurrentHashMap<Service, ServiceProvider>();

	private LauncherJMXFacade() {
	}

	public static LauncherJMXFacade getFacade() {
		return FACADE;
	}

	public void registerProvider(ServiceProvider provider) {
		Service[] services = provider.getServices();
		for (int i = 0; i < services.length; i++) {
			providers.put(services[i], provider);
		}
	}

	public void unregisterProvider(ServiceProvider provider) {
		providers.values().removeIf(registered -> registered == provider);
	}

	/**
	 * @return the provider registered for the service, or null
	 */
	public ServiceProvider getProvider(Service service) {
		return providers.get(service);
	}
}
