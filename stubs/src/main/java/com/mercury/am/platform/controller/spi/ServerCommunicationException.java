// Stand-in for the outside service host: a failure to talk to the server that runs a service.
package com.mercury.am.platform.controller.spi;

import com.mercury.am.platform.controller.ServiceNotAvailableException;

public class ServerCommunicationException extends ServiceNotAvailableException {

	public ServerCommunicationException(String message) {
		super(message);
	}

	public ServerCommunicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
