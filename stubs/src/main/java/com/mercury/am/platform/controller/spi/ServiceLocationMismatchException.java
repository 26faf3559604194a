// Stand-in for the outside service host: the server reached does not run the service for the customer asked.
package com.mercury.am.platform.controller.spi;

import com.mercury.am.platform.controller.ServiceNotAvailableException;

public class ServiceLocationMismatchException extends ServiceNotAvailableException {

	public ServiceLocationMismatchException(Throwable cause) {
		super(cause);
	}
}
