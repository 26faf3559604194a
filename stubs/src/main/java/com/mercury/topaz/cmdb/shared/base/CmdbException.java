// Stand-in for the outside CMDB API: the base exception of CMDB calls.
package com.mercury.topaz.cmdb.shared.base;

public class CmdbException extends RuntimeException {

	public CmdbException(String message) {
		super(message);
	}

	public CmdbException(String message, Throwable cause) {
		super(message, cause);
	}

	public CmdbException(Throwable cause) {
		super(cause);
	}
}
