// Stand-in for the outside service host: a service that cannot be reached.
package com.mercury.am.platform.controller;

public class ServiceNotAvailableException extends Exception {

	public ServiceNotAvailableException(String message) {
		super(message);
	}

	public ServiceNotAvailableException(Throwable cause) {
		super(cause);
	}

	public ServiceNotAvailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
