// Stand-in for the outside service host: finds where a service runs and hands out an access to it.
package com.mercury.am.platform.controller;

public interface ServiceLocator {

	/**
	 * @return the server where the service runs now, or null when it runs nowhere
	 */
	Server getActiveLocationOf(ServiceDescriptor descriptor);

	ServiceAccess getServiceAccess(ServiceDescriptor descriptor) throws ServiceNotAvailableException;
}
