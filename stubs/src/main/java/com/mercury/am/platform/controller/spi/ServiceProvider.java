// Stand-in for the outside service host: a program that registers with the host to run services per customer.
package com.mercury.am.platform.controller.spi;

import com.mercury.am.platform.controller.Service;
import com.mercury.am.platform.controller.ServiceDescriptor;

public interface ServiceProvider {

	Service[] getServices();

	void startService(ServiceDescriptor serviceDescriptor) throws Exception;

	void stopService(ServiceDescriptor serviceDescriptor) throws Exception;

	boolean isServiceAlive(ServiceDescriptor serviceDescriptor);
}
